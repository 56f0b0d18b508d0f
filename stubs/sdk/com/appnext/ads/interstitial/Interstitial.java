// Stand-in for com.appnext.ads.interstitial.Interstitial (Appnext SDK): no ad server is reached, so a load has the
// stand-in's one plain ad at once; showAd() opens it full screen (InterstitialActivity) once per load.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Interstitial
{
	private final Context context;
	private boolean loaded;

	public Interstitial(Context context)
	{
		this.context = context;
	}

	public void loadAd()
	{
		loaded = true;
	}

	public boolean isAdLoaded()
	{
		return loaded;
	}

	/** Shows the loaded ad on the main thread after what the caller does next, so it opens over the caller's next screen. */
	public void showAd()
	{
		if (!loaded)
			return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				context.startActivity(new Intent(context, InterstitialActivity.class));
			}
		});
	}
}
