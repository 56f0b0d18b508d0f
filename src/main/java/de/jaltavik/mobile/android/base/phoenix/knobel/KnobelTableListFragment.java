package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.GameTableListFragment;

/**
 * Knobel page of the drawer: the jackpots, buttons to open a table or join the automatic table,
 * and the ranking of the free games. It creates the knobel client (DataManager.phoenixGameA) and
 * is its listener.
 */
public class KnobelTableListFragment extends GameTableListFragment implements RankingAdapter.OwnStatisticCheck {

	/**
	 * Ranking type of the free games; KnobelServerMessageHandler keeps it at index 2
	 * (rankingTypes).
	 */
	private static final int FREE_GAMES = 1;

	private final KnobelServerMessageHandler messageHandler;
	private Button openTableButton;
	private TextView jackpotView;
	private RankingAdapter rankingAdapter;

	public KnobelTableListFragment() {
		super("KnobelTableListActivity", FREE_GAMES);
		DataManager dm = DataManager.getInstance();
		if (dm.phoenixGameA == null) {
			dm.phoenixGameA = new GameServiceClient("knobel", 4, this, new KnobelServerMessageHandler(), "knobel");
			new Thread(dm.phoenixGameA).start();
		}
		client = dm.phoenixGameA;
		client.listener = this;
		messageHandler = (KnobelServerMessageHandler) client.serviceListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflate(inflater, container, R.layout.knobel_table_list);
		openTableButton = (Button) rootView.findViewById(R.id.knobel_open_table_button);
		openTableButton.setOnClickListener(this);
		rootView.findViewById(R.id.knobel_automatic_table_button).setOnClickListener(this);
		jackpotView = (TextView) rootView.findViewById(R.id.knobel_jackpot);
		rankingAdapter = new RankingAdapter(getActivity(), R.layout.knobel_ranking_entry, messageHandler.ownRankingLists[2],
				getString(R.string.game_normal), FREE_GAMES, false, this);
		((ListView) rootView.findViewById(R.id.knobel_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else if (view == openTableButton) {
			startActivity(new Intent(getActivity(), KnobelOpenTableActivity.class));
		} else {
			startActivity(new Intent(getActivity(), KnobelDetailAutomaticTableActivity.class));
		}
	}

	/**
	 * This page lists the ranking, so a row leads to the player's statistic.
	 */
	@Override
	public boolean isOwnStatistic() {
		return false;
	}

	// GameServiceClient.GameListener, called on the connection thread

	@Override
	public void onUpdate() {
		Activity activity = getActivity();
		if (activity != null && rankingAdapter != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					jackpotView.setText(getString(R.string.jackpot) + " " + DataManager.getInstance().formatCredits(client.knobelJackpots[0])
							+ " / " + DataManager.getInstance().formatCredits(client.knobelJackpots[1]));
					rankingAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
