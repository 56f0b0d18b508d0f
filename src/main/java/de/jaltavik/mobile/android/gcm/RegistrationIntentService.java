/*
 * Fetches this device's push token on the IntentService worker thread, using the sender id from
 * the resources and the GCM scope. It sends the token to the server through the shared
 * connection's heartbeat. An exception from the token request or from the send is caught, so a
 * failure ends this intent without a crash and without sending a token.
 */
package de.jaltavik.mobile.android.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Gets the push token of this device and hands it to the server.
 */
public class RegistrationIntentService extends IntentService
{
    private static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService()
    {
        // The class name becomes the name of the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            final String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            ConnectionService.getConnection().heartbeat.sendGCMToken(token);
        }
        catch (Exception e)
        {
            new StringBuilder("failed to get the push token: ").append(e);
        }
    }
}
