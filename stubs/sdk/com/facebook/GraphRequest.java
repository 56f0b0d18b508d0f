// Stand-in for com.facebook.GraphRequest (Facebook SDK 4.x): the Graph API is not reachable without a login, so
// every request answers with a "not logged in" error object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private final String graphPath;
	private final Callback callback;

	private GraphRequest(String graphPath, Callback callback)
	{
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
	{
		return new GraphRequest(graphPath, callback);
	}

	/** The parameters would shape an answer; the only answer here is the error. */
	public void setParameters(Bundle parameters)
	{
	}

	public GraphResponse executeAndWait()
	{
		JSONObject error = new JSONObject();
		try
		{
			error.put("error", new JSONObject().put("message", "not logged in").put("type", "OAuthException").put("path", graphPath));
		}
		catch (JSONException e)
		{
		}
		GraphResponse response = new GraphResponse(error);
		if (callback != null)
			callback.onCompleted(response);
		return response;
	}

	/** Answers on the main thread. */
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				executeAndWait();
			}
		});
	}
}
