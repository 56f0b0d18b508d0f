/*
 * Lets the user pick up to five entries from the string-array resource whose id is
 * DataManager.sortMode. The choice is kept as a bit mask: bit i set means entry i is chosen. The
 * mask is read from and written back to profile.endY. Taps toggle bits and refresh the adapter,
 * which draws a check mark for each set bit. onPause saves the card only when the mask differs
 * from the one loaded.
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
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectMultiValuesInListActivity extends ListActivity {
	
	private static final String TAG = SelectMultiValuesInListActivity.class.getName();
	
	private User profile;
	
	/**
	 * Bit mask of chosen entries. For example, 5 (binary 101) means entries 0 and 2.
	 */
	private int selection;
	/**
	 * The mask at load time; onPause saves only when the current mask differs from it.
	 */
	private int originalSelection;
	
	private MultiValueAdapter adapter;
	
	@Override
	public void onCreate(Bundle saved) {
		
		super.onCreate(saved);
		
		setContentView(R.layout.string_select);
		
		profile = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
		
		if (profile == null) {
			
			finish();
			
		} else {
			
			// sortMode holds a string-array resource id, and its entries become the rows of the
			// list.
			String[] list = getResources().getStringArray(DataManager.getInstance().sortMode);
			
			selection = 0;
			
			selection = profile.endY;
			originalSelection = selection;
			
			ArrayList<String> strings = new ArrayList<String> (list.length);
			Collections.addAll(strings, list);
			
			adapter = new MultiValueAdapter(this, strings);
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
		
		// Any toggle sequence that restores the original mask results in no save.
		if (selection != originalSelection) {
			
			profile.endY = selection;
			
			DataManager.getInstance().saveVisitingCard(profile);			
		}
		
		super.onPause();
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// Counts the set bits until the tapped one is found. The count is therefore complete only
		// when the tapped entry is unselected, which is the only case that uses it.
		String[] list = getResources().getStringArray(DataManager.getInstance().sortMode);

		// count selected entries and check whether the clicked one is already selected
		int s = 0;
		boolean onlyUnselect = false;
		
		for (int i = 0; i < list.length; ++i) {
			
			if ((selection & (1 << i)) > 0) {
				
				s++;
				
				if (i == position) {
					
					onlyUnselect = true;
					break;
				}
			}
		}
		
		// Tapping a chosen entry always clears it. For example, mask 101 with a tap on position 2
		// becomes 001.
		if (onlyUnselect) {
			
			selection &= ~(1 << position);
			adapter.notifyDataSetChanged();
			
		} else if (s < 5) {
			
			selection |= (1 << position);
			adapter.notifyDataSetChanged();
			
		} else {
			
			Toast.makeText(this, R.string.onlyfivehobbies, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onStart() {
		
		((MainApplication) getApplication()).trackScreen("SelectMultiValuesInListActivity");
		super.onStart();
	}
	
	
    /**
     * Renders each entry with its label and a check mark whose visibility follows the activity's
     * current mask.
     */
    public final class MultiValueAdapter extends ArrayAdapter<String> {
    	
        public MultiValueAdapter(Context context, List<String> objects) {
            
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
            // The row is checked when its bit is set. For example, position 2 against mask 101
            // gives 4 & 5 = 4, so the check mark is visible.
            iv.setVisibility(((1 << position) & selection) > 0 ? View.VISIBLE : View.INVISIBLE);
            
            convertView.requestLayout();
            
            return convertView;
        }
    }
	
}
