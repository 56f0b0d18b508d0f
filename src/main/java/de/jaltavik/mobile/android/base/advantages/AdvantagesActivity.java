package de.jaltavik.mobile.android.base.advantages;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

/**
 * advantages-screen, showing user a list of advantages.
 * The advantage of interest is sent from the previous activity as extra "advantage"
 * within the intent that starts this activity and is highlighted in the list.
 */
public class AdvantagesActivity extends ListActivity 
{
	private static final String TAG = AdvantagesActivity.class.getName();
	
	private AdvantageAdapter advantageAdapter;
	
	// id of the advantage which excites interest in this feature
	private int advantageId;		

	private final Vector<String> advantageTexts = new Vector<String>();
	private int selectedPosition;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.advantages);
        
        // get Id of advantage which excited interest
        try
        {
	        advantageId = Integer.parseInt(this.getIntent().getStringExtra("advantage"));
        }
        catch (final Exception e)
        {
        	finish();
        	return;
        }
        final int[] advantages = DataManager.getAdvantageIds();   
        
        selectedPosition = -1;
        for (int i = 0; i < advantages.length; i++)
        {
        	advantageTexts.add(getString(advantages[i]));
        	if (advantageId == advantages[i])
        	{
        		selectedPosition = i;
        	}
        }
        
        // add advantage which is not yet contained in the list
        if ((advantageId >= 0) && (selectedPosition == -1))
        {
        	advantageTexts.add(getString(advantageId));
        	selectedPosition = advantageTexts.size() - 1;
        }
                       
        advantageAdapter = new AdvantageAdapter(this, R.layout.advantage_entry, advantageTexts, selectedPosition);
        setListAdapter(advantageAdapter);
	}
	
	/**
	 * overridden here for analytics 
	 */
	@Override
	public void onStart()
	{
    	final MainApplication application = (MainApplication)getApplication();
    	application.trackScreen("AdvantagesActivity");
    	
		super.onStart();
	}
	
	/**
	 *  overridden here for setting the backdrop of this screen
	 *  and scrolling the list to the selected advantage.
	 */
	@Override
	protected void onResume() 
	{
		DataManager.getInstance().setCurrentActivity(this);
		
		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else if (DataManager.getInstance().hasOpenInvites())
		{
			DataManager.getInstance().showPaymentActivity((Context) this);
		}
		
		final LinearLayout layout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		
		advantageAdapter.notifyDataSetChanged();

		getListView().postDelayed(new Runnable()
		{
			public void run() 
			{
				getListView().smoothScrollToPosition(selectedPosition);
			}
		},
		700);
		
		super.onResume();
	}
	
	public void cancel(View view)
	{
		finish();
	}
	
	public void pay(View view)
	{
		startActivity(new Intent(this, BecomeInhabitantFragmentActivity.class));
	}
}
