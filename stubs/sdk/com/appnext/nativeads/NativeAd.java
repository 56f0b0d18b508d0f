// Stand-in for com.appnext.nativeads.NativeAd (Appnext SDK): no ad server is reached; a load hands the listener, on the
// main thread, the stand-in's one plain ad: a title, a text, a button text, a placeholder image and a link that a tap
// on a registered view opens. Impressions go to no server and are dropped.
package com.appnext.nativeads;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd
{
	private NativeAdListener listener;

	public void setAdListener(NativeAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdLoaded(NativeAd.this);
			}
		});
	}

	public String getAdTitle()
	{
		return "Appnext-Anzeige";
	}

	public String getAdDescription()
	{
		return "Eine schlichte Beispielanzeige.";
	}

	public String getCTAText()
	{
		return "\u00d6ffnen";
	}

	/** The ad's image: here a plain square drawn in place, nothing is downloaded. */
	public void downloadAndDisplayImage(ImageView imageView)
	{
		ShapeDrawable image = new ShapeDrawable();
		image.getPaint().setColor(0xFF3C9A5F);
		image.setIntrinsicWidth(48);
		image.setIntrinsicHeight(48);
		imageView.setImageDrawable(image);
	}

	/** A tap on the view opens the ad's link. */
	public void registerClickableViews(View view)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/appnext")));
			}
		});
	}

	public void adImpression()
	{
	}
}
