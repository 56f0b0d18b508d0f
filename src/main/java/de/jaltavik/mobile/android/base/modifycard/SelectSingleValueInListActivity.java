/*
 * Lets the user pick exactly one entry from the string-array resource whose id is
 * DataManager.sortMode. The id also chooses which profile field holds the index: gender goes to
 * ranking, family to weight, eye to friendCount, hair to startX, search to startY, and search-for
 * to endX. onCreate reads that field and onPause writes it back. A tap moves the selection and
 * redraws the list so only the tapped row shows a check mark.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectSingleValueInListActivity extends ListActivity {
	
	private static final String TAG = SelectSingleValueInListActivity.class.getName();
	
	private User profile;
	
	/**
	 * Index of the chosen entry, or -1 when none is chosen.
	 */
	private int selection;
	/**
	 * The index at load time; onPause saves only when the current index differs from it.
	 */
	private int originalSelection;
	
	private SingleValueAdapter adapter;
	
	@Override
	public void onCreate(Bundle saved) {
		
		super.onCreate(saved);
		
		setContentView(R.layout.string_select);
		
		profile = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
		
		if (profile == null) {
			
			finish();
			
		} else {
			
			String[] list = getResources().getStringArray(DataManager.getInstance().sortMode);
			
			// -1 stays when the stored index is outside the list. For example, a stored 5 with a
			// 3-entry list shows no check mark.
			selection = -1;
			
			// Each branch accepts the stored field only when it is in 0..list.length-1.
			if (DataManager.getInstance().sortMode == R.array.genderList_selector) {
				
				if (profile.ranking >= 0 && profile.ranking < list.length) {
					
					selection = profile.ranking;
				}
				
			} else if (DataManager.getInstance().sortMode == R.array.familyList_selector) {
				
				if (profile.weight >= 0 && profile.weight < list.length) {
					
					selection = profile.weight;
				}
				
			} else if (DataManager.getInstance().sortMode == R.array.eyeList_selector) {
				
				if (profile.friendCount >= 0 && profile.friendCount < list.length) {
				
					selection = profile.friendCount;
				}
				
			} else if (DataManager.getInstance().sortMode == R.array.hairList_selector) {
				
				if (profile.startX >= 0 && profile.startX < list.length) {
					
					selection = profile.startX;
				}
				
			} else if (DataManager.getInstance().sortMode == R.array.searchList_selector) {
				
				if (profile.startY >= 0 && profile.startY < list.length) {
					
					selection = profile.startY;
				}
				
			} else if (DataManager.getInstance().sortMode == R.array.searchForList_selector) {
				
				if (profile.endX >= 0 && profile.endX < list.length) {
					
					selection = profile.endX;
				}
			}
			
			// Taps always set a valid position, so -1 can be written only if it was already the
			// stored state.
			originalSelection = selection;
			
			ArrayList<String> strings = new ArrayList<String> (list.length);
			Collections.addAll(strings, list);
			
			adapter = new SingleValueAdapter(this, strings);
			setListAdapter(adapter);
		}
	}
	
	
	@Override
	protected void onResume() {
		
		DataManager.getInstance().setCurrentActivity(this);
		
		if (ConnectionService.getConnection().isDisconnected()) {
			
			DataManager.getInstance().logout();
			
		} else if (DataManager.getInstance().hasOpenInvites()) {
			
			DataManager.getInstance().showPaymentActivity(this);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		
		super.onResume();
	}
	
	
	protected void onPause() {
		
		// The same sortMode-to-field mapping as in onCreate is used here, so the two chains must
		// change together.
		if (selection != originalSelection) {
			
			if (DataManager.getInstance().sortMode == R.array.genderList_selector) {
				
				profile.ranking = selection;
				
			} else if (DataManager.getInstance().sortMode == R.array.familyList_selector) {
				
				profile.weight = selection;
				
			} else if (DataManager.getInstance().sortMode == R.array.eyeList_selector) {
				
				profile.friendCount = selection;
				
			} else if (DataManager.getInstance().sortMode == R.array.hairList_selector) {
				
				profile.startX = selection;
				
			} else if (DataManager.getInstance().sortMode == R.array.searchList_selector) {
				
				profile.startY = selection;
				
			} else if (DataManager.getInstance().sortMode == R.array.searchForList_selector) {
				
				profile.endX = selection;
			}
			
			DataManager.getInstance().saveVisitingCard(profile);			
		}
		
		super.onPause();
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// Tapping the already-chosen row does nothing; it does not clear the choice.
		if (position != selection) {
			
			selection = position;
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onStart() {
		
		((MainApplication) getApplication()).trackScreen("SelectSingleValueInListActivity");
		super.onStart();
	}
	
	
    /**
     * Renders each entry with its label and a check mark shown only on the row whose position
     * equals the activity's selection.
     */
    public final class SingleValueAdapter extends ArrayAdapter<String> {
    	
        public SingleValueAdapter(Context context, List<String> objects) {
            
            super(context, 0, objects);
        }
        
        
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and only null ones are inflated.
            if (convertView == null) {
                
                LayoutInflater i = LayoutInflater.from(parent.getContext());
                
                convertView = i.inflate(R.layout.string_select_entry, parent, false);
            }

            String locker = getItem(position);
            
            // populate views
            TextView tv = (TextView) convertView.findViewById(R.id.string_select_entry_name);
            tv.setText(locker);
            ImageView iv = (ImageView) convertView.findViewById(R.id.string_select_entry_check);
            iv.setVisibility(position == selection ? View.VISIBLE : View.INVISIBLE);
            
            convertView.requestLayout();
            
            return convertView;
        }
    }
}
