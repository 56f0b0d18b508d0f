/*
 * Binds each Option in the list to a ranking row. The row shows an icon chosen from the option's
 * height, its value and hint as two texts, and one of three strings chosen from its width. Rows
 * passed back in as convertView are reused, and only a null convertView inflates a new one.
 */
package de.jaltavik.mobile.android.base.readcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.Option;

import java.util.List;

/**
 * Adapter fuer die Darstellung der Bestenliste
 */
class RankingEntryAdapter extends ArrayAdapter<Option> {
	private static final String className = RankingEntryAdapter.class.getName();

	private final int layoutResource;

	public RankingEntryAdapter(Context context, int layoutResource, List<Option> objects) {
		super(context, layoutResource, objects);
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			// attachToRoot is false because the ListView adds the returned row to the parent
			// itself.
			view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResource, parent, false);
		} else {
			view = convertView;
		}

		Option entry = getItem(position);

		// Spiel-Symbol ermitteln
		ImageView iv = (ImageView) view.findViewById(R.id.rankinglist_entry_game);
		// Heights 2 through 11 each pick their own drawable. Any other value, including 1, 0 or a
		// negative number, keeps the skat icon. For example, height 5 gives billardicon.
		int icon = R.drawable.icon_playskat;
		switch (entry.height) {
		case 2:
			icon = R.drawable.dokoicon;
			break;
		case 3:
			icon = R.drawable.bg_icon_playbackgammon;
			break;
		case 4:
			icon = R.drawable.icon_playcanasta;
			break;
		case 5:
			icon = R.drawable.billardicon;
			break;
		case 6:
			icon = R.drawable.viergewinnticon;
			break;
		case 7:
			icon = R.drawable.schachicon;
			break;
		case 8:
			icon = R.drawable.icon_playknobel;
			break;
		case 9:
			icon = R.drawable.maumauicon;
			break;
		case 10:
			icon = R.drawable.schwimmenicon;
			break;
		case 11:
			icon = R.drawable.holdemicon;
			break;
		default:
			icon = R.drawable.icon_playskat;
			break;
		}

		iv.setBackgroundResource(icon);

		TextView tv = (TextView) view.findViewById(R.id.rankinglist_entry_name);
		tv.setText(entry.value);

		tv = (TextView) view.findViewById(R.id.rankinglist_entry_coment);
		tv.setText(entry.hint);

		tv = (TextView) view.findViewById(R.id.rankinglist_entry_ranking);
		// Only -1 gives the incorrect string and only 0 the neutral one. Every other width,
		// positive or below -1, falls through to the correct string.
		if (entry.width == -1) {
			tv.setText(parent.getContext().getString(R.string.incorrect));
		} else if (entry.width == 0) {
			tv.setText(parent.getContext().getString(R.string.neutral));
		} else {
			tv.setText(parent.getContext().getString(R.string.correct));
		}

		return view;
	}
}
