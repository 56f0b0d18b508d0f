// Stand-in for com.google.android.gms.ads.AdActivity (Google Mobile Ads), the screen of a full screen ad that the app
// declares in its manifest: the stand-in's plain ad (as AdView shows it) and a button that closes the ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AdActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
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
		AdView ad = new AdView(this);
		ad.loadAd(null);
		screen.addView(ad);
		setContentView(screen);
	}
}
