// Stand-in for com.twilio.video.Participant (Twilio Video 1.x): another member of a room, seen from one room connection.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Participant
{
	public interface Listener
	{
		void onAudioTrackAdded(Participant participant, AudioTrack audioTrack);
		void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack);
		void onVideoTrackAdded(Participant participant, VideoTrack videoTrack);
		void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack);
		void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack);
		void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack);
		void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack);
		void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack);
	}

	private final String identity;
	private final List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
	private final List<VideoTrack> videoTracks = new ArrayList<VideoTrack>();

	/** One remote track for each track the member published. */
	Participant(String identity, int audioTrackCount, int videoTrackCount)
	{
		this.identity = identity;
		for (int i = 0; i < audioTrackCount; i++)
			audioTracks.add(new AudioTrack());
		for (int i = 0; i < videoTrackCount; i++)
			videoTracks.add(new VideoTrack());
	}

	public String getIdentity()
	{
		return identity;
	}

	public List<VideoTrack> getVideoTracks()
	{
		return new ArrayList<VideoTrack>(videoTracks);
	}

	/** The member's tracks reach a new listener as added, on the main thread. */
	public void setListener(final Listener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				for (AudioTrack track : audioTracks)
					listener.onAudioTrackAdded(Participant.this, track);
				for (VideoTrack track : videoTracks)
					listener.onVideoTrackAdded(Participant.this, track);
			}
		});
	}
}
