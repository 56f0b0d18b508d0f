// Stand-in for com.twilio.video.ConnectOptions (Twilio Video 1.x): token, room name and the own tracks for Video.connect.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions
{
	final String accessToken;
	final String roomName;
	final List<LocalAudioTrack> audioTracks;
	final List<LocalVideoTrack> videoTracks;

	private ConnectOptions(Builder builder)
	{
		accessToken = builder.accessToken;
		roomName = builder.roomName;
		audioTracks = builder.audioTracks;
		videoTracks = builder.videoTracks;
	}

	public static class Builder
	{
		private final String accessToken;
		private String roomName;
		private List<LocalAudioTrack> audioTracks = new ArrayList<LocalAudioTrack>();
		private List<LocalVideoTrack> videoTracks = new ArrayList<LocalVideoTrack>();

		public Builder(String accessToken)
		{
			this.accessToken = accessToken;
		}

		public Builder roomName(String roomName)
		{
			this.roomName = roomName;
			return this;
		}

		public Builder audioTracks(List<LocalAudioTrack> audioTracks)
		{
			this.audioTracks = audioTracks;
			return this;
		}

		public Builder videoTracks(List<LocalVideoTrack> videoTracks)
		{
			this.videoTracks = videoTracks;
			return this;
		}

		public ConnectOptions build()
		{
			return new ConnectOptions(this);
		}
	}
}
