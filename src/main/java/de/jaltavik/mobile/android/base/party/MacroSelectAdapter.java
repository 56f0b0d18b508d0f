/*
 * Shows a list of strings, one per row, in the macro_select_entry layout; getView reuses a
 * recycled row when it is given one, otherwise inflates a new row, and writes the item's text into
 * the row's name field.
 */
package de.jaltavik.mobile.android.base.party;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;

import java.util.List;

final class MacroSelectAdapter extends ArrayAdapter<String>
{
	public MacroSelectAdapter(Context context, List<String> objects)
	{
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
	    if (view == null)
	    {
	        view = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.macro_select_entry, parent, false);
	    }

	    String actionName = getItem(position);
	    TextView nameTextView = ((TextView)view.findViewById(R.id.string_select_entry_name));
	    
	    nameTextView.setText(actionName);
	    
	    view.requestLayout();
        
	    return view;
	}
}
