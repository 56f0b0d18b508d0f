package de.jaltavik.mobile.android.base.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One native ad of an ad network, bound into an ad row of a list.
 */
public interface AdItem
{
	void bindImage(ImageView imageView);

	void bindTitle(TextView textView);

	void bindDescription(TextView textView);

	void bindButton(Button button);

	void hideImage(ImageView imageView);

	void bindButtonClick(Button button, Context context);

	/** Counts one impression; called on every bind of the row. */
	void registerImpression2();
}
