// Stand-in for com.applovin.nativeAds.AppLovinNativeAd (AppLovin SDK): the stand-in's one plain ad: a title, a text, a
// button text, an icon and a link that a click opens. The icon URL names the ad server until precacheResources has kept
// the icon in a file. Impressions go to no server and are dropped.
package com.applovin.nativeAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppLovinNativeAd
{
	String iconUrl;

	AppLovinNativeAd(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public String getTitle()
	{
		return "AppLovin-Anzeige";
	}

	public String getDescriptionText()
	{
		return "Eine schlichte Beispielanzeige.";
	}

	public String getCtaText()
	{
		return "\u00d6ffnen";
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void launchClickTarget(Context context)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/applovin")));
	}

	public void trackImpression()
	{
	}
}
