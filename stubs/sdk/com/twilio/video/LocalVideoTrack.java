// Stand-in for com.twilio.video.LocalVideoTrack (Twilio Video 1.x): the own camera track; creating it starts the capturer.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack
{
	private final CameraCapturer capturer;

	private LocalVideoTrack(CameraCapturer capturer)
	{
		this.capturer = capturer;
	}

	public static LocalVideoTrack create(Context context, boolean enabled, CameraCapturer capturer)
	{
		LocalVideoTrack track = new LocalVideoTrack(capturer);
		track.enable(enabled);
		return track;
	}

	/** Capturing runs while the track is enabled. */
	public void enable(boolean enabled)
	{
		if (enabled)
			capturer.startCapture();
		else
			capturer.stopCapture();
	}

	public void release()
	{
		capturer.stopCapture();
	}
}
