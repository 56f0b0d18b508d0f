/*
 * Shows one tournament, found by the intent's tournamentId in the shared holdem request handler:
 * its stake, prize ranks and player list, plus the join, leave, watch and open-table actions. Each
 * request resets the handler's shared outBuffer, writes int fields to outStream and then calls
 * sendRequest with a request code. While resumed, the activity registers itself in the
 * tournament's detailActivity field and clears that field on pause. refreshViews rebuilds the
 * texts and button visibility from the tournament's current fields and can close the screen on a
 * state change.
 */
package de.jaltavik.mobile.android.base.holdem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.holdem.model.TournamentData;

public class HoldemTournamentDetailActivity extends Activity
{
	// log
	private final String logTag = HoldemTournamentDetailActivity.class.getName();
	
	private LinearLayout kindBackground;
	private TextView kindLabel;
	private TextView header;
	private TextView winsHeader;
	private ListView rankingList;
	private Button joinButton;
	private Button leaveButton;
	private Button watchButton;
	private Button gameTableButton;
	private Button backButton;
	
	private TournamentData tournament;
	private HoldemRequestHandler controller;
	/**
	 * Holds the state seen by the previous refreshViews call, starting at 0; it is used to notice
	 * a change from 1 to 2.
	 */
	private int previousState = 0;
	
	private HoldemPlayerAdapter rankingAdapter;
	
