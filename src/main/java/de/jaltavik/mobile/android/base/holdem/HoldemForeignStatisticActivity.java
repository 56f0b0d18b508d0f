/*
 * Shows another player's statistics for one ranking kind. The header comes from
 * HoldemForeignStatisticHeaderData passed in the intent, and the list is filled by a request sent
 * through the shared holdem request handler. The header texts arrive already formatted, so nothing
 * here recomputes them. Tapping the header opens ReadCardActivity for that player and hands the
 * player over through DataManager.selectedUser as well as the username extra.
 */
package de.jaltavik.mobile.android.base.holdem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

public class HoldemForeignStatisticActivity extends Activity
{
	private static final String logTag = HoldemForeignStatisticActivity.class.getName();
	
	private BorderedImageView headerImage;
	private TextView headerName;
	private TextView headerPoints;
	private TextView kindLabel;
	private ListView statisticList;
	private RelativeLayout headerBackground;
	
	private HoldemRequestHandler controller;
	private HoldemForeignStatisticHeaderData statisticData;
	
	HoldemEntryAdapter statisticAdapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.holdem_foreign_statistic);
		
		this.headerImage = (BorderedImageView) findViewById(R.id.holdem_foreign_statistic_header_image);
		this.headerName = (TextView) findViewById(R.id.holdem_foreign_statistic_header_name);
		this.headerPoints = (TextView) findViewById(R.id.holdem_foreign_statistic_header_points);
		this.kindLabel = (TextView) findViewById(R.id.holdem_foreign_statistic_kind);
		this.statisticList = (ListView) findViewById(R.id.holdem_foreign_statistic_list);
		this.headerBackground = (RelativeLayout) findViewById(R.id.holdem_foreign_statistic_header_bgrd);
		
		this.controller = DataManager.getInstance().holdemGame;
		// The header data is required: without this extra the activity finishes at once and no
		// view gets content, since every later step reads from it.
		this.statisticData = getIntent().getParcelableExtra("statistic_data");
		if (this.statisticData == null)
			finish();
		else
		{
			this.headerName.setText(this.statisticData.nameText);
			this.headerPoints.setText(this.statisticData.pointsText);
			kindLabel.setText(this.statisticData.kindName);
			
			// The user is looked up only once, here, and the click listener captures this same
			// reference, so a user added to DataManager after creation is not seen and the
			// listener builds a fresh one instead.
			final User user = DataManager.getInstance().getUserByName(this.statisticData.userName);
			if (user != null)
			{
				// Only known users get an image; for an unknown name the header image stays as the
				// layout defines it.
				user.setFirstImageInView(headerImage, null);
			}
			
			this.headerBackground.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent readCardIntent = new Intent(HoldemForeignStatisticActivity.this, ReadCardActivity.class);
					readCardIntent.putExtra("username", HoldemForeignStatisticActivity.this.statisticData.userName);
					if (user == null)
					{
						// An unknown name gets a new User with state 0 so that ReadCardActivity
						// still finds a selected user; here it is only placed in selectedUser and
						// not registered anywhere else.
						User newUser = new User(HoldemForeignStatisticActivity.this.statisticData.userName);
						newUser.setState(0);
						DataManager.getInstance().selectedUser = newUser;
					}
					else
						DataManager.getInstance().selectedUser = user;
					
					startActivity(readCardIntent);
				}
			});
			// Bound to the list the request below fills: the own statistics of this type for the
			// own name, else the shared currentStatistics. The adapter is set up before the request is sent.
			this.statisticAdapter = new HoldemEntryAdapter(this, R.layout.holdem_statisticlist_entry,
					this.statisticData.userName.equalsIgnoreCase(DataManager.getInstance().ownUsername) ? this.controller.userStatistics.get(this.statisticData.rankingType) : this.controller.currentStatistics);
			this.statisticList.setAdapter(this.statisticAdapter);
			
			// The last argument hands this activity to the handler; by this point the adapter is
			// already bound to the target list.
			this.controller.requestStatistics(this.statisticData.rankingType, this.statisticData.userName, false, this);
		}
	}
}
