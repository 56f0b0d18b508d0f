// Stand-in for org.webrtc.SurfaceViewRenderer (WebRTC): a view without media; it draws and hands out a plain frame.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView
{
	public SurfaceViewRenderer(Context context)
	{
		super(context);
	}

	public SurfaceViewRenderer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Hands the next frame, scaled by scale, to the listener once, on the main thread. */
	public void addFrameListener(final EglRenderer.FrameListener listener, final float scale)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap frame = Bitmap.createBitmap(Math.max(1, (int)(getWidth() * scale)), Math.max(1, (int)(getHeight() * scale)), Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.BLACK);
				listener.onFrame(frame);
			}
		});
	}
}
