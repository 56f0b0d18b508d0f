/*
 * Offers three actions against DataManager.selectedUser: ignore, remove and terminate. onCreate
 * fills in the header and the two price texts; the remove price comes from
 * DataManager.lastPingTime and the terminate price from retryCount. ignore() blocks the user at
 * once. remove() and terminate() act only when isInvisible() is true and getTotalUnread() covers
 * the price. When it does not, they open SelectPaymentProviderActivity with the shortfall. When
 * isInvisible() is false, they open the advantages screen instead. Every action finishes the
 * activity.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SanctionsActivity extends Activity
{
    private static final String logTag = SanctionsActivity.class.getName();

    /**
     * Taken from DataManager.selectedUser in onCreate; when it is null the activity finishes
     * before any view is filled.
     */
    private User user = null;
    /**
     * Passed along with the block request. It stays 0 when the "msgtype" extra is missing or is
     * not a number.
     */
    private int msgType;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sanctions);

        user = DataManager.getInstance().selectedUser;

        if (user == null)
        {
            finish();
        }
        else
        {
        	final String item = getIntent().getStringExtra("msgtype");
        	if (item != null)
        	{
        		try
        		{
                	msgType = Integer.parseInt(item);
        		}
        		catch (Exception e)
        		{
        			msgType = 0;
        		}
        	}
        	
        	((TextView)findViewById(R.id.sanctions_header)).setText(getString(R.string.sanctions_header, user.name));
            ((TextView)findViewById(R.id.sanctions_remove_price_description)).setText(getString(R.string.this_service_costs, DataManager.formatCredits(DataManager.getInstance().lastPingTime)));
            ((TextView)findViewById(R.id.sanctions_terminate_price_description)).setText(getString(R.string.this_service_costs, DataManager.formatCredits(DataManager.getInstance().retryCount)));
        }
    }

    @Override
    protected void onResume()
    {
        DataManager.getInstance().setCurrentActivity(this);

        // A dropped connection leads to logout; the payment activity is shown only while the
        // connection is up and hasOpenInvites() is true.
        if (ConnectionService.getConnection().isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else if (DataManager.getInstance().hasOpenInvites())
        {
        	DataManager.getInstance().showPaymentActivity(this);
        }

        ((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));

        super.onResume();
    }

    @Override
    public void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("SanctionsActivity");
        super.onStart();
    }

    public void ignore(final View view)
    {
        // The name is added to the ignored list, the user object gets premium set to true, and the
        // list is saved before the server block request is sent.
        DataManager.getInstance().addToIgnored(user.name);
        user.premium = true;
        DataManager.getInstance().saveIgnoredUsers();

        ConnectionService.getConnection().heartbeat.addUserToBlockedList(user.name, user.id, msgType);

        finish();
    }

    public void remove(final View view)
    {
        if (DataManager.getInstance().isInvisible())
        {
        	// The price in lastPingTime must be at most getTotalUnread() for the sanction to be
        	// sent now.
        	if (DataManager.getInstance().lastPingTime <= DataManager.getInstance().getTotalUnread())
        	{
	            new StringBuilder("trying to disconnect user ").append(user.name);
	            ConnectionService.getConnection().heartbeat.sendUserSanctionRemove(user);
	            DataManager.getInstance().addToIgnored(user.name);
	            user.premium = true;
        	}
        	else
        	{
            	// Ueber einkaufen reden
            	final int amount = DataManager.getInstance().lastPingTime - DataManager.getInstance().getTotalUnread();
            	final Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
            	// The shortfall is sent twice: formatted as "needed" for display, and as a plain
            	// integer string as "value". For example, a price of 50 with 30 available gives
            	// 20.
            	intent.putExtra("needed", DataManager.formatCredits(amount));
            	intent.putExtra("value", String.valueOf(amount));            	
            	startActivity(intent);
            }
        }
        else
        {
            DataManager.getInstance().openAdvantages(R.string.Advantage_DisconnectAndTerminate, this);
        }
        // Runs on all three paths, so this screen closes even when the payment or advantages
        // screen was opened.
        finish();
    }

    public void terminate(final View view)
    {
        if (DataManager.getInstance().isInvisible())
        {
        	// The same check as remove(), but against the price in retryCount.
        	if (DataManager.getInstance().retryCount<=DataManager.getInstance().getTotalUnread())
        	{
	            new StringBuilder("trying to terminate user ").append(user.name);
	            // On success the user is also added to the ignored list and premium is set to
	            // true, as in remove(); the ignored list is not saved here, unlike ignore().
	            ConnectionService.getConnection().heartbeat.sendUserSanctionTerminate(user);
	            DataManager.getInstance().addToIgnored(user.name);
	            user.premium = true;
        	}
        	else
        	{
            	// Ueber einkaufen reden
            	final int amount = DataManager.getInstance().retryCount - DataManager.getInstance().getTotalUnread();
            	final Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
            	intent.putExtra("needed", DataManager.formatCredits(amount));
            	intent.putExtra("value", String.valueOf(amount));            	
            	startActivity(intent);
            }
        }
        else
        {
            DataManager.getInstance().openAdvantages(R.string.Advantage_DisconnectAndTerminate, this);
        }
        finish();
    }
}
