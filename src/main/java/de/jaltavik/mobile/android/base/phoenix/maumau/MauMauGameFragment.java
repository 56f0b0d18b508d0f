package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.GameTableListFragment;

/**
 * MauMau page of the drawer: the tables and the automatic entry of the maumau service, a button
 * to open a table, and the ranking of the free two-player tables. It creates the maumau client
 * (DataManager.phoenixGameC) and is its listener.
 */
public class MauMauGameFragment extends GameTableListFragment implements RankingAdapter.ReadAccess {

	/**
	 * Table type of the free two-player tables, whose ranking is shown; MauMauMessageHandler keeps
	 * it at index 3 (SEAT_ORDER).
	 */
	private static final int NORMAL_GAMES = 1;

	private final MauMauMessageHandler messageHandler;
	private TableListAdapter tableAdapter;
	private RankingAdapter rankingAdapter;

	public MauMauGameFragment() {
		super("MauMauGameFragment", NORMAL_GAMES);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflate(inflater, container, R.layout.maumau_table_list);
		rootView.findViewById(R.id.maumau_open_table_button).setOnClickListener(this);
		tableAdapter = new TableListAdapter(getActivity(), R.layout.maumau_table_entry, client.games);
		((ListView) rootView.findViewById(R.id.maumau_table_list)).setAdapter(tableAdapter);
		rankingAdapter = new RankingAdapter(getActivity(), R.layout.maumau_ranking_entry, messageHandler.seatEntries[3],
				getString(R.string.game_normal), NORMAL_GAMES, false, this);
		((ListView) rootView.findViewById(R.id.maumau_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else {
			startActivity(new Intent(getActivity(), MauMauOpenTableActivity.class));
		}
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
}
