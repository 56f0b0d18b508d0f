/*
 * Shows another player's statistics for one rule set. The header comes from a
 * SkatForeignStatisticHeaderData extra, and the list is backed by the manager's foreignStatistics
 * through SkatStatisticAdapter. onCreate then registers itself as the manager's
 * foreignStatisticView and sends request 121 for that player and rule set.
 */
package de.jaltavik.mobile.android.base.skat;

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
import de.jaltavik.mobile.android.base.skat.data.SkatForeignStatisticHeaderData;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

public class SkatForeignStatisticActivity extends Activity
{
	@SuppressWarnings("hiding")
	private final static String TAG = SkatForeignStatisticActivity.class.getName();
	SkatManager controller;
	SkatForeignStatisticHeaderData statisticData;
	private BorderedImageView headerImage;
	TextView subHeader1;
	TextView subHeader2;
	SkatStatisticAdapter adapter;
	private TextView headerName;
	private TextView headerPoints;
	private TextView kindText;
	private ListView statisticList;
	private RelativeLayout headerBackground;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skat_foreign_statistic);
		headerImage = (BorderedImageView) findViewById(R.id.skat_foreign_statistic_header_image);
		headerName = (TextView) findViewById(R.id.skat_foreign_statistic_header_name);
		headerPoints = (TextView) findViewById(R.id.skat_foreign_statistic_header_points);
		kindText = (TextView) findViewById(R.id.skat_foreign_statistic_kind);
		subHeader1 = (TextView) findViewById(R.id.skat_foreign_statistic_sub_header1);
		subHeader2 = (TextView) findViewById(R.id.skat_foreign_statistic_sub_header2);
		statisticList = (ListView) findViewById(R.id.skat_foreign_statistic_list);
		headerBackground = (RelativeLayout) findViewById(R.id.skat_foreign_statistic_header_bgrd);
		controller = DataManager.getInstance().skatGame;
		// Without the extra the screen finishes and returns, so no request is sent.
		statisticData = getIntent().getParcelableExtra("statistic_data");
		if (statisticData == null)
		{
			finish();
			return;
		}
		else
		{
			headerName.setText(statisticData.name);
			headerPoints.setText(statisticData.points);

			kindText.setText(statisticData.kind);
			// The header image is set only when a User with that name is known.
			final User user = DataManager.getInstance().getUserByName(statisticData.playerName);
			if (user != null)
			{
				user.setFirstImageInView(headerImage, null);
			}
			// Clicking the header opens the player's card; an unknown player gets a new User with
			// state 0 stored as selectedUser.
			headerBackground.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(SkatForeignStatisticActivity.this, ReadCardActivity.class);
					i.putExtra("username", statisticData.playerName);
					if (user == null)
					{
						User user = new User(statisticData.playerName);
						user.setState(0);
						DataManager.getInstance().selectedUser = user;
					}
					else
					{
						DataManager.getInstance().selectedUser = user;
					}
					startActivity(i);
				}
			});
			// The adapter is handed controller.foreignStatistics together with the rule set and
			// the player name.
			adapter = new SkatStatisticAdapter(this, R.layout.skat_statistic_list_entry, controller.foreignStatistics,
				statisticData.rules, statisticData.playerName);
			statisticList.setAdapter(adapter);
		}
		SkatManager manager = controller;
		String playerName = statisticData.playerName;
		int rules = statisticData.rules;
		try
		{
			new StringBuilder("sendGetForeignStatistic: playerName(").append(playerName).append("), rules(").append(rules)
				.append(")");
			// The view is registered on the manager before the request goes out.
			manager.foreignStatisticView = this;
			manager.outBuffer.reset();
			// Payload order: the fixed string "EDEN", the player name, then the rule number.
			manager.outStream.writeUTF("EDEN");
			manager.outStream.writeUTF(playerName);
			// the server counts rules starting at 1
			manager.outStream.writeInt(rules + 1);
			// The second argument is 0 here, where the table screen passes a table id.
			SkatManager.sendSkatRequest(121, 0, manager.outBuffer);
		}
		catch (Exception e)
		{
			new StringBuilder("sendGetForeignStatistic: playerName(").append(playerName).append("), rules(").append(rules)
				.append(")");
		}
	}
}
