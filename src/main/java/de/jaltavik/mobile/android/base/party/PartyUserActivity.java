/*
 * Shows the party room's members in a list and keeps it current: the activity observes the room
 * between onStart and onStop, and each onChanged call refreshes the adapter. onResume logs out on
 * a lost connection or opens the payment screen for open invites, then sets the backdrop.
 */
package de.jaltavik.mobile.android.base.party;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.UserListAdapter;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Room2;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class PartyUserActivity extends Activity implements Room2.Observer
{
	private static final String TAG = PartyUserActivity.class.getName();
	
	private UserListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.party_user);

	    ListView mainListView = (ListView) findViewById(R.id.party_user_listView);
	    
	    // The list is backed by the room's members; onChanged refreshes it when the room reports a
	    // change.
	    adapter = new UserListAdapter(this, R.layout.userlist_entry, DataManager.getInstance().partyRoom.members, false, false, null);
	    mainListView.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		DataManager.getInstance().setCurrentActivity(this);
		
		if(ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}	
		else if(DataManager.getInstance().hasOpenInvites())
		{
			DataManager.getInstance().showPaymentActivity(this);
		}
		
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		// The backdrop is set on every resume, after the connection and invite checks.
		rootLayout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		
		super.onResume();
	}

	@Override
	public final void onChanged()
	{
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart()
	{
		MainApplication app = (MainApplication)getApplication();
		app.trackScreen("PartyUserActivity");
		// Observer registration spans onStart to onStop, so refreshes happen only while the
		// activity is started.
		DataManager.getInstance().partyRoom.addObserver(this);
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		// Removes this from the room's observers list, pairing the addObserver call in onStart.
		DataManager.getInstance().partyRoom.observers.remove(this);
		super.onStop();
	}
}
