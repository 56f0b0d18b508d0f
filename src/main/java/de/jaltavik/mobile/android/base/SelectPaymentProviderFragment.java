/*
 * Shows the account screen with balance or profile header, buttons for depositing, viewing
 * transactions, logging out and a free-credits offer. It runs either inside the drawer activity or
 * inside the payment-provider activity. onAttach records which host it has, and onResume uses that
 * to choose between a sidebar badge and a hidden application bar, and whether to finish the host.
 * Button clicks all go through one onClick that compares the clicked view against the fields bound
 * in onCreateView. Each onResume first checks the connection and logs out when it is down, then
 * refreshes the texts and visibilities from DataManager.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.transactions.BankTransactionsListActivity;

import java.util.Calendar;

public class SelectPaymentProviderFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage {

	private static final String TAG = SelectPaymentProviderFragment.class.getName();

	private Button payButton;
	private Button showTransactionsButton;
	private Button logoutButton;
	private View rootView;
	private String providerName;
	/**
	 * Set only when hosted by SelectPaymentProviderActivity; its non-null state later hides the
	 * application bar and allows the host to be finished.
	 */
	private SelectPaymentProviderActivity paymentActivity;
	/**
	 * Set only when hosted by the drawer activity; otherwise null.
	 */
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;

    private Button supersonicButton;
    private TextView supersonicHeader;

    @Override
	public void onClick(View view) {

		if (view == payButton) {
			startActivity(new Intent(getActivity(), DepositActivity.class));
		}
		else if (view == showTransactionsButton) {
			startActivity(new Intent(getActivity(), BankTransactionsListActivity.class));
		}
		else if (view == logoutButton) {
			// Logout needs an activity; the drawer host is preferred, otherwise the payment host
			// is passed.
			DataManager.getInstance().logoutFromServer((drawerActivity != null) ? drawerActivity : paymentActivity, TAG);
		}
		else if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		}
        else if (view == supersonicButton) {
            startActivity( new Intent( getActivity(), SuperSonicFreeCreditsActivity.class));
        }
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The instanceof checks pick the host type; for any other host both host fields stay
			// null.
			if (activity instanceof MainDrawerActivity)
			{
				drawerActivity = (MainDrawerActivity) activity;
				drawerActivity.closeDrawer();
			}
			else if (activity instanceof SelectPaymentProviderActivity)
			{
				paymentActivity = (SelectPaymentProviderActivity) activity;
				// Copies the payment host's neededAmount into providerName when attached there.
				providerName = paymentActivity.neededAmount;
			}
		}
		catch (ClassCastException e) {

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.select_payment_provider, container, false);

		payButton = (Button) rootView.findViewById(R.id.select_payment_pay_button);
		payButton.setOnClickListener(this);

		showTransactionsButton = (Button) rootView.findViewById(R.id.select_payment_show_transactions_button);
		showTransactionsButton.setOnClickListener(this);

		logoutButton = (Button) rootView.findViewById(R.id.select_payment_logout_button);
		logoutButton.setOnClickListener(this);

		sideMenuButton = (RelativeLayout)rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView)rootView.findViewById(R.id.side_menu_counter_text);

        supersonicButton = (Button) rootView.findViewById(R.id.select_payment_supersonic_button);
        supersonicHeader = (TextView) rootView.findViewById(R.id.select_payment_supersonic_header);

        supersonicButton.setOnClickListener(this);

        // Both free-credit views start invisible; onResume later sets them VISIBLE or GONE from
        // notificationsOn.
        supersonicButton.setVisibility(View.INVISIBLE);
        supersonicHeader.setVisibility(View.INVISIBLE);

		return rootView;
	}

	@Override
	public void onResume() {

		DataManager.getInstance().setCurrentActivity(getActivity(), "SelectPaymentProviderFragment");

		// A dropped connection triggers logout and skips all header and button updates below.
		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else
		{
			TextView headerText = (TextView) rootView.findViewById(R.id.select_payment_header_text);

			Button transactionsButton = (Button) rootView.findViewById(R.id.select_payment_show_transactions_button);

			// Only in the isInvisible state is this screen filled; otherwise a payment host is
			// closed.
			if (DataManager.getInstance().isInvisible())
			{
				// With open invites the header shows the profile name instead of the balance.
				if (DataManager.getInstance().hasOpenInvites())
				{
					headerText.setText(DataManager.getInstance().profileName);
				}
				else
				{
					String balance = getString(R.string.your_account_balance_amounts_to,
						DataManager.formatCreditsCr(DataManager.getInstance().getTotalUnread()));

					// A lastSeenTime in year 1970 adds no validity date; any other year appends
					// the localized date on a second line.
					if (DataManager.getInstance().lastSeenTime.get(Calendar.YEAR) != 1970) {

						String dateString = DateFormat.getDateFormat(getActivity()).format(DataManager.getInstance().lastSeenTime.getTime());
						balance += "\n" + getString(R.string.your_subsription_is_valid_until, dateString);
					}

					headerText.setText(balance);

					new StringBuilder("onResume: balance(").append(balance).append(")");
				}

				transactionsButton.setVisibility(View.VISIBLE);
				// This line only runs when isInvisible is true, so the logout button is shown
				// exactly when there are open invites.
				logoutButton.setVisibility(DataManager.getInstance().isInvisible() && DataManager.getInstance().hasOpenInvites() ? View.VISIBLE : View.GONE);
			}
			else
			{
                if (paymentActivity != null) {
                    paymentActivity.finish();
                }
			}
		}

        // These two lines run on every resume, including after a logout above.
        supersonicHeader.setVisibility(DataManager.getInstance().notificationsOn ? View.VISIBLE : View.GONE);
        supersonicButton.setVisibility(DataManager.getInstance().notificationsOn ? View.VISIBLE : View.GONE);

		LinearLayout mainLayout =  (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		mainLayout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));

		// Under the payment host the sidebar bar is hidden; under any other host the badge is
		// refreshed instead.
		if (paymentActivity != null) {
			View applicationBar =  rootView.findViewById(R.id.side_menu_application_bar);
			applicationBar.setVisibility(View.GONE);
		}
		else {
			this.onSidebarSelected();
		}

		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}

        // super.onResume is called last, after all view state is refreshed.
        super.onResume();
	}

    @Override
    public void onStart() {

        ((MainApplication) getActivity().getApplication()).trackScreen("SelectPaymentProviderFragment");
        super.onStart();
    }

	/* Updates the side menu counter badge */
	@Override
	public void onSidebarSelected() {

		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
	}
}
