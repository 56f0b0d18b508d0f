/*
 * Fills each history list row from a NumberedLabel. A row with number 0 shows its label as blue
 * text; any other row splits its label on '#' into a black caption followed by up to five card
 * images. Row views are inflated from the layout resource given to the constructor and are reused
 * through convertView, so every image slot is reset before a row is filled. A label that cannot be
 * read as a caption plus card codes is shown whole as black text.
 */
package de.jaltavik.mobile.android.base.holdem.game.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.holdem.game.CardImages;
import de.jaltavik.mobile.android.base.holdem.game.NumberedLabel;

import java.util.List;
import java.util.Vector;

public class HoldemHistoryAdapter extends ArrayAdapter<NumberedLabel> {
	private static final String TAG = HoldemHistoryAdapter.class.getName();

	private final int layoutResId;
	/**
	 * These are the five card slots of a row, in display order; the nth card code after the
	 * caption goes into imageIds[n-1].
	 */
	private int[] imageIds = new int[] { R.id.holdem_historielistentry_image0, R.id.holdem_historielistentry_image1,
			R.id.holdem_historielistentry_image2, R.id.holdem_historielistentry_image3, R.id.holdem_historielistentry_image4  };



	public HoldemHistoryAdapter(Context context, int resourceId, List<NumberedLabel> numberedLabelList) {
		super(context, resourceId, numberedLabelList);

		this.layoutResId = resourceId;
	}



	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the end gets a freshly inflated, unfilled row instead of an item lookup.
		if (position >= this.getCount()) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
		} else {
			NumberedLabel numberedLabel = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			TextView txt = (TextView)convertView.findViewById(R.id.holdem_historielistentry_text);

			// All five slots are hidden first so that cards from a previously bound row do not
			// stay on a recycled view; only the slots filled below become visible again.
			Vector<ImageView> imgList = new Vector<ImageView>();
			for (int loop=0; loop<imageIds.length; loop++) {
				ImageView img = (ImageView)convertView.findViewById(imageIds[loop]);
				img.setVisibility(View.GONE);
				imgList.add(img);
			}

			if (numberedLabel.number == 0) {
				// plain text entry

				txt.setTextColor(Color.BLUE);
				txt.setText(numberedLabel.label);
			} else {
				// this is a regular entry with text to display followed by card markers
				
				try {
					// card codes have the form <suit digit><rank character>
					// e.g. 4Z means suit 4 with rank 10
					
					txt.setTextColor(Color.BLACK);
					// For example, "Hand#4Z#1A" gives the caption "Hand", with slot 0 showing rank
					// 10 of suit 4 and slot 1 rank 14 of suit 1.
					String[] components = numberedLabel.label.split("#");
					
					txt.setText(components[0]);
					
					for (int loop=1; loop<components.length; loop++) {
						String cardCode = components[loop];
						
						int suit = Integer.parseInt(cardCode.substring(0,1));
						int card = 0;
						
						// A rank character outside this table leaves card at 0, and that value is
						// still passed to CardImages.
						switch (cardCode.substring(1, 2)) {
						case "2": card=2; break;
						case "3": card=3; break;
						case "4": card=4; break;
						case "5": card=5; break;
						case "6": card=6; break;
						case "7": card=7; break;
						case "8": card=8; break;
						case "9": card=9; break;
						case "Z": card=10; break;
						case "B": card=11; break;
						case "D": card=12; break;
						case "K": card=13; break;
						case "A": card=14; break;
						}
						
						ImageView img = imgList.elementAt(loop-1);

						img.setImageResource(CardImages.cardDrawableAt(card, suit));
						img.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					new StringBuilder("getView: text is (").append(numberedLabel.label).append(")");
					
					// This is reached when a suit character is not a digit, a code has fewer than
					// two characters, or there are more than five codes. Slots filled before the
					// failure stay visible, while the caption is replaced by the raw label.
					txt.setTextColor(Color.BLACK);
					txt.setText(numberedLabel.label);
				}
			}
		}

		return convertView;
	}
}
