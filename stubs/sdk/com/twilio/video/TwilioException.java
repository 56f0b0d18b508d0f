// Stand-in for com.twilio.video.TwilioException (Twilio Video 1.x).
package com.twilio.video;

public class TwilioException extends Exception
{
	public TwilioException(String message)
	{
		super(message);
	}
}
