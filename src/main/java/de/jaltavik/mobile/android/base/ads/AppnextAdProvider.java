/*
 * Loads one Appnext native ad from the constructor and, once the listener hears it loaded, stores
 * an AdItem whose bind methods forward to that ad. getAd returns null before the load completes
 * and the same item for every position afterwards.
 */
package de.jaltavik.mobile.android.base.ads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;

/**
 * Native ads of Appnext: one ad is loaded when the app starts and shows in every ad row; null until it has loaded.
 */
public class AppnextAdProvider implements AdProvider
{
	private AdItem ad;

	public AppnextAdProvider(Context context)
	{
		NativeAd nativeAd = new NativeAd();
		nativeAd.setAdListener(new NativeAdListener()
		{
			@Override
			public void onAdLoaded(final NativeAd nativeAd)
			{
				ad = new AdItem()
				{
					@Override
					public void bindImage(ImageView imageView)
					{
						nativeAd.downloadAndDisplayImage(imageView);
					}

					@Override
					public void bindTitle(TextView textView)
					{
						textView.setText(nativeAd.getAdTitle());
					}

					@Override
					public void bindDescription(TextView textView)
					{
						textView.setText(nativeAd.getAdDescription());
					}

					@Override
					public void bindButton(Button button)
					{
						button.setText(nativeAd.getCTAText());
					}

					@Override
					public void hideImage(ImageView imageView)
					{
						imageView.setVisibility(View.GONE);
					}

					@Override
					public void bindButtonClick(Button button, Context context)
					{
						// No click listener is set here; Appnext handles the click itself once the
						// button is registered as a clickable view.
						nativeAd.registerClickableViews(button);
					}

					@Override
					public void registerImpression2()
					{
						nativeAd.adImpression();
					}
				};
			}
		});
		// The listener is attached before loading starts, so the loaded callback cannot be missed.
		nativeAd.loadAd();
	}

	@Override
	public AdItem getAd(int position)
	{
		return ad;
	}
}
