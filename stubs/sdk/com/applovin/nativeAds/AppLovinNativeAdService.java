// Stand-in for com.applovin.nativeAds.AppLovinNativeAdService (AppLovin SDK): no ad server is reached; a load hands the
// listener, on the main thread, the stand-in's one plain ad, and a precache keeps its icon in a file.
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

	/** One ad, however many are asked for: the stand-in has only one. Its icon is not yet kept on the device. */
	public void loadNativeAds(int count, final AppLovinNativeAdLoadListener listener)
	{
		final AppLovinNativeAd ad = new AppLovinNativeAd("http://ads.example/applovin/icon.png");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onNativeAdsLoaded(Collections.singletonList(ad));
			}
		});
	}

	/** Keeps the ad's icon in a file, which its icon URL then names, and tells the listener on the main thread. */
	public void precacheResources(final AppLovinNativeAd ad, final AppLovinNativeAdPrecacheListener listener)
	{
		File icon = new File(context.getCacheDir(), "applovin_icon.png");
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFD0722E);
		try (OutputStream out = new FileOutputStream(icon))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			ad.iconUrl = Uri.fromFile(icon).toString();
		}
		catch (IOException e)
		{
			// the icon URL still names the ad server
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onNativeAdImagesPrecached(ad);
			}
		});
	}
}
