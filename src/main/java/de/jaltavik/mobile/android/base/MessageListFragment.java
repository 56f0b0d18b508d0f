/*
 * Shows the user's unread dialogs in a list and keeps it up to date while the screen is visible.
 * The adapter wraps DataManager's unreadDialogs list directly, so data changes made elsewhere
 * appear whenever notifyDataSetChanged is called from the lifecycle methods or the event
 * callbacks. The fragment signs up as a dialog listener between onResume and onPause, and as a
 * room listener between onStart and onDestroy. It also handles the header buttons, refreshes the
 * sidebar badge, and shows a banner ad by working through a queue of ad network names, moving to
 * the next name on each failure.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class MessageListFragment extends ListFragment implements View.OnClickListener, MainDrawerActivity.SidebarPage, EventDispatcher.DialogChangeListener, EventDispatcher.ObserverListener {
	static final String TAG = MessageListFragment.class.getName();
	MessageListAdapter adapter;
	/**
	 * Names of ad networks still to try in the current pass; null means a new pass starts from a
	 * fresh copy.
	 */
	Vector<String> advertisers;
	private AdView adView;
	private LinearLayout adsLayout;
	private Button invitationButton;
	private RelativeLayout sideMenuButton;
	private ImageButton editButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private MainDrawerActivity drawerActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainDrawerActivity; any other host raises a
		// ClassCastException naming that activity.
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messages_list, container, false);
		adsLayout = (LinearLayout) view.findViewById(R.id.message_list_adsLayout);
		adView = (AdView) view.findViewById(R.id.adView);
		// The adapter holds DataManager's own unreadDialogs list rather than a copy, so it sees
		// every change to it on the next notifyDataSetChanged.
		adapter = new MessageListAdapter(getActivity(), R.layout.messagelist_entry, DataManager.getInstance().unreadDialogs, this);
		invitationButton = (Button) view.findViewById(R.id.send_invitation_button);
		invitationButton.setOnClickListener(this);
		sideMenuButton = (RelativeLayout) view.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) view.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) view.findViewById(R.id.side_menu_counter_text);
		editButton = (ImageButton) view.findViewById(R.id.messagelist_edit_button);
		editButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getListView().setItemsCanFocus(true);
		setListAdapter(adapter);
		// The ad view is hidden here when the user is invisible or regular, and onResume applies
		// the same rule.
		if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser()) {
			adView.setVisibility(View.GONE);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		// Paired with addDialogListener in onResume, so dialog events reach this fragment only
		// while it is resumed.
		DataManager.getInstance().chatStateManager.removeDialogListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "MessageListActivity");
		// A closed connection logs the user out; otherwise open invites lead to the payment
		// screen.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity(getActivity());
		}
		// Ads are shown only when the user is neither invisible nor regular, and only when
		// countryMatchEnabled is set.
		if (!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser()) {
			if (DataManager.getInstance().countryMatchEnabled) {
				// A queue that was used up is reset to null, so that showBannerAd refills it from
				// interstitialAdNetworks.
				if (advertisers != null) {
					if (advertisers.size() == 0) {
						advertisers = null;
					}
				}
				showBannerAd();
			}
		} else if (adView.getVisibility() != View.GONE) {
			adView.setVisibility(View.GONE);
		}
		((LinearLayout) getView().findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));
		onSidebarSelected();
		adapter.notifyDataSetChanged();
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
			drawerActivity.drawerAdapter.notifyDataSetChanged();
		}
		editButton.setVisibility(View.VISIBLE);
		// The listener is added only after the list has been refreshed above.
		DataManager.getInstance().chatStateManager.addDialogListener(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication()).trackScreen("MessageListActivity");
		adapter.notifyDataSetChanged();
		EventDispatcher notifier = DataManager.getInstance().chatStateManager;
		// The contains check keeps the fragment from being added twice when onStart runs again
		// without onDestroy in between.
		if (!notifier.roomListeners.contains(this)) {
			notifier.roomListeners.add(this);
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onStart.
		DataManager.getInstance().chatStateManager.roomListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public final void onMessagesChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == invitationButton) {
			if (DataManager.getInstance().isInvisible()) {
				startActivity(new Intent(getActivity(), WriteCircularMessage.class));
			} else {
				DataManager.getInstance().openAdvantages(R.string.Advantage_LetterToAll, getActivity());
			}
		} else if (v == sideMenuButton) {
			drawerActivity.openDrawer();
		} else if (v == editButton) {
			// Flips the adapter's delete mode and rebinds every row to show or hide its delete
			// button.
			adapter.deleteMode = !adapter.deleteMode;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onSidebarSelected() {
		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
	}
	
	// Tries the remaining advertisers in turn; a failed load moves on to the next one.
	final void showBannerAd() {
		// A null queue starts a new pass over a copy of interstitialAdNetworks, so taking entries off the queue
		// leaves interstitialAdNetworks unchanged.
		if (advertisers == null) {
			advertisers = new Vector<String>(DataManager.getInstance().interstitialAdNetworks);
		}
		boolean adShown = false;
		new StringBuilder("showBannerAd: advertizer(").append(advertisers.size()).append(")");
		// Entries are taken from the front; only "admob" (in any case) is loaded, and any other
		// name is dropped and skipped. With [x, admob, admob], x is skipped and the first admob
		// loads; if it fails, the listener calls this method again, which tries the second admob.
		for (; advertisers.size() > 0;) {
			String advertizer = advertisers.remove(0);
			if (!advertizer.equalsIgnoreCase("admob")) {
				new StringBuilder("showBannerAd: skipping unknown advertizer(").append(advertizer).append(")");
				continue;
			}
			adShown = true;
			DataManager.getInstance().isDebugMode();
			try {
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(DataManager.getInstance().buildAdRequest());
				// A failed load calls this method again, which takes the next entry off the same
				// queue.
				adView.setAdListener(new AdListener() {
					@Override
					public final void onAdFailedToLoad(int error) {
						super.onAdFailedToLoad(error);
						showBannerAd();
					}
				});
			} catch (Exception e) {
				// An exception while loading moves on to the next entry right away, and the break
				// below ends this call's loop.
				showBannerAd();
			}
			break;
		}
		// When the queue runs out with no network tried, it is reset to null so the next call
		// starts over; a queue left empty after a load is reset in onResume.
		if (advertisers != null) {
			if (advertisers.size() == 0 && !adShown) {
				advertisers = null;
			}
		}
	}

	@Override
	public final void onUserStateChanged() {
		adapter.notifyDataSetChanged();
	}

}
