// Stand-in for the Appnext SDK's full screen ad screen, which the app declares in its manifest: the stand-in's plain ad
// (image, title, text; a tap opens its link) and a button that closes the ad.
package com.appnext.ads.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.nativeads.NativeAd;

public class InterstitialActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		NativeAd ad = new NativeAd();
		LinearLayout screen = new LinearLayout(this);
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
		ImageView image = new ImageView(this);
		ad.downloadAndDisplayImage(image);
		screen.addView(image);
		for (String text : new String[] { ad.getAdTitle(), ad.getAdDescription() })
		{
			TextView textView = new TextView(this);
			textView.setText(text);
			screen.addView(textView);
		}
		ad.registerClickableViews(image);
		setContentView(screen);
	}
}
