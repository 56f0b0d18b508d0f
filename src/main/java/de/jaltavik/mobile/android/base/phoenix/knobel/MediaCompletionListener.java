/*
 * Releases each MediaPlayer when its sound finishes, so the players started by the shake animation
 * do not stay allocated.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final KnobelGameManager manager;

    MediaCompletionListener(KnobelGameManager manager) {
		this.manager = manager;
	}

	@Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
        String string = KnobelGameManager.TAG;
    }
}