	/* ============================ Android LifeCycle ================================ */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.holdem_detail_tournament);
		
		// get references
		this.kindBackground = (LinearLayout) findViewById(R.id.holdem_detail_tournament_kind_bgrd);
		this.kindLabel = (TextView) findViewById(R.id.holdem_detail_tournament_kind_label);
		this.header = (TextView) findViewById(R.id.holdem_detail_tournament_header);
		this.winsHeader = (TextView) findViewById(R.id.holdem_detail_tournament_wins_header);
		this.rankingList = (ListView) findViewById(R.id.holdem_detail_tournament_listview);
		this.joinButton = (Button) findViewById(R.id.holdem_detail_tournament_button_join);
		this.leaveButton = (Button) findViewById(R.id.holdem_detail_tournament_button_leave);
		this.watchButton = (Button) findViewById(R.id.holdem_detail_tournament_button_watch);
		this.gameTableButton = (Button) findViewById(R.id.holdem_detail_tournament_button_to_game_table);
		this.backButton = (Button) findViewById(R.id.holdem_detail_tournament_button_back);
		
		// initialize
		int tournamentId = getIntent().getIntExtra("tournamentId", -1);
		this.controller = DataManager.getInstance().holdemGame;
		// A missing id (default -1) or an unknown tournament finishes the activity before any view
		// is filled.
		this.tournament = this.controller.findTournament(tournamentId);
		if (this.tournament == null)
			finish();
		else
		{
			// if no messages -> get them
			if (this.tournament.messages.size() == 0)
			{
				try
				{
					// The shared buffer is reset before writing so the request carries only this
					// tournament's index.
					this.controller.outBuffer.reset();
					this.controller.outStream.writeInt(this.tournament.index);
					this.controller.sendRequest(112);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// A positive size selects the red icon; zero or less selects the grey one.
			this.kindBackground.setBackgroundResource(this.tournament.size > 0 ? R.drawable.knobel_icon_tournamentred01
					: R.drawable.knobel_icon_tournamentgrey01);
			this.kindLabel.setText(this.tournament.title);
			
			this.rankingAdapter = new HoldemPlayerAdapter(this, R.layout.holdem_rankinglist_entry, this.tournament.entries);
			this.rankingList.setAdapter(this.rankingAdapter);
			
			refreshViews();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		DataManager.getInstance().setCurrentActivity(this);
		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else if (DataManager.getInstance().hasOpenInvites())
		{
			DataManager.getInstance().showPaymentActivity((Context) this);
		}
		else
		{
			// The activity registers only when the connection is up and no open invites redirect
			// elsewhere.
			this.tournament.detailActivity = this;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The field is cleared only if it still points to this instance, so a registration made
		// meanwhile by another detail screen is kept.
		if (this.tournament.detailActivity == this)
			this.tournament.detailActivity = null;
	}
	
	public final void refreshViews()
	{
		String playersCount = this.tournament.limit + " " + super.getString(R.string.player);
		// Example: limit 10 and count 4 give "10 / 4 " followed by the player string; with count 0
		// only "10 " and the player string are shown.
		String onlinePlayersCount = this.tournament.limit + " / " + this.tournament.count + " "
				+ super.getString(R.string.player);
		
		String stakeText = super.getString(R.string.stake) + " : "
				+ (this.tournament.size > 0 ? DataManager.getInstance().formatCreditsCr(this.tournament.size) : "---");
		this.header.setText(this.tournament.count > 0 ? (onlinePlayersCount + ", " + stakeText) : (playersCount + ", "
				+ stakeText));
		
		String ranksText = "";
		if (this.tournament.size > 0)
		{
			// Ranks {500, 200} yield "1.Pl " plus the formatted 500, a comma and a space, then
			// "2.Pl " plus the formatted 200; no separator follows the last rank.
			for (int i = 0; i < this.tournament.ranks.length; i++)
			{
				ranksText += (i + 1) + ".Pl " + DataManager.getInstance().formatCreditsCr(this.tournament.ranks[i]);
				if (i + 1 < this.tournament.ranks.length)
					ranksText += ", ";
			}
		}
		else
			ranksText = "---";
		
		this.winsHeader.setText(ranksText);
		
		this.rankingAdapter.notifyDataSetChanged();
		
		// Each button depends on the finished field and on isActive() or isFinished(): join needs
		// active and not finished, leave needs active and finished, watch needs isFinished()
		// without finished, and the table button needs isFinished() with finished.
		this.joinButton.setVisibility(!this.tournament.finished && this.tournament.isActive() ? View.VISIBLE : View.GONE);
		this.leaveButton.setVisibility(this.tournament.finished && this.tournament.isActive() ? View.VISIBLE : View.GONE);
		this.watchButton
				.setVisibility(this.tournament.isFinished() && !this.tournament.finished ? View.VISIBLE : View.GONE);
		this.gameTableButton
				.setVisibility(this.tournament.isFinished() && this.tournament.finished ? View.VISIBLE : View.GONE);
		
		// The screen closes when state moves from 1 to 2 between refreshes while finished is set;
		// previousState is updated afterwards so each refresh compares with the one before it.
		if (this.previousState == 1 && this.tournament.state == 2 && this.tournament.finished)
			finish();
		this.previousState = this.tournament.state;
	}
	
	public void join(View sender)
	{
		// loaded is checked here and set before sending, so repeated taps send the join request
		// only once while it stays true.
		if (this.tournament.isActive() && !this.tournament.finished && !this.tournament.loaded)
		{
			// With a positive stake and the own account not invisible, the advantages screen opens
			// instead of joining.
			if (this.tournament.size > 0 && !DataManager.getInstance().isInvisible())
				DataManager.getInstance().openAdvantages(R.string.Advantage_LiveHoldem, this);
			else
			{
				// Otherwise the request is sent only when unreadSystemCount is at least the
				// tournament size; with size 0, any non-negative count passes.
				if (DataManager.getInstance().unreadSystemCount >= this.tournament.size)
				{
					this.tournament.loaded = true;
					try
					{
						this.controller.outBuffer.reset();
						this.controller.outStream.writeInt(this.tournament.index);
						this.controller.sendRequest(120);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void leave(View sender)
	{
		if (this.tournament.isActive() && this.tournament.finished && !this.tournament.loaded)
		{
			this.tournament.loaded = true;
			try
			{
				this.controller.outBuffer.reset();
				this.controller.outStream.writeInt(this.tournament.index);
				this.controller.sendRequest(130);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void watch(View sender)
	{
		// The activity finishes before the request is written; the index and then the position are
		// sent, in that order.
		if (this.tournament.isFinished())
		{
			// open tournament table as spectator
			finish();
			try
			{
				this.controller.outBuffer.reset();
				this.controller.outStream.writeInt(this.tournament.index);
				this.controller.outStream.writeInt(this.tournament.position);
				this.controller.sendRequest(200);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void showGameTable(View sender)
	{
		// Only the pending id is stored on the shared handler before closing; nothing is sent from
		// here.
		this.controller.pendingTournamentId = this.tournament.index;
		finish();
	}
	
	public void hide(View sender)
	{
		finish();
	}
	
}
