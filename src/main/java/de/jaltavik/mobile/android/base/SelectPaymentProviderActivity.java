/*
 * Hosts a SelectPaymentProviderFragment in a single container and keeps the "needed" extra in
 * neededAmount. The fragment is added only on first creation, since after recreation the fragment
 * manager restores it itself. Back is ignored while DataManager.openInviteCount is above zero.
 */
package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.jaltavik.mobile.android.base.application.DataManager;

public class SelectPaymentProviderActivity extends FragmentActivity 
{
    private static final String logTag = SelectPaymentProviderActivity.class.getName();

    /**
     * The formatted shortfall sent as "needed", for example by SanctionsActivity; it is null when
     * the extra is missing.
     */
    String neededAmount;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container);

        neededAmount = getIntent().getStringExtra("needed");
        if (savedInstanceState == null)
        {
            final SelectPaymentProviderFragment fragment = new SelectPaymentProviderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }    

    @Override
    public void onBackPressed()
    {
        // Back press takes effect only when openInviteCount is zero or less; otherwise it does
        // nothing.
        if (DataManager.getInstance().openInviteCount<=0)
        {
            super.onBackPressed();
        }
    }
}
