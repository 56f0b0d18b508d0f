// Stand-in for com.applovin.adview.AppLovinInterstitialAd (AppLovin SDK): no ad server is reached; the stand-in's one
// plain ad is always ready and opens full screen (AppLovinInterstitialActivity).
package com.applovin.adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinInterstitialAd
{
	/**
	 * Shows the ready ad on the main thread after what the caller does next, so it opens over the caller's next screen;
	 * true when an ad is shown.
	 */
	public static boolean show(final Activity activity)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.startActivity(new Intent(activity, AppLovinInterstitialActivity.class));
			}
		});
		return true;
	}
}
