/*
 * Plays one sound resource on its own thread after a given delay, using the DataManager context,
 * and releases the MediaPlayer when playback completes.
 */
package de.jaltavik.mobile.android.base.skat;

import android.media.MediaPlayer;

import de.jaltavik.mobile.android.base.application.DataManager;

class SoundPlayerThread extends Thread {

    private final int soundResId;

    private final long delayMillis;

    private static final String TAG = SoundPlayerThread.class.getName();

    public SoundPlayerThread(int soundResId, long delayMillis) {
        this.soundResId = soundResId;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            // An interrupted or failed sleep is ignored, so the sound then plays early.
            Thread.sleep(delayMillis);
        } catch (Exception ex) {
            // ignore
        }
        MediaPlayer mediaPlayer = MediaPlayer.create(DataManager.getInstance().getContext(), soundResId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Releasing here frees the player once the sound has finished.
                mediaPlayer.release();
                String tag = TAG;
            }
        });
        mediaPlayer.start();
    }

}
