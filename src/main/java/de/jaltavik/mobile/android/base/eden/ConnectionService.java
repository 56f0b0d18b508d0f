package de.jaltavik.mobile.android.base.eden;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;

public class ConnectionService extends Service
{
	private static final String TAG = ConnectionService.class.getName();

	private static EdenConnectionThread connection;
	
	public static EdenConnectionThread getConnection()
	{
		if (connection==null)
			connection = new EdenConnectionThread();
		return connection;
	}
    
    
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
    	getConnection();    	    
    	int icon = R.drawable.ic_launcher;
        
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        	.a(icon)        	
        	.a(getString(R.string.jaltavik_chat))
        	.b(getString(R.string.jaltavik_connected));

    	Intent notificationIntent = new Intent(this, MainDrawerActivity.class);
    	
    	TaskStackBuilder stackBuilder = TaskStackBuilder.a(this);
    	stackBuilder.addParentStack(new ComponentName(stackBuilder.mSourceContext, MainDrawerActivity.class));
    	stackBuilder.a(notificationIntent);
    	if (stackBuilder.mIntents.isEmpty())
    	{
    		throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
    	}
    	Intent start[] = stackBuilder.mIntents.toArray(new Intent[stackBuilder.mIntents.size()]);
    	start[0] = new Intent(start[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
    	PendingIntent contentIntent = TaskStackBuilder.a.a(stackBuilder.mSourceContext, start);
    	builder.d = contentIntent;
    	getSystemService(NOTIFICATION_SERVICE);
    	
    	startForeground(5556, builder.b());
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        stopForeground(true);
        super.onDestroy();
    }

}
