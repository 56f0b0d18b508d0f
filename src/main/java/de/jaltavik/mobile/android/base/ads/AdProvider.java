package de.jaltavik.mobile.android.base.ads;

/**
 * Supplies the native ads of one ad network for list rows.
 */
public interface AdProvider
{
	/** The ad for the row at position, or null when the network has none. */
	AdItem getAd(int position);
}
