// Stand-in for com.twilio.video.AudioTrack (Twilio Video 1.x): a track without media.
package com.twilio.video;

public class AudioTrack
{
}
