// Stand-in for com.twilio.video.VideoView (Twilio Video 1.x): shows a plain black frame while a track renders into it.
package com.twilio.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

public class VideoView extends SurfaceViewRenderer
{
	public VideoView(Context context)
	{
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** A plain frame looks the same mirrored, so there is nothing to flip. */
	public void setMirror(boolean mirror)
	{
	}

	void setRendering(boolean rendering)
	{
		setBackgroundColor(rendering ? Color.BLACK : Color.TRANSPARENT);
	}
}
