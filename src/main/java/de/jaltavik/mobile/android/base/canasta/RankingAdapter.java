/*
 * Builds ranking-list rows from ScoreRecord entries. Each row shows the rank and label, an average
 * value, the player's image and, for the top three, an optional credit amount. Tapping a row opens
 * either the player's card or their foreign statistics, depending on the CardReadCheck passed in.
 * currencyLabel and pointsLimit are used only in the header data handed to the statistics screen.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.canasta.data.CanastaForeignStatisticHeaderData;
import de.jaltavik.mobile.android.base.canasta.data.ScoreRecord;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

class RankingAdapter extends ArrayAdapter<ScoreRecord> {
	
	@SuppressWarnings("unused")
	private static final String TAG = RankingAdapter.class.getName();
	final private int layoutResId;
	final private String currencyLabel;
	final private int pointsLimit;
	final private CardReadCheck cardReadCheck;
	final private boolean showAmounts;
	
	//***************************************************************************
	// Class Methods
	//***************************************************************************

    public RankingAdapter(
    		final Context context,
    		final int layoutResourceId,
    		final String currencyLabel,
    		final int pointsLimit,
    		final List<ScoreRecord> scores,
    		final boolean showAmounts,
    		final CardReadCheck cardReadCheck) {
    	
        super(context, layoutResourceId, scores);
        
		layoutResId = layoutResourceId;
		this.currencyLabel = currencyLabel;
		this.pointsLimit = pointsLimit;
		this.cardReadCheck = cardReadCheck;
		this.showAmounts = showAmounts;
    }
	
	/**
	 * Reporting false makes ListView ask isEnabled for each row instead of assuming all rows are
	 * enabled.
	 */
	@Override
	public boolean areAllItemsEnabled(){
		
		return false;
	}
	   
	@Override    
    public View getView( final int position, final View convertView, final ViewGroup parent) {
        
		View ret = null;
        
        // A position past the data gets an empty inflated row with no texts and no click handler.
        if (position >= this.getCount()) {
        	final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        	ret = inflater.inflate(layoutResId, parent, false);
        } else {
        	   
    		final ScoreRecord record = getItem(position);
    		
    		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    		// Every call inflates a fresh row, so the views and click listener below belong to
    		// this position alone.
    		ret = inflater.inflate(layoutResId, parent, false);
    		ret.setBackgroundDrawable(DataManager.getInstance().getSkatCellBackground());
    		final TextView nameView = (TextView) ret.findViewById(R.id.canasta_rankingentry_name);
    		// Rank is the position plus one: position 0 with label X and value 12 shows "1. X" and
    		// "ø 12".
    		nameView.setText((position + 1) + ". " + record.label);
    		final TextView pointsView = (TextView) ret.findViewById(R.id.canasta_rankingentry_points);
    		pointsView.setText("\u00F8 " + record.value);
    		final TextView amount = (TextView) ret.findViewById(R.id.canasta_rankingentry_amount);
    		amount.setVisibility(View.INVISIBLE);
    		// Only positions 0, 1 and 2 can show an amount, taken from maxDialogs, maxVideoStreams
    		// and maxPlayers in that order; a value of 0 or less keeps the field invisible.
    		if(this.showAmounts) {
    			int money = 0;
    			if(position == 0)		money = DataManager.getInstance().maxDialogs;
    			else if(position == 1)	money = DataManager.getInstance().maxVideoStreams;
    			else if(position == 2)	money = DataManager.getInstance().maxPlayers;
    			if(money>0) {
    				amount.setVisibility(View.VISIBLE);
    				amount.setText(DataManager.getInstance().formatCreditsCr(money));
    			}
    		}
    		
        	final User user = DataManager.getInstance().getUserByName(record.label);
        	
        	if (user != null) {
        		
        		user.setFirstImageInView((BorderedImageView) ret.findViewById(R.id.canasta_rankingentry_image), this);
			} else {
				
				// Players not yet known are created through createNewUser2, so every row still
				// gets an image request.
				DataManager.getInstance().createNewUser2(record.label).setFirstImageInView((BorderedImageView) ret.findViewById(R.id.canasta_rankingentry_image), this);
			}
			
			ret.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The check runs at tap time, not when the row is built, so it reflects the
					// state at that moment.
					if (cardReadCheck.canReadCard()) {
												
						Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
						intent.putExtra("username", record.label);
						final User user = DataManager.getInstance().getUserByName(record.label);
						if (user == null) {

							final User emptyUser = new User(record.label);
							emptyUser.setState(0);
							DataManager.getInstance().selectedUser = emptyUser;
						} else {

							DataManager.getInstance().selectedUser = user;
						}						
						parent.getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(parent.getContext(), CanastaForeignStatisticActivity.class);
						// The statistics screen gets the texts exactly as displayed, with the rank
						// prefix and ø sign included, while userName carries the raw label.
						CanastaForeignStatisticHeaderData data = new CanastaForeignStatisticHeaderData(currencyLabel, pointsLimit);
						data.displayName = nameView.getText().toString();
						data.points = pointsView.getText().toString();
						data.userName = record.label;
						intent.putExtra("statistic_data", data);
						parent.getContext().startActivity(intent);
					}
				}
			});
        }
        
        return ret;
    }
	
	/**
	 * Supplied by the list's owner to decide whether a tapped row opens ReadCardActivity (true) or
	 * CanastaForeignStatisticActivity (false).
	 */
	public static interface CardReadCheck {
		
		public abstract boolean canReadCard();
	}
}
