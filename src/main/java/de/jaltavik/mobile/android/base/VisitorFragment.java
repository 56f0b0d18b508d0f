/*
 * Shows the shared DataManager.lastVisitors list inside the drawer activity, with a side-menu
 * badge, a notice for non-public accounts and an optional banner ad. Attaching empties the list,
 * registers the fragment as a reset listener and asks the connection for a full refresh; detaching
 * unregisters it. onDataChanged redraws the adapter over the same list. onResume clears
 * new-visitor markers and either logs out, opens payment or refreshes badge, backdrop and notice.
 * Banner ads take network names from a queue copied from interstitialAdNetworks, moving to the
 * next name when AdMob fails to load.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

/**
 * The host must be a MainDrawerActivity; onAttach fails otherwise.
 */
public class VisitorFragment extends ListFragment implements View.OnClickListener, MainDrawerActivity.SidebarPage, EventDispatcher.ResetListener {
	static final String TAG = VisitorFragment.class.getName();

	private MainDrawerActivity drawerActivity;
	
	private View rootView;
	
	private LinearLayout adsLayout;
	private AdView adView;
	
	private TextView errorText;
	
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	
	private UserListAdapter adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A failed cast is rethrown with a message that names the activity.
			drawerActivity = (MainDrawerActivity)activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}

		EventDispatcher dispatcher = DataManager.getInstance().chatStateManager;
		// The contains check stops a reattached fragment from being registered twice.
		if (!dispatcher.resetListeners.contains(this))
			dispatcher.resetListeners.add(this);

		// The shared list is emptied before the full refresh is sent, so the adapter starts empty.
		DataManager.getInstance().lastVisitors.clear();
		ConnectionService.getConnection().heartbeat.sendRefreshAll();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		EventDispatcher dispatcher = DataManager.getInstance().chatStateManager;
		dispatcher.resetListeners.remove(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.visitor_list, container, false);
		
		adsLayout = (LinearLayout)rootView.findViewById(R.id.last_visitors_adsLayout);

		adView = (AdView)rootView.findViewById(R.id.adView);

		errorText = (TextView)rootView.findViewById(R.id.last_visitors_error);
		
		sideMenuButton = (RelativeLayout)rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		
		sideMenuCounter = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView)rootView.findViewById(R.id.side_menu_counter_text);

		// The adapter holds the shared visitor list itself, shows status subtext and no distance,
		// and has no listener, so images always load.
		adapter = new UserListAdapter(getActivity(), R.layout.userlist_entry, DataManager.getInstance().lastVisitors, true, false, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Focusable items let the buttons inside each row receive clicks.
		getListView().setItemsCanFocus(true);
		
		setListAdapter(adapter);
		
		// Invisible or regular users never see the banner.
		if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser())
			adView.setVisibility(View.GONE);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "VisitorFragment");
		
		DataManager dataManager = DataManager.getInstance();
		dataManager.newVisitors.clear();
		dataManager.refreshMessageUi();
		
		// Disconnected leads to logout and open invites to payment; only otherwise is the page
		// refreshed, while drawer closing and ad handling run in all three cases.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		}
		else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		else {
			onSidebarSelected();

			((LinearLayout)rootView.findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));
			
			User user = DataManager.getInstance().getCurrentUser();
			
			// A missing current user counts as not public, so the error text shows.
			boolean isPublic = (user != null) && user.isPublic();
			errorText.setVisibility(isPublic ? View.GONE : View.VISIBLE);
		}
		
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
			drawerActivity.drawerAdapter.notifyDataSetChanged();
		}
		
		boolean adIsVisible = DataManager.getInstance().isInvisible() == false && DataManager.getInstance().isRegularUser() == false;
		
		if (adIsVisible) {
			// Banner ads also require countryMatchEnabled.
			if (DataManager.getInstance().countryMatchEnabled) {
				// An exhausted list is set to null so showBannerAd rebuilds it from interstitialAdNetworks.
				if ((advertisers != null) && (advertisers.size() == 0))
					advertisers = null;

				showBannerAd();
			}
		}
		else {
			if (adView.getVisibility() != View.GONE)
				adView.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		((MainApplication)getActivity().getApplication()).trackScreen("VisitorFragment");
		
		super.onStart();
	}

	@Override
	public final void onSidebarSelected() {
		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
	}
	
	@Override
	public final void onDataChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view == sideMenuButton){
			drawerActivity.openDrawer();
		}
	}
	
	/**
	 * Network names still to try; null means showBannerAd copies a fresh queue from DataManager on
	 * its next call.
	 */
	Vector<String> advertisers;
	
    final void showBannerAd() {
		if (advertisers == null) {
			advertisers = new Vector<String>(DataManager.getInstance().interstitialAdNetworks);
		}
		
		boolean bannerShown = false;
    	new StringBuilder("showBannerAd: advertizer(").append(advertisers.size()).append(")");
    	
		// Names come off the front; unknown ones are dropped and the first "admob" ends the loop.
		// Example: foo, admob, x leaves only x for a retry after a failure.
		while (advertisers.size() > 0) {
			String adName = advertisers.remove(0);
			
			if (adName.equalsIgnoreCase("admob")) {
				DataManager.getInstance();
				DataManager.isDebugMode();
				
				try {
					this.adView.setVisibility(View.VISIBLE);
					adView.loadAd(DataManager.getInstance().buildAdRequest());
					// On a failed load the next call consumes the next queued name, until the
					// queue is empty.
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							
							// try the next advertiser
							showBannerAd();
						}
					});
				} catch (Exception e) {
					// A thrown exception moves on to the next queued name.
					showBannerAd();
				}
				bannerShown = true;
				break;
			}
			
			new StringBuilder("showBannerAd: skipping unknown advertizer(").append(adName).append(")");
		}
    	
		// A pass that shows nothing resets the queue to null, so the next call starts again from
		// the full list.
		if ((advertisers != null) && (advertisers.size() == 0) && (bannerShown == false))
			advertisers = null;
	}
}
