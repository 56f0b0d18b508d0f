// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads).
package com.google.android.gms.ads;

public abstract class AdListener
{
	/** errorCode: one of AdRequest.ERROR_CODE_*. */
	public void onAdFailedToLoad(int errorCode)
	{
	}
}
