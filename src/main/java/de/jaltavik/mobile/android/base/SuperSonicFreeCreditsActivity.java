/*
 * Shows the balance text and up to four purchasable entries, taken from the VIP or the normal list
 * depending on isInvisible(). A click either sends a credits use for the entry or opens the
 * password screen for entries that turn the user into an inhabitant. The screen joins
 * chatStateManager's lifecycleListeners in onCreate and leaves in onDestroy, so balance and entry
 * changes redraw it while it exists. The resumed flag, kept by onResume and onPause, limits
 * message toasts to the time the screen is in front.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class SuperSonicFreeCreditsActivity extends Activity implements EventDispatcher.LifecycleListener
{

	/**
	 * True only between onResume and onPause; onMessage reads it to drop toasts while the screen
	 * is hidden.
	 */
	private boolean					resumed	= false;

	/**
	 * Read once in onCreate; it picks the header text and the list that populateButtons reads,
	 * including later refreshes.
	 */
	private boolean					isInhabitant;

	/**
	 * Four fixed slots; populateButtons fills the first ones from the chosen list and hides the
	 * rest.
	 */
	private final int[]				selectButtonIds	= { R.id.supersonic_free_credits_selectButton0, R.id.supersonic_free_credits_selectButton1, R.id.supersonic_free_credits_selectButton2,
			R.id.supersonic_free_credits_selectButton3											};

	private Button					videoButton, appsButton;
	private ProgressBar				videoProgressBar, appsProgressBar;

	@Override
	public void onCreate(Bundle instance)
	{
		super.onCreate(instance);

		setContentView(R.layout.supersonic_free_credits);

		isInhabitant = DataManager.getInstance().isInvisible();

		videoButton = (Button) findViewById(R.id.supersonic_free_credits_videoButton);
		appsButton = (Button) findViewById(R.id.supersonic_free_credits_appsButton);
		videoProgressBar = (ProgressBar) findViewById(R.id.supersonic_free_credits_videoProgressBar);
		appsProgressBar = (ProgressBar) findViewById(R.id.supersonic_free_credits_appsProgressBar);
		// Both spinners start hidden; showOfferWall shows the apps spinner and resetButtons hides
		// both again.
		videoProgressBar.setVisibility(View.GONE);
		appsProgressBar.setVisibility(View.GONE);

		TextView header = (TextView) findViewById(R.id.supersonic_free_credits_header);
		header.setText(getString(isInhabitant ? R.string.supersonic_inhabitant_header : R.string.supersonic_guest_header));

		TextView balance = (TextView) findViewById(R.id.supersonic_free_credits_balance_header);
		balance.setText(DataManager.getInstance().lastStatusText);
		new StringBuilder("setting superSonicCreditText: (").append(DataManager.getInstance().lastStatusText).append(")");

		resetButtons();
		populateButtons();

		EventDispatcher chatStateManager = DataManager.getInstance().chatStateManager;
		// The contains check keeps the listener from being registered twice.
		if (!chatStateManager.lifecycleListeners.contains(this)) chatStateManager.lifecycleListeners.add(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning activity result restores both button labels and hides the spinners.
		resetButtons();
	}

	private void resetButtons()
	{
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(new Runnable()
		{
			@Override
			public final void run()
			{
				videoProgressBar.setVisibility(View.GONE);
				appsProgressBar.setVisibility(View.GONE);
				videoButton.setText(R.string.supersonic_show_videos);
				appsButton.setText(R.string.supersonic_load_apps);
			}
		});
	}

	private void populateButtons()
	{
		// With a null list no slot is touched. Otherwise, for example, 2 entries fill and show
		// slots 0 and 1 and hide slots 2 and 3.
		Vector<SuperSonicButtonEntry> buttons = isInhabitant ? DataManager.getInstance().vipAdvantages : DataManager.getInstance().normalAdvantages;

		if (buttons != null) for (int i = 0; i < selectButtonIds.length; i++)
		{
			Button select = (Button) findViewById(selectButtonIds[ i ]);

			if (i < buttons.size())
			{
				select.setText(buttons.elementAt(i).label);
				// The tag holds the entry itself; buttonClicked reads it back from the clicked
				// view.
				select.setTag(buttons.elementAt(i));
				select.setVisibility(View.VISIBLE);
			}
			else select.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart()
	{
		MainApplication application = (MainApplication) getApplication();
		application.trackScreen("SuperSonicFreeCreditsActivity");

		super.onStart();
	}

	@Override
	protected void onResume()
	{
		DataManager.getInstance().setCurrentActivity(this);

		// Logs out when the connection is gone; the backdrop is refreshed on every resume.
		if (ConnectionService.getConnection().isDisconnected()) DataManager.getInstance().logout();

		((LinearLayout) findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(this.getResources(), this));

		resumed = true;
		super.onResume();
	}

	@Override
	public void onPause()
	{
		resumed = false;
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		DataManager.getInstance().chatStateManager.lifecycleListeners.remove(this);
		super.onDestroy();
	}

	public void showVideo(View view)
	{
	}

	public void showOfferWall(View view)
	{
		// Empties the label and shows the spinner in its place; resetButtons restores both.
		appsButton.setText("");
		appsProgressBar.setVisibility(View.VISIBLE);

	}

	public void buttonClicked(View view)
	{
		SuperSonicButtonEntry entry = (SuperSonicButtonEntry) view.getTag();

		if (entry != null)
		{
			// The entry's price is compared with pendingNotifications: a price of 300 against 200
			// shows the not-enough-balance toast, while 300 against 300 goes ahead.
			if (entry.price > DataManager.getInstance().pendingNotifications)
				Toast.makeText(SuperSonicFreeCreditsActivity.this, getString(R.string.supersonic_not_enougth_balance), Toast.LENGTH_LONG).show();
			else
			{
				// Entries that make the user an inhabitant need a password first, so the entry is
				// passed on as "ButtonEntry" and this screen closes; any other entry is spent
				// directly.
				if (entry.becomesInhabitant)
				{
					Intent intent = new Intent(this, SuperSonicEnterPasswordAndBecomeInhabitantActivity.class);
					intent.putExtra("ButtonEntry", entry);
					startActivity(intent);
					finish();
				}
				else ConnectionService.getConnection().heartbeat.sendSuperSonicCreditsUse(entry);
			}
		}
	}

	@Override
	public final void onMessage(String message)
	{
		// Messages arriving while the screen is paused are dropped, not queued.
		if (resumed) Toast.makeText(SuperSonicFreeCreditsActivity.this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onBalanceChanged()
	{
		// Rereads lastStatusText, the same source onCreate uses for the balance.
		TextView balance = (TextView) findViewById(R.id.supersonic_free_credits_balance_header);
		balance.setText(DataManager.getInstance().lastStatusText);
	}

	@Override
	public final void onButtonEntriesChanged()
	{
		// Refills the slots from the list chosen by isInhabitant when the screen was created.
		populateButtons();
	}
}
