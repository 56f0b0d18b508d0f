package de.jaltavik.mobile.android.base.phoenix.knobel;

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
import android.widget.Button;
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
 * Knobel page of the drawer: the jackpots, buttons to open a table or join the automatic table,
 * and the ranking of the free games. It creates the knobel client (DataManager.phoenixGameA) and
 * is its listener.
 */
public class KnobelTableListFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage,
		GameServiceClient.GameListener, RankingAdapter.OwnStatisticCheck {

	/**
	 * Ranking type of the free games; KnobelServerMessageHandler keeps it at index 2
	 * (rankingTypes).
	 */
	private static final int FREE_GAMES = 1;

	private final GameServiceClient client;
	private final KnobelServerMessageHandler messageHandler;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	private Button openTableButton;
	private TextView jackpotView;
	private RankingAdapter rankingAdapter;

	public KnobelTableListFragment() {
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
		View rootView = inflater.inflate(R.layout.knobel_table_list, container, false);
		sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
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
	public void onResume() {
		DataManager.getInstance().setCurrentActivity(getActivity(), "KnobelTableListActivity");
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) getActivity());
		}
		// logs on to the knobel service while it is offline, and asks for the ranking
		if (client.clientStatus == 2) {
			client.sendLogon2();
		}
		client.sendGetRanking(FREE_GAMES, true);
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
		} else if (view == openTableButton) {
			startActivity(new Intent(getActivity(), KnobelOpenTableActivity.class));
		} else {
			startActivity(new Intent(getActivity(), KnobelDetailAutomaticTableActivity.class));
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
