/*
 * Drives the Skat page of the drawer. It reuses or creates the shared SkatManager in
 * DataManager.skatGame and makes itself its callback. It then binds three lists directly to the
 * manager's collections: the tables, the tournaments and the ranking list in slot RANKING_SLOT. On
 * each resume it checks the connection, logs on to the services and updates the sidebar badge. The
 * manager calls back through refresh, which posts notifyDataSetChanged to the UI thread, and
 * through onKnock. A table row opens one of three detail screens, chosen by the table's flags.
 */
package de.jaltavik.mobile.android.base.skat;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.skat.data.SkatPlayer;
import de.jaltavik.mobile.android.base.skat.data.TableInfo;

/**
 * Skat page of the drawer: the tables (with the automatic table), the tournaments, a button to
 * open a table, and the pub ranking. It creates the SKAT client (DataManager.skatGame), logs on
 * to it and is its callback.
 */
public class SkatTableListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		SkatManager.SkatCallback, RankingAdapter.AccountCheck {

	/** Server statistic type of the ranking shown here (pub games); SkatManager keeps it in slot 4. */
	private static final int RANKING_RULES = 0;
	private static final int RANKING_SLOT = 4;

	private final SkatManager manager;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private ArrayAdapter<TableInfo> tableAdapter;
	private TournamentEntryAdapter tournamentAdapter;
	private RankingAdapter rankingAdapter;

	/**
	 * This runs before onAttach, so no activity is known yet. The callback is set even when an
	 * existing manager is reused, so the newest fragment instance receives the calls.
	 */
	public SkatTableListFragment() {
		DataManager dm = DataManager.getInstance();
		if (dm.skatGame == null) {
			dm.skatGame = new SkatManager(this);
		}
		manager = dm.skatGame;
		manager.callback = this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host of any other type is rethrown as a ClassCastException naming the activity.
			// The later drawer calls depend on this cast.
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.skat_table_list, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		rootView.findViewById(R.id.skat_open_table_button).setOnClickListener(this);

		// ArrayAdapter keeps the given list itself, so entries the manager adds to or removes from
		// manager.tables show up after notifyDataSetChanged, with nothing copied.
		tableAdapter = new ArrayAdapter<TableInfo>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, manager.tables) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TableInfo table = getItem(position);
				// Empty seats are skipped and a separator goes only between names. For example,
				// seats {A, null, B} give "A, B", and a table with no one seated gets an empty
				// second line.
				String players = "";
				for (SkatPlayer player : table.seats) {
					if (player != null) {
						players += (players.length() > 0 ? ", " : "") + player.name;
					}
				}
				// The stake is shown only when it is above zero. A free table shows just its
				// title.
				String stake = table.stakeCents() > 0 ? " (" + table.stakeLabel() + ")" : "";
				((TextView) row.findViewById(android.R.id.text1)).setText(table.tableTitle() + stake);
				((TextView) row.findViewById(android.R.id.text2)).setText(players);
				return row;
			}
		};
		ListView tableList = (ListView) rootView.findViewById(R.id.skat_table_list);
		tableList.setAdapter(tableAdapter);
		tableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTable(tableAdapter.getItem(position));
			}
		});

		tournamentAdapter = new TournamentEntryAdapter(getActivity(), R.layout.skat_tournament_list_entry, manager.tournaments);
		((ListView) rootView.findViewById(R.id.skat_tournament_list)).setAdapter(tournamentAdapter);

		rankingAdapter = new RankingAdapter(getActivity(), R.layout.skat_ranking_entry, getString(R.string.KNEIPE), RANKING_RULES,
				manager.rankingLists[RANKING_SLOT], false, this);
		((ListView) rootView.findViewById(R.id.skat_ranking_list)).setAdapter(rankingAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "SkatTableListActivity");
		// A dropped connection logs out, and open invites lead to the payment screen. Either way
		// the logon calls below still run.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		// logs on to the SKAT and TURNIER services; both calls do nothing once logged on
		manager.sendLogon();
		manager.sendLoginInfo();
		onSidebarSelected();
		refresh();
		// drawerActivity is set in onAttach, so this guard only matters if resume comes without an
		// attached host.
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}
		super.onResume();
	}

	private void showTable(TableInfo table) {
		Intent intent;
		// The automatic flag is tested first, so a table flagged both automatic and tournament
		// opens the automatic screen. Only tournament and plain tables pass an id, under different
		// extra keys.
		if (table.automatic) {
			intent = new Intent(getActivity(), SkatDetailAutomaticTableActivity.class);
		} else if (table.tournament) {
			intent = new Intent(getActivity(), SkatDetailTournamentActivity.class);
			intent.putExtra("tournamentid", table.id);
		} else {
			intent = new Intent(getActivity(), SkatDetailTableActivity.class);
			intent.putExtra("tableid", table.id);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// Only two views use this listener, so anything other than the side menu button is the
		// open-table button.
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else {
			startActivity(new Intent(getActivity(), SkatOpenTableActivity.class));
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
	public boolean isOwnAccount() {
		return false;
	}

	@Override
	public void refresh() {
		Activity activity = getActivity();
		// All three adapters are created together in onCreateView. Checking tableAdapter alone
		// therefore covers callbacks that arrive before the view exists, or while the fragment has
		// no activity.
		if (activity != null && tableAdapter != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tableAdapter.notifyDataSetChanged();
					tournamentAdapter.notifyDataSetChanged();
					rankingAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Asks on the game screen when it is shown, else on this page; without either the knock is
	 * refused.
	 */
	@Override
	public void onKnock(final SkatPlayer player) {
		// The running game's screen is preferred, so the question appears where the user is
		// looking. This page's activity is the fallback.
		final Activity activity = manager.skatGame != null && manager.skatGame.activity != null ? manager.skatGame.activity : getActivity();
		if (activity == null) {
			// With no screen to ask on, the refusal is sent at once, so the knock never waits for
			// an answer.
			manager.respondToKnock(false);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.knocks_at_table, player.name))
						.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								manager.respondToKnock(true);
							}
						}).setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								manager.respondToKnock(false);
							}
						}).setCancelable(false).show();
			}
		});
	}
}
