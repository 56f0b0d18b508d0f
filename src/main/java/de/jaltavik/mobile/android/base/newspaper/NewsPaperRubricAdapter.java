/*
 * Renders the rubric rows of the newspaper and, on tap, opens NewsPaperArticleListActivity for the
 * tapped rubric. The rubric is carried in the row's tag, and its id is converted to the zero-based
 * index the list screen parses.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.List;

// Adapter for NewsPaperRubric
class NewsPaperRubricAdapter extends ArrayAdapter<NewsPaperRubric> {
	private static final String TAG = NewsPaperRubricAdapter.class.getName();
	private final int itemLayout;

	public NewsPaperRubricAdapter(final Context context, int textViewResourceId, List<NewsPaperRubric> objects) {
		super(context, textViewResourceId, objects);
		itemLayout = textViewResourceId;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final int count = getCount();
		// Positions beyond the data get an empty cell with the default background.
		if (position >= count) 
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			convertView.setBackgroundResource(R.drawable.cell);
		}
		else
		{
			final NewsPaperRubric rubric = getItem(position);
			
			// A recycled view is reused only if it holds the rubric name label. Anything else is
			// inflated fresh so the lookups below do not return null.
			if ((convertView == null) || (convertView.findViewById(R.id.newspaper_rubric_name) == null))
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			}
			
			convertView.setTag(rubric);
			
			convertView.setClickable(true);
	        convertView.setFocusable(true);
	        convertView.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
        
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
				  	final NewsPaperRubric rubric = (NewsPaperRubric)view.getTag();
				  	
					final Intent intent = new Intent(getContext(), NewsPaperArticleListActivity.class);
					// Rubric ids start at 1, so id 11 becomes the index string "10".
					intent.putExtra("rubric", "" + (rubric.id - 1));
					getContext().startActivity(intent);
				}
			});
			
			final TextView nameLabel = (TextView)convertView.findViewById(R.id.newspaper_rubric_name);
	    	nameLabel.setText(rubric.name);
	    	nameLabel.setTextColor( Color.WHITE );
	    	
	    	final ImageButton newspaperRubricImageButton = (ImageButton)convertView.findViewById(R.id.newspaper_rubric_image);
	    	newspaperRubricImageButton.setImageResource( rubric.iconResId );
	    	// Removes any click listener this image button carried from an earlier bind.
	    	newspaperRubricImageButton.setOnClickListener( null );
        }
		
		return convertView;
	}
}
