package de.jaltavik.mobile.android.base.phoenix.backgammon;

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
import android.widget.Toast;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;

/**
 * Backgammon page of the drawer: the tables, tournaments and the automatic entry of the
 * backgammon service, a button to open a table, and the ranking. It creates the backgammon client
 * (DataManager.phoenixGameB) and is its listener.
 */
public class BackgammonTableListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		GameServiceClient.GameListener, RankingListAdapter.RankingListener {

	/**
	 * Table type of the normal games, also the ranking category shown here.
	 */
	private static final int NORMAL_GAMES = 1;

	private final GameServiceClient client;
	private final BackgammonRankingData rankingData;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private ArrayAdapter<Table> tableAdapter;
	private RankingListAdapter rankingAdapter;

	public BackgammonTableListFragment() {
		DataManager dm = DataManager.getInstance();
		if (dm.phoenixGameB == null) {
			dm.phoenixGameB = new GameServiceClient("backgammon", 7, this, new BackgammonRankingData(), "backgammon");
			new Thread(dm.phoenixGameB).start();
		}
		client = dm.phoenixGameB;
		client.listener = this;
		rankingData = (BackgammonRankingData) client.serviceListener;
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
		View rootView = inflater.inflate(R.layout.backgammon_table_list, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		rootView.findViewById(R.id.backgammon_open_table_button).setOnClickListener(this);

		tableAdapter = new ArrayAdapter<Table>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, client.games) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Table table = getItem(position);
				String players = "";
				if (table.players != null) {
					for (Table player : table.players) {
						players += (players.length() > 0 ? ", " : "") + player.title;
					}
				}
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

	@Override
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "BackgammonTableListActivity");
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		// logs on to the backgammon service while it is offline, and asks for the ranking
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

	private void showTable(Table table) {
		Intent intent;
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
		if (view == sideMenuButton) {
			drawerActivity.openDrawer();
		} else {
			startActivity(new Intent(getActivity(), BackgammonOpenTableActivity.class));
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
