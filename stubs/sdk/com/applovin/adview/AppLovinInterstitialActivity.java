// Stand-in for com.applovin.adview.AppLovinInterstitialActivity (AppLovin SDK), the screen of a full screen ad that the
// app declares in its manifest: the stand-in's plain ad (icon, title, text; a tap opens its link) and a button that
// closes the ad.
package com.applovin.adview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

public class AppLovinInterstitialActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText("Schlie\u00dfen");
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		screen.addView(close);
		setContentView(screen);
		AppLovinSdk.getInstance(this).getNativeAdService().loadNativeAds(1, new AppLovinNativeAdLoadListener()
		{
			@Override
			public void onNativeAdsLoaded(List<AppLovinNativeAd> ads)
			{
				final AppLovinNativeAd ad = ads.get(0);
				ImageView image = new ImageView(AppLovinInterstitialActivity.this);
				image.setImageURI(Uri.parse(ad.getIconUrl()));
				image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						ad.launchClickTarget(AppLovinInterstitialActivity.this);
					}
				});
				screen.addView(image);
				for (String text : new String[] { ad.getTitle(), ad.getDescriptionText() })
				{
					TextView textView = new TextView(AppLovinInterstitialActivity.this);
					textView.setText(text);
					screen.addView(textView);
				}
			}
		});
	}
}
