/*
 * Shows the hold'em tournament list and the prize ranking from the shared HoldemRequestHandler
 * kept in DataManager. The constructor reuses or creates that handler and makes this fragment its
 * callback. onCreateView wraps the handler's lists in adapters. onResume sends the requests and
 * may open a pending table. refresh, run after handler messages, redraws on the UI thread. The
 * tournament adapter reads handler.tournaments in place, so changes to it show only after
 * notifyDataSetChanged.
 */
package de.jaltavik.mobile.android.base.holdem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;
import de.jaltavik.mobile.android.base.holdem.game.HoldemTableActivity;
import de.jaltavik.mobile.android.base.holdem.model.TableSetting;
import de.jaltavik.mobile.android.base.holdem.model.TournamentData;

/**
 * Hold'em page of the drawer: the tournaments of the HOLDEM service and the ranking. It creates
 * the hold'em handler (DataManager.holdemGame), which calls refresh after every message.
 */
public class TournamentListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		HoldemRankingAdapter.WriteChecker {

	/**
	 * Ranking kind shown here; kind 1 is the prize ranking.
	 */
	private static final int RANKING_KIND = 1;

	/**
	 * This is the same object as DataManager.holdemGame, so its tournament and ranking lists
	 * outlive each instance of this fragment.
	 */
	private final HoldemRequestHandler handler;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private TextView topRankingView;
	private ArrayAdapter<TournamentData> tournamentAdapter;
	private HoldemRankingAdapter rankingAdapter;

	public TournamentListFragment() {
		DataManager dm = DataManager.getInstance();
		if (dm.holdemGame == null) {
			// The first fragment creates the handler. A pendingTournamentId of -1 means no table
			// is waiting to open, the same value onResume writes after reading it.
			dm.holdemGame = new HoldemRequestHandler(this);
			dm.holdemGame.pendingTournamentId = -1;
		}
		handler = dm.holdemGame;
		// A later fragment takes over as callback, so refresh reaches the current page instead of
		// an earlier instance.
		handler.callback = this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			// The failed cast is rethrown with a message naming the activity, because the page
			// needs the drawer for its menu button.
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.holdem_tournament_list, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		topRankingView = (TextView) rootView.findViewById(R.id.holdem_top_ranking);

		// The adapter is built on handler.tournaments itself. simple_list_item_2 gives a title
		// line and a second line for players and stake.
		tournamentAdapter = new ArrayAdapter<TournamentData>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
				handler.tournaments) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// For example, limit 9, count 4 and size 0 give "9 / 4", the player text, the
				// stake text and "---". A positive size is formatted through formatCreditsCr
				// instead.
				TournamentData tournament = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(tournament.title);
				((TextView) row.findViewById(android.R.id.text2)).setText(tournament.limit + " / " + tournament.count + " "
						+ getString(R.string.player) + ", " + getString(R.string.stake) + " : "
						+ (tournament.size > 0 ? DataManager.formatCreditsCr(tournament.size) : "---"));
				return row;
			}
		};
		ListView tournamentList = (ListView) rootView.findViewById(R.id.holdem_tournament_list);
		tournamentList.setAdapter(tournamentAdapter);
		tournamentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), HoldemTournamentDetailActivity.class);
				// The detail screen gets the tournament's index field, not the list position.
				intent.putExtra("tournamentId", tournamentAdapter.getItem(position).index);
				startActivity(intent);
			}
		});

		// The ranking adapter shows the handler's list for RANKING_KIND and gets this page as its
		// WriteChecker.
		rankingAdapter = new HoldemRankingAdapter(getActivity(), R.layout.holdem_ranking_entry, handler.rankings.get(RANKING_KIND),
				getString(R.string.game_price), RANKING_KIND, this);
		((ListView) rootView.findViewById(R.id.holdem_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "HoldemTournamentListActivity");
		// A lost connection logs out, and otherwise open invites lead to the payment screen. The
		// requests below run in either case.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		try {
			// asks the service for the tournament list and the ranking
			if (!handler.listening) {
				// sendRequest is called with code 100 only while the handler is not yet listening.
				handler.outBuffer.reset();
				handler.sendRequest(100);
			}
			// The buffer is reset again because the list request may have filled it. The code-180
			// request carries only the ranking kind and is sent on every resume.
			handler.outBuffer.reset();
			handler.outStream.writeInt(RANKING_KIND);
			handler.sendRequest(180);
		} catch (Exception e) {
		}
		// "to the game table" in the tournament detail leaves the tournament id here
		TournamentData pending = handler.findTournament(handler.pendingTournamentId);
		// The pending id is read once and reset to -1 at once, so a table can open on one resume
		// only, even when no game is found.
		handler.pendingTournamentId = -1;
		if (pending != null) {
			HoldemGameState game = handler.games.get(pending.position);
			// A table opens only when the handler already holds a game at the tournament's
			// position; that position is also passed as tablekey.
			if (game != null) {
				Intent intent = new Intent(getActivity(), HoldemTableActivity.class);
				intent.putExtra("tablekey", pending.position);
				startActivity(intent);
			}
		}
		onSidebarSelected();
		// Refreshing on resume too shows data the handler received while the page was away.
		refresh();
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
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
	public boolean canWrite() {
		return false;
	}

	/**
	 * Called by the handler after every message, on the connection thread.
	 */
	public final void refresh() {
		Activity activity = getActivity();
		// Before onCreateView, or while detached, there is nothing to redraw, so the call is
		// dropped; the next onResume refreshes again.
		if (activity != null && tournamentAdapter != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// the handler's top entry is the own line: with the place the ranking below gives that name
					TableSetting top = handler.topRanking.get(RANKING_KIND);
					String place = "";
					// The loop runs to the end and keeps the last match, so a name found at index
					// 2 gives "3. ". With no match, the place stays empty.
					for (int k = 0; top != null && k < handler.rankings.get(RANKING_KIND).size(); k++) {
						place = handler.rankings.get(RANKING_KIND).get(k).name.equals(top.name) ? (k + 1) + ". " : place;
					}
					// With no own entry, the line is blank; otherwise it shows the place, the name
					// and maxBet.
					topRankingView.setText(top != null ? place + top.name + "  " + top.maxBet : "");
					tournamentAdapter.notifyDataSetChanged();
					rankingAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
