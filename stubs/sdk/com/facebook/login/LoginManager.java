// Stand-in for com.facebook.login.LoginManager (Facebook SDK 4.x): Facebook login is not available here, so a
// login request leaves the user logged out (AccessToken.getCurrentAccessToken() stays null).
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

public class LoginManager
{
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance()
	{
		return INSTANCE;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
	}
}
