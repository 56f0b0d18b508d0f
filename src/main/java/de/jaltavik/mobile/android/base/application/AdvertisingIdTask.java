/*
 * Looks up two device identifiers and hands them to a DataManager and the server. The advertising
 * id goes to currentSessionKey, falling back to the app id from AppIdProvider when the lookup
 * throws. The Settings.Secure ANDROID_ID goes to sessionKey, falling back to an empty string. Both
 * are sent over the heartbeat only when it is connected.
 */
package de.jaltavik.mobile.android.base.application;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.AppIdProvider;

/**
 * Reads the advertising id and the android id and passes them to the session.
 */
public final class AdvertisingIdTask implements Runnable {
    
    final DataManager dataManager;
    final Context context;

    /**
     * Instantiates a new advertising id task.
     *
     * @param dataManager the data manager
     * @param context the context
     */
    public AdvertisingIdTask(DataManager dataManager, Context context) {
        this.dataManager = dataManager;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // getAdvertisingIdInfo blocks on Google Play services and throws when called on the
            // main thread; any throw lands in the app-id fallback below.
            AdvertisingIdClient.Info info = AdvertisingIdClient
                .getAdvertisingIdInfo(context);
            // When the lookup returns null, currentSessionKey keeps whatever value it had before.
            if (info != null) {
                dataManager.currentSessionKey = info.getId();
                String tag = DataManager.className;
                new StringBuilder("got superSonicUserId: ")
                    .append(dataManager.currentSessionKey);
            } else {
                String tag = DataManager.className;
            }
        } catch (Exception e) {
            String tag = DataManager.className;
            dataManager.currentSessionKey = AppIdProvider.getAppId(context);
        }
        try {
            // Runs even when the advertising-id step failed, because the two lookups sit in
            // separate try blocks.
            dataManager.sessionKey = Settings.Secure.getString(context.getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);
            String tag = DataManager.className;
            new StringBuilder("got androidId: ")
                .append(dataManager.sessionKey);
        } catch (Exception e) {
            String tag = DataManager.className;
            dataManager.sessionKey = "";
        }
        // When disconnected, both values stay only in dataManager and nothing is sent.
        if (ConnectionService.getConnection().heartbeat.isConnected()) {
            // The status request reads the key through the DataManager singleton's getter rather
            // than the dataManager field.
            ConnectionService.getConnection().heartbeat
                .sendGetSuperSonicStatus(DataManager.getInstance()
                                   .getCurrentSessionKey());
            ConnectionService.getConnection().heartbeat
                .sendSetUniqueDeviceIdentifier(dataManager.currentSessionKey, dataManager.sessionKey);
        } else {
            String tag = DataManager.className;
        }
    }
}
