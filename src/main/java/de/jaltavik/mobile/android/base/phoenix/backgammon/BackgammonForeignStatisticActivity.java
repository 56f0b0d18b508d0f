package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

/**
 * Zeigt die statistiken von backgammon fuer einen fremden benutzer an (bezogen auf eine kategorie)
 * Erlaubt das ansehen der vita
 */
public class BackgammonForeignStatisticActivity extends Activity implements GameServiceClient.StatisticCallback {
	private static final String className = BackgammonForeignStatisticActivity.class.getName();

	/**
	 * Bild des Benutzers
	 */
	private BorderedImageView nameImage;

	/**
	 * Anzeige fuer das uebergebene name feld
	 */
	private TextView nameView;

	/**
	 * Anzeige der Punkte im Kopfbereich
	 */
	private TextView pointsView;

	/**
	 * Name der statistik/kategorie anzeige
	 */
	private TextView kindView;

	/**
	 * Anzahl der Spiele
	 */
	private TextView gamesView;

	/**
	 * Gewonnene spiele
	 */
	private TextView winsView;

	/**
	 * anzahl verloren
	 */
	private TextView loseView;

	/**
	 * Anzeige der Punkte aus der Statistik
	 */
	private TextView neededStandardView;

	/**
	 * Liste der Statistik-Eintraege
	 */
	private ListView entryList;

	/**
	 * Hintergrund des Kopfbereichs, fuehrt bei Klick zur Vita
	 */
	private RelativeLayout headerLayout;

	/**
	 * Bild hinter dem Elo zahl/Bild
	 */
	private ImageView eloImage;

	private StatisticListAdapter entryAdapter;

	/**
	 * Referenz auf den Spiel-Client
	 */
	private GameServiceClient manager;

	/**
	 * Komplette Statistik die hier die Daten haelt (auserhalb der activity)
	 */
	private BackgammonRankingData statistics;

	private BackgammonForeignStatisticHeaderData headerData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgammon_foreign_statistic);

		nameImage = (BorderedImageView) findViewById(R.id.backgammon_foreign_statistic_header_image);
		nameView = (TextView) findViewById(R.id.backgammon_foreign_statistic_header_name);
		pointsView = (TextView) findViewById(R.id.backgammon_foreign_statistic_header_points);
		kindView = (TextView) findViewById(R.id.backgammon_foreign_statistic_kind);
		gamesView = (TextView) findViewById(R.id.backgammon_foreign_statistic_games);
		winsView = (TextView) findViewById(R.id.backgammon_foreign_statistic_wins);
		loseView = (TextView) findViewById(R.id.backgammon_foreign_statistic_loose);
		neededStandardView = (TextView) findViewById(R.id.backgammon_foreign_statistic_points);

		entryList = (ListView) findViewById(R.id.backgammon_foreign_statistic_list);
		headerLayout = (RelativeLayout) findViewById(R.id.backgammon_foreign_statistic_header_bgrd);
		eloImage = (ImageView) findViewById(R.id.backgammon_foreign_statistic_elo_image);

		manager = DataManager.getInstance().phoenixGameB;

		// Referenz auf die Statistik-Daten
		this.statistics = (BackgammonRankingData) manager.serviceListener;

		// zu zeigenden statistikwerte feststellen
		headerData = (BackgammonForeignStatisticHeaderData) getIntent().getParcelableExtra("statistic_data");
		// Without header data there is nothing to show, so the activity finishes before any view
		// is filled.
		if (headerData == null) {
			finish();
			return;
		}

		nameView.setText(headerData.nameText);
		eloImage.setBackgroundResource(headerData.eloImageRes);
		pointsView.setText(headerData.eloText);

		kindView.setText(headerData.kind);

		// The user may be unknown locally; then no image is set and the header click builds a new
		// user.
		final User user = DataManager.getInstance().getUserByName(headerData.userName);
		if (user != null) {
			user.setFirstImageInView(nameImage, null);
		}

		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// gehe zur vita
				Intent intent = new Intent(
						BackgammonForeignStatisticActivity.this,
						ReadCardActivity.class);
				intent.putExtra("username", headerData.userName);
				// A new user with state 0 stands in for an unknown name so ReadCardActivity always
				// finds a selectedUser.
				if (user == null) {
					// Benutzer nicht bekannt, neues Objekt anlegen
					User passUser = new User(headerData.userName);
					passUser.setState(0);
					DataManager.getInstance().selectedUser = passUser;
				} else {
					DataManager.getInstance().selectedUser = user;
				}
				startActivity(intent);
			}
		});

		// The adapter holds statistics.entries itself, so new data appears only after
		// notifyDataSetChanged.
		entryAdapter = new StatisticListAdapter(this,
				R.layout.backgammon_statistic_list_entry,
				statistics.entries);
		entryList.setAdapter(entryAdapter);

		// Statistik fuer Kategorie und Benutzer nachladen
		manager.sendGetStatistic(headerData.category, headerData.userName, this);
	}

	//  ================================== handling


	@Override
	public final void onStatisticReceived() {
		// Runs after the client has filled statistics; the header counts and the list are
		// refreshed together.
		this.entryAdapter.notifyDataSetChanged();

		PlayerStatistics info = statistics.playerStatistics;

		this.gamesView.setText(DataManager.getInstance().getContext().getString(R.string.games) + " " + info.games);
		this.winsView.setText(DataManager.getInstance().getContext().getString(R.string.won) + " " + info.wins);
		this.loseView.setText(DataManager.getInstance().getContext().getString(R.string.loose) + " " + info.losses);
		this.neededStandardView.setText(DataManager.getInstance().getContext().getString(R.string.points) + " " + info.points);
	}
}
