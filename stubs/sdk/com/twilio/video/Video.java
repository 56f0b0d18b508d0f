// Stand-in for com.twilio.video.Video (Twilio Video 1.x): joins rooms of this process by name (see Room), without media.
package com.twilio.video;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

public abstract class Video
{
	/** Returns at once; the listener hears on the main thread whether the room was joined. */
	public static Room connect(Context context, ConnectOptions options, Room.Listener listener)
	{
		Room room = new Room(identityOf(options.accessToken), options, listener);
		room.connect(options.accessToken != null && options.accessToken.length() > 0);
		return room;
	}

	/** The identity an access token (a JWT) grants; a token that is no JWT is taken as the identity itself. */
	private static String identityOf(String accessToken)
	{
		try
		{
			String payload = new String(Base64.decode(accessToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
			return new JSONObject(payload).getJSONObject("grants").getString("identity");
		}
		catch (Exception e)
		{
			return accessToken;
		}
	}
}
