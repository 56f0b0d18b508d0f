// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): no ad server is reached, so a load has the
// stand-in's one plain ad at once; show() opens it full screen (AdActivity) once per load. As in the SDK, a load needs
// the ad unit ID set first.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd
{
	private final Context context;
	private boolean loaded;
	private String adUnitId;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		if (adUnitId == null)
			throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/** Shows the loaded ad on the main thread after what the caller does next, so it opens over the caller's next screen. */
	public void show()
	{
		if (!loaded)
			return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				context.startActivity(new Intent(context, AdActivity.class));
			}
		});
	}
}
