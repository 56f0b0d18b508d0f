package de.jaltavik.mobile.android.base.phoenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * The drawer page of a phoenix game (Knobel, Backgammon, MauMau): the subclass creates the service's
 * client and makes the page its listener; this class keeps the side menu, logs on to the service
 * and asks for the ranking on resume, and answers knocks and messages on the screen in front.
 */
public abstract class GameTableListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		GameServiceClient.GameListener {

	private final String screenName;
	private final int rankingType;
	protected GameServiceClient client;
	protected MainDrawerActivity drawerActivity;
	protected RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;

	protected GameTableListFragment(String screenName, int rankingType) {
		this.screenName = screenName;
		this.rankingType = rankingType;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}

	/**
	 * Inflates the page's layout and binds its side menu button and counter.
	 */
	protected final View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
		View rootView = inflater.inflate(layout, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		return rootView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), screenName);
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		// logs on to the service while it is offline, and asks for the ranking
		if (client.clientStatus == 2) {
			client.sendLogon2();
		}
		client.sendGetRanking(rankingType, true);
		onSidebarSelected();
		onUpdate();
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	@Override
	public final void onSidebarSelected() {
		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
	}

	// GameServiceClient.GameListener, called on the connection thread

	/**
	 * Asks on the screen in front, usually the own table, whether the knocker may join.
	 */
	@Override
	public void onKnock(final Table knocker) {
		final Activity activity = DataManager.getInstance().currentActivity;
		if (activity == null) {
			client.sendRejectKnocker();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.knocks_at_table, knocker.title))
						.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								client.sendAcceptKnocker();
							}
						}).setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								client.sendRejectKnocker();
							}
						}).setCancelable(false).show();
			}
		});
	}

	@Override
	public void onMessage(final String message) {
		final Activity activity = DataManager.getInstance().currentActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onClose() {
		onUpdate();
	}
}
