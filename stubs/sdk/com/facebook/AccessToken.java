// Stand-in for com.facebook.AccessToken (Facebook SDK 4.x): nobody is logged in to Facebook here.
package com.facebook;

public final class AccessToken
{
	private AccessToken()
	{
	}

	/** Null: not logged in. */
	public static AccessToken getCurrentAccessToken()
	{
		return null;
	}
}
