// Stand-in for com.twilio.video.LocalAudioTrack (Twilio Video 1.x): the own microphone track, without media.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends AudioTrack
{
	private boolean enabled;

	private LocalAudioTrack(boolean enabled)
	{
		this.enabled = enabled;
	}

	public static LocalAudioTrack create(Context context, boolean enabled)
	{
		return new LocalAudioTrack(enabled);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void enable(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void release()
	{
		enabled = false;
	}
}
