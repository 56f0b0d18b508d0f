// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, GCM): the scope name for
// InstanceID tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
