package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;

/**
 * MauMau page of the drawer: the tables and the automatic entry of the maumau service, a button
 * to open a table, and the ranking of the free two-player tables. It creates the maumau client
 * (DataManager.phoenixGameC) and is its listener.
 */
public class MauMauGameFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		GameServiceClient.GameListener, RankingAdapter.ReadAccess {

	/**
	 * Table type of the free two-player tables, whose ranking is shown; MauMauMessageHandler keeps
	 * it at index 3 (SEAT_ORDER).
	 */
	private static final int NORMAL_GAMES = 1;

	private final GameServiceClient client;
	private final MauMauMessageHandler messageHandler;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private TableListAdapter tableAdapter;
	private RankingAdapter rankingAdapter;

	public MauMauGameFragment() {
		DataManager dm = DataManager.getInstance();
		if (dm.phoenixGameC == null) {
			dm.phoenixGameC = new GameServiceClient("maumau", 9, this, new MauMauMessageHandler(), "maumau");
			new Thread(dm.phoenixGameC).start();
		}
		client = dm.phoenixGameC;
		client.listener = this;
		messageHandler = (MauMauMessageHandler) client.serviceListener;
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.maumau_table_list, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		rootView.findViewById(R.id.maumau_open_table_button).setOnClickListener(this);
		tableAdapter = new TableListAdapter(getActivity(), R.layout.maumau_table_entry, client.games);
		((ListView) rootView.findViewById(R.id.maumau_table_list)).setAdapter(tableAdapter);
		rankingAdapter = new RankingAdapter(getActivity(), R.layout.maumau_ranking_entry, messageHandler.seatEntries[3],
				getString(R.string.game_normal), NORMAL_GAMES, false, this);
		((ListView) rootView.findViewById(R.id.maumau_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "MauMauGameFragment");
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		// logs on to the maumau service while it is offline, and asks for the ranking
		if (client.clientStatus == 2) {
			client.sendLogon2();
		}
		client.sendGetRanking(NORMAL_GAMES, true);
		onSidebarSelected();
		onUpdate();
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else {
			startActivity(new Intent(getActivity(), MauMauOpenTableActivity.class));
		}
	}

	@Override
	public final void onSidebarSelected() {
		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
	}

	/**
	 * This page lists the ranking, so a row leads to the player's statistic.
	 */
	@Override
	public boolean canRead() {
		return false;
	}

	// GameServiceClient.GameListener, called on the connection thread

	@Override
	public void onUpdate() {
		Activity activity = getActivity();
		if (activity != null && tableAdapter != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tableAdapter.notifyDataSetChanged();
					rankingAdapter.notifyDataSetChanged();
				}
			});
		}
	}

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
				new AlertDialog.Builder(activity).setMessage(knocker.title)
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
