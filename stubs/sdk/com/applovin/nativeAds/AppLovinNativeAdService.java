// Stand-in for com.applovin.nativeAds.AppLovinNativeAdService (AppLovin SDK): no ad server is reached; a load hands the
// listener, on the main thread, the stand-in's one plain ad with its icon kept in a file, as precached ads are.
package com.applovin.nativeAds;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

public final class AppLovinNativeAdService
{
	private final Context context;

	public AppLovinNativeAdService(Context context)
	{
		this.context = context;
	}

	/** One ad, however many are asked for: the stand-in has only one. */
	public void loadNativeAds(int count, final AppLovinNativeAdLoadListener listener)
	{
		File icon = new File(context.getCacheDir(), "applovin_icon.png");
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFD0722E);
		try (OutputStream out = new FileOutputStream(icon))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			// the ad then shows no icon
		}
		final AppLovinNativeAd ad = new AppLovinNativeAd(Uri.fromFile(icon).toString());
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onNativeAdsLoaded(Collections.singletonList(ad));
			}
		});
	}
}
