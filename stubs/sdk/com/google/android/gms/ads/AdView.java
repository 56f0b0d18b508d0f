// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a banner view. No ad server is reached: each load
// shows the stand-in's one plain ad at once (a placeholder image, a title and a text); a tap opens its link.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout
{
	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The stand-in's ad always loads, so the listener never hears of a failure. */
	public void setAdListener(AdListener adListener)
	{
	}

	public void loadAd(AdRequest request)
	{
		removeAllViews();
		ShapeDrawable image = new ShapeDrawable();
		image.getPaint().setColor(0xFF4A7FC1);
		image.setIntrinsicWidth(48);
		image.setIntrinsicHeight(48);
		ImageView imageView = new ImageView(getContext());
		imageView.setImageDrawable(image);
		addView(imageView);
		for (String text : new String[] { "AdMob-Anzeige", "Eine schlichte Beispielanzeige." })
		{
			TextView textView = new TextView(getContext());
			textView.setText(text);
			textView.setPadding(8, 0, 8, 0);
			addView(textView);
		}
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/admob")));
			}
		});
	}

	public void destroy()
	{
		removeAllViews();
	}
}
