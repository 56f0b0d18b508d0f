/*
 * Shows the payment fragment as the only content of a plain fragment activity, and ignores the
 * back button while DataManager counts open invites above zero.
 */
package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.jaltavik.mobile.android.base.application.DataManager;

/**
 * Hosts BecomeInhabitantPaymentFragment in content_frame, outside the drawer.
 */
public class BecomeInhabitantFragmentActivity extends FragmentActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null)
        {
            final BecomeInhabitantPaymentFragment fragment = new BecomeInhabitantPaymentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // As in SelectPaymentProviderActivity, back is ignored while invites are open.
        if (DataManager.getInstance().openInviteCount <= 0)
        {
            super.onBackPressed();
        }
    }
}
