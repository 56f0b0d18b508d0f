/*
 * Shows the lobby lists of the shared CANASTA client. The constructor stores the client in
 * DataManager.canastaGame, so later fragment instances reuse the same client. The three adapters
 * wrap client.tables, client.tournaments and client.rankings directly, and onClientEvent redraws
 * all of them after the client changes those lists. onResume logs on, asks for the ranking and
 * registers as listener; onPause unregisters, so events that arrive while paused reach no adapter.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.data.Table;
import de.jaltavik.mobile.android.base.canasta.data.TablePlayer;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Canasta page of the drawer: the tables, the tournaments, a button to open a table (or be seated
 * automatically) and the ranking. It creates the CANASTA client (DataManager.canastaGame) and logs
 * on to it.
 */
public class CanastaTableListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		CanastaClient.ClientListener, RankingAdapter.CardReadCheck {

	/** Game type of the ranking shown here. */
	private static final int RANKING_GAME_TYPE = 1;

	private final CanastaClient client;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private ArrayAdapter<Table> tableAdapter;
	private CanastaTournamentAdapter tournamentAdapter;
	private RankingAdapter rankingAdapter;

	/**
	 * Only the first instance creates the client; each later one picks up the stored client.
	 */
	public CanastaTableListFragment() {
		DataManager dm = DataManager.getInstance();
		if (dm.canastaGame == null) {
			dm.canastaGame = new CanastaClient();
		}
		client = dm.canastaGame;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity that breaks this requirement.
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.canasta_table_list, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		rootView.findViewById(R.id.canasta_open_table_button).setOnClickListener(this);

		// The adapter is backed by the client's own list, so notifyDataSetChanged shows its
		// current content. For a table "A" with 2 of 4 seats taken, text1 reads "A (2/4)" and
		// text2 lists the names.
		tableAdapter = new ArrayAdapter<Table>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, client.tables) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Table table = getItem(position);
				String players = "";
				for (TablePlayer player : table.players) {
					// A separator is added only once a name is already in the string.
					players += (players.length() > 0 ? ", " : "") + player.name;
				}
				((TextView) row.findViewById(android.R.id.text1)).setText(table.name + " (" + table.players.size() + "/" + table.maxPlayers + ")");
				((TextView) row.findViewById(android.R.id.text2)).setText(players);
				return row;
			}
		};
		((ListView) rootView.findViewById(R.id.canasta_table_list)).setAdapter(tableAdapter);

		tournamentAdapter = new CanastaTournamentAdapter(getActivity(), R.layout.canasta_tournamentlist_entry, false, client.tournaments);
		((ListView) rootView.findViewById(R.id.canasta_tournament_list)).setAdapter(tournamentAdapter);

		rankingAdapter = new RankingAdapter(getActivity(), R.layout.canasta_ranking_entry, getString(R.string.sidebar_canasta), RANKING_GAME_TYPE,
				client.rankings, false, this);
		((ListView) rootView.findViewById(R.id.canasta_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "CanastaTableListActivity");
		// A dropped connection logs out; otherwise open invites lead to the payment screen. Logon
		// and the ranking request are sent in both cases.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		client.sendLogon();
		client.requestRanking(RANKING_GAME_TYPE);
		client.addClientListener(this);
		onSidebarSelected();
		// Redraws with the current lists, because events that came while paused were missed.
		onClientEvent(0);
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		client.removeClientListener(this);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Only the side menu button and the open-table button register this listener, so any other
		// view means opening a table.
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else {
			startActivity(new Intent(getActivity(), CanastaOpenTableActivity.class));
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
	public boolean canReadCard() {
		return false;
	}

	@Override
	public final void onClientEvent(int eventId) {
		// The adapters exist only after onCreateView, and all three are created together, so
		// testing one covers all.
		if (tableAdapter != null) {
			tableAdapter.notifyDataSetChanged();
			tournamentAdapter.notifyDataSetChanged();
			rankingAdapter.notifyDataSetChanged();
		}
	}
}
