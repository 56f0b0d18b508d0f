// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a banner view that never gets an ad; each load
// reports ERROR_CODE_NO_FILL to the listener on the main thread and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adListener != null)
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void destroy()
	{
		adListener = null;
	}
}
