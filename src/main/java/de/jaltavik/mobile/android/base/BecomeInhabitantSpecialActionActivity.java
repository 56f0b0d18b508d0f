package de.jaltavik.mobile.android.base;

import de.jaltavik.mobile.android.base.application.DataManager;

/**
 * The payment page started when the server offers the special action to become inhabitant. The
 * offer holds until DataManager.expiryMillis; a later resume closes the page.
 */
public class BecomeInhabitantSpecialActionActivity extends BecomeInhabitantFragmentActivity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        if (System.currentTimeMillis() > DataManager.getInstance().expiryMillis)
        {
            finish();
        }
    }
}
