package de.jaltavik.mobile.android.base.ads;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.appnext.ads.interstitial.Interstitial;
import com.google.android.gms.ads.InterstitialAd;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

/**
 * Full screen ads of the ad networks over one activity.
 */
public class InterstitialManager
{
	public final Activity activity;
	private final InterstitialAd adMob;
	private final Interstitial appnext;

	public InterstitialManager(Activity activity)
	{
		this.activity = activity;
		this.adMob = new InterstitialAd(activity);
		this.adMob.setAdUnitId(activity.getString(R.string.admob_interstitial_unit_id));
		this.adMob.loadAd(DataManager.getInstance().buildAdRequest());
		this.appnext = new Interstitial(activity);
		this.appnext.loadAd();
	}

	/**
	 * Shows the first ad ready among the networks in the server's order (DataManager.interstitialAdNetworks), as
	 * ReadCardActivity.showImages does; with prepareAdMob the AdMob ad is prepared first.
	 */
	public final boolean show(boolean prepareAdMob)
	{
		for (String network : DataManager.getInstance().interstitialAdNetworks)
		{
			if (network.equalsIgnoreCase("admob"))
			{
				if (prepareAdMob)
					DataManager.getInstance().prepareAdMob();
				if (showAdMob())
					return true;
			}
			else if (network.equalsIgnoreCase("appnext") && showAppnext())
				return true;
			else if (network.equalsIgnoreCase("applovin") && AppLovinInterstitialAd.show(activity))
				return true;
		}
		return false;
	}

	public final boolean showAdMob()
	{
		if (!adMob.isLoaded())
			return false;
		adMob.show();
		return true;
	}

	public final boolean showAppnext()
	{
		if (!appnext.isAdLoaded())
			return false;
		appnext.showAd();
		return true;
	}
}
