/*
 * Sets up app-wide services when the process starts. Crash reporting starts in attachBaseContext.
 * onCreate then prepares the shared DataManager handlers, a connectivity receiver, activity
 * lifecycle tracking and two ad SDKs. The lifecycle callbacks keep a static hash of the last
 * resumed activity. When that same activity stops, a stop session is sent and the hash becomes -1,
 * unless a skip was requested; the next resume then re-enters the park. isInBackground reads that
 * marker, and trackScreen sends analytics screen views through a tracker that is created lazily.
 */
package de.jaltavik.mobile.android.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.sdk.AppLovinSdk;
import com.appnext.base.Appnext;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.jaltavik.mobile.android.base.BecomeInhabitantSpecialActionActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ads.AppLovinAdProvider;
import de.jaltavik.mobile.android.base.ads.AppnextAdProvider;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.ServerEventHandler;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports are sent silently, without prompting the user, and hold only the listed fields;
 * CUSTOM_DATA carries the build label added in attachBaseContext.
 */
@ReportsCrashes(
        formUri = "http://crash-reports.example/android_problems.php",
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        customReportContent = { ReportField.CUSTOM_DATA, ReportField.ANDROID_VERSION, ReportField.APP_VERSION_NAME,
        				        ReportField.APP_VERSION_CODE, ReportField.STACK_TRACE,
        				        ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL, ReportField.USER_CRASH_DATE },
        mode = ReportingInteractionMode.SILENT
)

public class MainApplication extends Application
{
	private static final String TAG = MainApplication.class.getName();
	
	// Set in onCreate; getAppContext returns null before that.
	private static Context appContext;
	// Hash of the last resumed activity, with -1 meaning backgrounded. It starts at 0 rather than
	// -1, so the first resume at launch does not call enterPark.
	private static int currentActivityHash = 0;

	private ApplicationManager applicationManager;
	
	// Static and shared by all callers; created on the first trackScreen call.
	private static Tracker analyticsTracker;
	
	// if set, the next "onActivityStopped" of the current activity does not leave the park;
	// it is reset when an activity of this app is stopped, see below
	private static volatile boolean skipNextParkConnection = false;
	// Call this before starting something that will stop the current activity, so that this one
	// stop does not end the park session.
	public static void requestSkipNextParkConnection()
	{
		skipNextParkConnection = true;
	}
	
	// the connectivityReceiver gets the state of the network connection
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) 
            {
                // Get network info
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Returns null when no network is active, so nothing below runs in that case.
                NetworkInfo info = cm.getActiveNetworkInfo();

                if (info != null) 
                {
                    if (info.isConnected()) 
                    {
                    	// network is connected
                    } 
                    else if (info.isConnectedOrConnecting())
                    {
                    	// network is trying to connect
                    } 
                    else
                    {
                    	new StringBuilder("Network state: ").append(info.getState());
                    }
                } 
            }
        }

    };	

    /**
     * ACRA: initializes crash reporting
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Initialising here, before onCreate, lets crashes during onCreate be reported too.
        ACRA.init(this);
        ACRA.DEV_LOGGING = true;
		ACRA.getErrorReporter().putCustomData ("build", "b170905_0 v3.254");						
    }
    
    public void onCreate()
    {
    	super.onCreate();
    	
        try 
        {
        	// loads AsyncTask on the main thread
            Class.forName("android.os.AsyncTask");
        } 
        catch(Throwable ignore) 
        {
        }
    	
    	final DataManager dataManager = DataManager.getInstance();
    	final Handler uiHandler = dataManager.uiHandler;
    	// The handler and server event handler are created only while the singleton has none, so
    	// existing ones are kept.
    	if (uiHandler == null)
    	{
        	// Created on the main thread in onCreate, so this Handler posts to the main looper.
        	dataManager.uiHandler = new Handler();
        	dataManager.serverConnection = new ServerEventHandler(dataManager);
    	}
    	
    	appContext = getApplicationContext();
    	
    	registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    	ConnectionService.getConnection().running = false;
    	    	
    	registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() 
    	{
			@Override
			public void onActivityStopped(Activity activity)
			{
				new StringBuilder("ActivityLifecycleCallbacks: onActivityStopped(").append(activity.getPackageName())
						.append(", ").append(activity.getLocalClassName()).append(")");
				// Only the last resumed activity counts. When A opens B, B resumes before A stops,
				// so A's hash no longer matches and no stop session is sent.
				if (activity.hashCode() == currentActivityHash)
				{
					// When skipped, the hash is left unchanged, so the next resume does not call
					// enterPark.
					if (skipNextParkConnection == false)
					{
						ConnectionService.getConnection().heartbeat.sendStopSession();
						currentActivityHash = -1;
					}
				}
				
				// the skip flag is only reset when the stopped activity belongs to this app's package,
				// not when SystemUI etc. is started
				if (activity.getPackageName().contains("jaltavik"))
				{
					// Resetting only on this app's own stops makes one request cover exactly one
					// stop of an app activity.
					skipNextParkConnection = false;
				}
				else
				{
					new StringBuilder("ActivityLifecycleCallbacks: onActivityStopped: found no jaltavik in packageName, skipNextParkConnection: ")
							.append(skipNextParkConnection);
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity)
			{
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
			}
			
			@Override
			public void onActivityResumed(Activity activity) 
			{
				// returning from background: enter the park again
				if (currentActivityHash == -1)
				{
					// -1 is set only after a stop session was sent, so each re-entry pairs with an
					// earlier stop.
					ConnectionService.getConnection().enterPark();					
				}
				currentActivityHash = activity.hashCode();
			}
			
			@Override
			public void onActivityPaused(Activity activity)
			{
			}
			
			@Override
			public void onActivityDestroyed(Activity activity)
			{
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
			}
		});
        
        // The ad SDKs are initialised with the application context before their providers are
        // created and stored on DataManager below.
        applicationManager = new ApplicationManager(getApplicationContext());
        
        Appnext.init(appContext);
        
        AppLovinSdk.initializeSdk(appContext);
        
		final DataManager dataManger = DataManager.getInstance();
        dataManger.appnextAds = new AppnextAdProvider(appContext);
        dataManger.appLovinAds = new AppLovinAdProvider(appContext);
    }

	// True only between a non-skipped stop of the current activity and the next resume; false at
	// startup, when the hash is 0.
	public static boolean isInBackground()
	{
		return (currentActivityHash == -1);
	}
	
	public static Context getAppContext()
	{
		return appContext;
	}
	
	// synchronized, so concurrent callers cannot each create the shared static tracker.
	public final synchronized void trackScreen(String screenName) 
	{
		// find tracker if it has not yet been found 
		if (analyticsTracker == null)
		{
			analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		
		// set screen name and send a new hit with this screen name
		Tracker tracker = analyticsTracker;
		// "&cd" is the screen name field; setting it on the tracker keeps it for later hits too.
		tracker.set("&cd", screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public static void startSpecialAction()
	{
        final Intent intent = new Intent(MainApplication.getAppContext(), BecomeInhabitantSpecialActionActivity.class);
 		// Required because the activity is started from the application context rather than from
 		// an activity.
 		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.getAppContext().startActivity(intent);		
	}
}
