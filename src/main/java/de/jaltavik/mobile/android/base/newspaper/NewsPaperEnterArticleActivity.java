/*
 * Lets the user write an article for one rubric, sends it to the server and posts a local copy to
 * the dispatcher before closing. onCreate reads the rubric index from the intent and looks up that
 * rubric to show its price and the free article count. It then shows either the editor and send
 * button or a become-inhabitant button, depending on DataManager.isInvisible(). createArticle
 * repeats that check, so the send path and the visible controls agree.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class NewsPaperEnterArticleActivity extends Activity {

	private static final String TAG = NewsPaperEnterArticleActivity.class.getName();

	private EditText messageInput;
	private int rubricId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_paper_create_article);

		// gather caller
        Intent intent;
        try {
	        intent = getIntent();
	        final String rubricIdString = intent.getStringExtra("rubric");
	        // This is the zero-based index sent by the list screen, and it is also used as an
	        // element index into DataManager.newspapers.
	        rubricId = Integer.parseInt(rubricIdString);
        } catch (final Exception e) {
        	finish();
        }
        
        final TextView chatiquetteLabel = (TextView)findViewById(R.id.create_newspaper_chatiquette);
        chatiquetteLabel.setText(R.string.news_paper_chatiquette);
        final NewspaperEntry rubric = DataManager.getInstance().newspapers.elementAt(rubricId);
        // For priced rubrics, the cost and the current freeArticleCount are shown above the etiquette
        // text.
        if (rubric.price > 0) {
        	// The price, formatted by DataManager.formatCredits, and the free article count come
        	// first, followed by the etiquette text on a new line.
        	chatiquetteLabel.setText( getString(R.string.news_paper_amount_description, DataManager.formatCredits(rubric.price), "" + DataManager.getInstance().freeArticleCount) + "\n" + getString(R.string.news_paper_chatiquette) );	
        }
       
        final TextView header = (TextView)findViewById(R.id.create_newspaper_header);
        // Header, editor and send button show when isInvisible() is true, and the inhabitant
        // button shows only when it is false.
        header.setVisibility(DataManager.getInstance().isInvisible()?View.VISIBLE:View.INVISIBLE);

        messageInput = (EditText)findViewById(R.id.create_newspaper_edit);
        messageInput.setVisibility(DataManager.getInstance().isInvisible()?View.VISIBLE:View.GONE);

        final Button buttonSend = (Button)findViewById(R.id.create_newspaper_sendButton);
        buttonSend.setVisibility(DataManager.getInstance().isInvisible()?View.VISIBLE:View.GONE);
        
        final Button buttonBecomeInhabitant = (Button)findViewById(R.id.create_newspaper_inhabitantButton);
        buttonBecomeInhabitant.setVisibility(DataManager.getInstance().isInvisible()?View.GONE:View.VISIBLE);
	}

	@Override
	protected void onResume() {
		
		// TODO - Prüfen ob wir doch nicht ständig die Verbindung ausserhalb der DataManager Klasse zu testen ????
        DataManager.getInstance().setCurrentActivity(this);

        if (ConnectionService.getConnection().isDisconnected()) {
        	DataManager.getInstance().logout();
        }
		else
		{
			if (DataManager.getInstance().hasOpenInvites()){
				DataManager.getInstance().showPaymentActivity(this);
			}
		}
		// set background
		final LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		// Unlike the list screen, the backdrop is set in every branch, even after logout or after
		// the payment screen was started.
		Drawable btg = DataManager.getInstance().getBackdropDrawable(getResources(), this);
		layout.setBackgroundDrawable(btg);
		super.onResume();
	}

	@Override
	public void onStart(){
		((MainApplication)getApplication()).trackScreen("NewsPaperEnterArticle");
		super.onStart();
	}

	public void createArticle(View v){
		if (DataManager.getInstance().isInvisible()){
			final String text = messageInput.getText().toString().trim();
			// Blank or whitespace-only text is ignored and the screen stays open.
			if (text.length() > 0) {
				ConnectionService.getConnection().heartbeat.createNewsPaperArticle(rubricId, text);				
				final NewsArticle message = new NewsArticle();
				// Id -1 is the value that NewsPaperArticleListActivity.onNewArticle puts at the
				// top of its list instead of treating it as a paged reply.
				message.articleId = -1;
				message.rubricId = rubricId;
				message.text = text;
				message.sender = DataManager.getInstance().ownUsername;
				
				final int currentHour   = DataManager.getInstance().currentHour;
				final int currentMinute = DataManager.getInstance().currentMinute;
				final int currentMonth  = DataManager.getInstance().currentMonth;
				final int currentDay    = DataManager.getInstance().currentDay;
				final int currentYear   = DataManager.getInstance().currentYear;

				// Built from DataManager's clock fields as hour:minute, two spaces, then
				// month.day.year. Minute and day get a leading zero below 10 and month does not:
				// hour 9, minute 5 and day 7 give 9:05 and .07.
				message.created = "" + currentHour + (currentMinute < 10 ? ":0" : ":") + currentMinute + "  " + currentMonth + (currentDay<10 ? ".0" : ".") + currentDay + "." + currentYear;
				final EventDispatcher eventDispatcher = DataManager.getInstance().stateManager;
				eventDispatcher.notifyNewspaperChanged(message);
				// close keypad
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
				// The keypad is hidden before finish, while the input's window token still belongs
				// to a live window.
				finish();
			}
		} else {
			// Without invisible status, the send path leads to the same screen as the inhabitant
			// button.
			becomeInhabitant(null);
		}
	}

	// Advantage
	public void becomeInhabitant(View v){
		final Intent intent = new Intent(this, BecomeInhabitantFragmentActivity.class);
		startActivity(intent);
	}
}
