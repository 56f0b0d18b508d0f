// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services, GCM): hands out a token made on this
// device and kept in its preferences, one per sender and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private final SharedPreferences store;

	private InstanceID(Context context)
	{
		store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context.getApplicationContext());
	}

	public synchronized String getToken(String authorizedEntity, String scope) throws IOException
	{
		String key = authorizedEntity + "|" + scope;
		String token = store.getString(key, null);
		if (token == null)
		{
			token = UUID.randomUUID().toString().replace("-", "");
			store.edit().putString(key, token).commit();
		}
		return token;
	}
}
