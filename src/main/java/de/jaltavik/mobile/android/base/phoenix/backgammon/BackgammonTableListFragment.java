/*
 * Lists the backgammon client's tables and the ranking of category NORMAL_GAMES in two ListViews,
 * and turns clicks into the automatic, tournament, table or open-table screen. The constructor
 * creates and starts a GameServiceClient on its own thread only while DataManager has none;
 * otherwise it reuses the stored client and takes over its listener slot. The client's
 * BackgammonRankingData owns the rankings vector that backs the ranking adapter. The connection
 * thread fills games and rankings and then calls onUpdate, which posts notifyDataSetChanged for
 * both adapters to the UI thread.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.GameTableListFragment;
import de.jaltavik.mobile.android.base.phoenix.Table;

/**
 * Backgammon page of the drawer: the tables, tournaments and the automatic entry of the
 * backgammon service, a button to open a table, and the ranking. It creates the backgammon client
 * (DataManager.phoenixGameB) and is its listener.
 */
public class BackgammonTableListFragment extends GameTableListFragment implements RankingListAdapter.RankingListener {

	/**
	 * Table type of the normal games, also the ranking category shown here.
	 */
	private static final int NORMAL_GAMES = 1;

	private final BackgammonRankingData rankingData;
	private ArrayAdapter<Table> tableAdapter;
	private RankingListAdapter rankingAdapter;

	public BackgammonTableListFragment() {
		super("BackgammonTableListActivity", NORMAL_GAMES);
		DataManager dm = DataManager.getInstance();
		// A recreated fragment finds the client already stored and reuses the running connection
		// rather than starting a second thread.
		if (dm.phoenixGameB == null) {
			dm.phoenixGameB = new GameServiceClient("backgammon", 7, this, new BackgammonRankingData(), "backgammon");
			new Thread(dm.phoenixGameB).start();
		}
		client = dm.phoenixGameB;
		// Each new instance replaces the listener, so onUpdate reaches the most recently
		// constructed fragment.
		client.listener = this;
		// The cast relies on the client having been built with a BackgammonRankingData, as the
		// branch above does.
		rankingData = (BackgammonRankingData) client.serviceListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflate(inflater, container, R.layout.backgammon_table_list);
		rootView.findViewById(R.id.backgammon_open_table_button).setOnClickListener(this);

		// Backed by client.games; rows show the connection thread's changes once onUpdate calls
		// notifyDataSetChanged.
		tableAdapter = new ArrayAdapter<Table>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, client.games) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Table table = getItem(position);
				// Joins the player titles with commas, e.g. players A and B give "A, B". A table
				// with a null players array shows an empty second line.
				String players = "";
				if (table.players != null) {
					for (Table player : table.players) {
						players += (players.length() > 0 ? ", " : "") + player.title;
					}
				}
				// The automatic entry gets a fixed header, a scored table its own title and any
				// other table its description. A null title falls back to the normal-game text.
				String title = table == client.ownEntry ? getString(R.string.automatic_game_table_header)
						: (table.isScored ? table.title : table.getDescription(false));
				((TextView) row.findViewById(android.R.id.text1)).setText(title != null ? title : getString(R.string.game_normal));
				((TextView) row.findViewById(android.R.id.text2)).setText(players);
				return row;
			}
		};
		ListView tableList = (ListView) rootView.findViewById(R.id.backgammon_table_list);
		tableList.setAdapter(tableAdapter);
		tableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTable(tableAdapter.getItem(position));
			}
		});

		rankingAdapter = new RankingListAdapter(getActivity(), R.layout.backgammon_ranking_entry, rankingData.rankings,
				getString(R.string.game_normal), NORMAL_GAMES, false, this);
		((ListView) rootView.findViewById(R.id.backgammon_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	private void showTable(Table table) {
		Intent intent;
		// Same three-way split as the row title. Only a plain table needs its tableId as an extra.
		if (table == client.ownEntry) {
			intent = new Intent(getActivity(), BackgammonDetailAutomaticTableActivity.class);
		} else if (table.isScored) {
			intent = new Intent(getActivity(), BackgammonDetailTournamentActivity.class);
		} else {
			intent = new Intent(getActivity(), BackgammonDetailTableActivity.class);
			intent.putExtra("tableid", table.tableId);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// Any view other than the side menu button is taken as the open-table button, the only
		// other view this class registers.
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else {
			startActivity(new Intent(getActivity(), BackgammonOpenTableActivity.class));
		}
	}

	/**
	 * This page lists the ranking, so a row leads to the player's statistic.
	 */
	@Override
	public boolean canReadCard() {
		return false;
	}

	// GameServiceClient.GameListener, called on the connection thread

	@Override
	public void onUpdate() {
		Activity activity = getActivity();
		// getActivity is null while detached and tableAdapter is null until onCreateView. Updates
		// arriving from the connection thread before the list exists are therefore dropped.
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
