/*
 * Binds each advantage string to a row inflated from the given layout, giving the row at
 * selectedPosition yellow text and a yellow rounded border and every other row white ones. Because
 * rows are recycled through convertView, the text, color and border are set again on every call,
 * not only when a row is first inflated.
 */
package de.jaltavik.mobile.android.base.advantages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;

import java.util.List;

public class AdvantageAdapter extends ArrayAdapter<String>
{
	private static final String TAG = AdvantageAdapter.class.getName();
	
	private final int layoutResId;
	/**
	 * Fixed at construction; a value of -1 or one outside the list highlights no row.
	 */
	private final int selectedPosition;	
	private final Context context;
	
	public AdvantageAdapter(Context context, int layoutResId, List<String> advantageList, int selectedPosition)
	{
		super(context, layoutResId, advantageList);
		this.layoutResId = layoutResId;
		this.selectedPosition = selectedPosition;
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The row is inflated against the parent so its layout params apply, but it is not
			// attached, because the ListView adds the returned view itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		}

		final String iconName = getItem(position);
		final TextView textView = (TextView) convertView.findViewById(R.id.advantages_text);
		textView.setText(iconName);
		// Both branches are needed: a recycled row may still be yellow from the position it showed
		// before.
		textView.setTextColor((position == selectedPosition) ? Color.YELLOW : Color.WHITE);

		final LinearLayout border = (LinearLayout) convertView.findViewById(R.id.advantages_border);	
		final Drawable borderPic =(position == selectedPosition) ? context.getResources().getDrawable(R.drawable.round_yellow_border) : context.getResources().getDrawable(R.drawable.round_white_border);
		border.setBackgroundDrawable(borderPic);
		
		return convertView;
	}
}
