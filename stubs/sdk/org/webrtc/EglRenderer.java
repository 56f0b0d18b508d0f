// Stand-in for org.webrtc.EglRenderer (WebRTC, as bundled with Twilio Video 1.x): only its FrameListener.
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer
{
	public interface FrameListener
	{
		void onFrame(Bitmap frame);
	}
}
