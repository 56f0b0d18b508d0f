/*
 * Keeps the process in the foreground while the chat connection runs: each start creates the
 * shared connection if needed and shows a notification that opens MainDrawerActivity. The
 * connection sits in a static field, so it outlives any single service instance.
 */
package de.jaltavik.mobile.android.base.eden;

import android.app.PendingIntent;
import android.app.Service;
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
	
	/**
	 * Creates the connection lazily; the EdenConnectionThread constructor starts its thread at
	 * once.
	 */
	public static EdenConnectionThread getConnection()
	{
		if (connection==null)
			connection = new EdenConnectionThread();
		return connection;
	}
    
    
	/**
	 * Returning null lets clients only start this service, not bind to it.
	 */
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
        	.setSmallIcon(icon)        	
        	.setContentTitle(getString(R.string.jaltavik_chat))
        	.setContentText(getString(R.string.jaltavik_connected));

    	Intent notificationIntent = new Intent(this, MainDrawerActivity.class);
    	
    	// Puts MainDrawerActivity's declared parents under it, so Back from the notification leads
    	// to them.
    	TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    	stackBuilder.addParentStack(MainDrawerActivity.class);
    	stackBuilder.addNextIntent(notificationIntent);
    	PendingIntent contentIntent = stackBuilder.getPendingIntent(0, 0);
    	builder.setContentIntent(contentIntent);
    	getSystemService(NOTIFICATION_SERVICE);
    	
    	// 5556 is the value of EdenConnectionThread's NOTIFICATION_ID.
    	startForeground(5556, builder.build());
        // Once the system kills the process, the service is not restarted without a new start
        // request.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Passing true also removes the notification; the static connection is left as it is.
        stopForeground(true);
        super.onDestroy();
    }

}
