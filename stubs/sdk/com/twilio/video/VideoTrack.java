// Stand-in for com.twilio.video.VideoTrack (Twilio Video 1.x): a track without media; its renderers show a plain frame.
package com.twilio.video;

public class VideoTrack
{
	public void addRenderer(VideoView renderer)
	{
		renderer.setRendering(true);
	}

	public void removeRenderer(VideoView renderer)
	{
		renderer.setRendering(false);
	}
}
