/*
 * Requests one AppLovin native ad from the constructor and wraps it in an AdItem whose bind
 * methods forward to that ad's icon, title, text, button label, click target and impression
 * tracking. The item is stored only after the SDK reports the ad's images precached. getAd returns
 * null before that, and the same item for every position afterwards.
 */
package de.jaltavik.mobile.android.base.ads;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdPrecacheListener;
import com.applovin.nativeAds.AppLovinNativeAdService;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

/**
 * Native ads of AppLovin: one ad is loaded when the app starts and shows in every ad row; null until it has loaded
 * and its icon is kept on the device, as the image view shows only a local icon.
 */
public class AppLovinAdProvider implements AdProvider
{
	/**
	 * Written from the SDK's precache callback and read by getAd; it stays null if loading or
	 * precaching never succeeds.
	 */
	private AdItem ad;

	public AppLovinAdProvider(Context context)
	{
		final AppLovinNativeAdService service = AppLovinSdk.getInstance(context).getNativeAdService();
		// Asks for one ad, which is why only the first element of the loaded list is used.
		service.loadNativeAds(1, new AppLovinNativeAdLoadListener()
		{
			@Override
			public void onNativeAdsLoaded(List<AppLovinNativeAd> ads)
			{
				final AppLovinNativeAd nativeAd = ads.get(0);
				final AdItem item = new AdItem()
				{
					@Override
					public void bindImage(ImageView imageView)
					{
						imageView.setImageURI(Uri.parse(nativeAd.getIconUrl()));
					}

					@Override
					public void bindTitle(TextView textView)
					{
						textView.setText(nativeAd.getTitle());
					}

					@Override
					public void bindDescription(TextView textView)
					{
						textView.setText(nativeAd.getDescriptionText());
					}

					@Override
					public void bindButton(Button button)
					{
						button.setText(nativeAd.getCtaText());
					}

					@Override
					public void hideImage(ImageView imageView)
					{
						imageView.setVisibility(View.GONE);
					}

					@Override
					public void bindButtonClick(Button button, final Context context)
					{
						button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								nativeAd.launchClickTarget(context);
							}
						});
					}

					@Override
					public void registerImpression2()
					{
						nativeAd.trackImpression();
					}
				};
				// The item is built at once but published only here, so getAd never hands out an
				// ad whose icon is not yet stored locally.
				service.precacheResources(nativeAd, new AppLovinNativeAdPrecacheListener()
				{
					@Override
					public void onNativeAdImagesPrecached(AppLovinNativeAd precached)
					{
						ad = item;
					}
				});
			}
		});
	}

	@Override
	public AdItem getAd(int position)
	{
		// The position is not used; every ad row gets the same ad.
		return ad;
	}
}
