/*
 * Shows three lists of bank transactions on one list screen and switches between them with three
 * tab buttons. onCreate builds one adapter for each DataManager list (newsItems, pollItems,
 * offerItems) and opens on tab 0. Button clicks go through select to selectTab, which resets every
 * button's background, marks the chosen button and swaps in its adapter. Between onStart and
 * onStop the activity is the chat state manager's ready listener, so onDataChanged can refresh all
 * three lists. onResume logs out if the connection is down and reapplies the backdrop.
 */
package de.jaltavik.mobile.android.base.transactions;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class BankTransactionsListActivity extends ListActivity implements EventDispatcher.ReadyListener {
    
    private static final String TAG = BankTransactionsListActivity.class.getName();

    /**
     * Indexed by tab number 0 to 2, the same numbers used by the switch in selectTab and the tags
     * parsed in select.
     */
    private final Button[] tabButtons = new Button[3];
    private TransactionAdapter adapter0;
    private TransactionAdapter adapter1;
    private TransactionAdapter adapter2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_transactionslist);
        
        // All three adapters share one row layout, and each wraps its DataManager list directly,
        // so notifyDataSetChanged is enough to show entries added to those lists.
        adapter0 = new TransactionAdapter(this, R.layout.bank_transaction_entry, DataManager.getInstance().newsItems);
        adapter1 = new TransactionAdapter(this, R.layout.bank_transaction_entry, DataManager.getInstance().pollItems);
        adapter2 = new TransactionAdapter(this, R.layout.bank_transaction_entry, DataManager.getInstance().offerItems);
        
        setListAdapter(adapter0);
        
        tabButtons[0] = (Button) findViewById(R.id.bank_transactions_select0);
        tabButtons[1] = (Button) findViewById(R.id.bank_transactions_select1);
        tabButtons[2] = (Button) findViewById(R.id.bank_transactions_select2);
        
        // This must run after the three findViewById calls, because selectTab dereferences every
        // slot of tabButtons.
        selectTab(0);
    }
    
    @Override
    public void onStart() {
        ((MainApplication)getApplication()).trackScreen("BankTransactionListActivity");
        // Registering here and clearing in onStop limits onDataChanged callbacks to the time the
        // activity is started.
        DataManager.getInstance().chatStateManager.readyListener = this;
        DataManager.getInstance().clearPendingLists();
        ConnectionService.getConnection().heartbeat.sendPingMax();
        
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        DataManager.getInstance().clearPendingLists();
        DataManager.getInstance().chatStateManager.readyListener = null;
        super.onStop();
    }
    
    /**
     * The view's tag must be a numeric String: "2" shows the third list, a non-numeric tag makes
     * parseInt throw, and a number such as "5" reaches the default case, leaving every button
     * unpressed and the current list in place.
     */
    public void select(View view) {
        selectTab(Integer.parseInt((String)view.getTag()));
    }
    
    private void selectTab(int index) {
        // Every button is reset to its unpressed look first, so only the chosen one ends up
        // pressed.
        tabButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
        tabButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
        tabButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright);
        
        switch(index) {
            case 0:
                tabButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
                setListAdapter(adapter0);
                break;
            case 1:
                tabButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
                setListAdapter(adapter1);
                break;
            case 2:
                tabButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
                setListAdapter(adapter2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        DataManager.getInstance().setCurrentActivity(this);
        
        // A dropped connection ends the session before anything on this screen is refreshed.
        if(ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        }
        
        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearLayout1);
        linearlayout.setBackgroundDrawable(
                DataManager.getInstance().getBackdropDrawable(getResources(), this));
        
        super.onResume();
    }

    /**
     * Refreshes all three adapters, not just the visible one, so switching tabs later still shows
     * current data.
     */
    @Override
    public final void onDataChanged() {
        adapter0.notifyDataSetChanged();
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
    }
}
