/*
 * Shows the articles of one rubric, loading them from the server page by page and adding articles
 * that arrive through the EventDispatcher newspaper listener. onCreate reads the rubric index from
 * the intent, registers with the dispatcher and asks for the newest articles. onNewArticle then
 * appends each reply and keeps requesting older ones until a page of twenty is filled, while
 * onNearEnd, driven by the adapter's getView, starts the next page as the user scrolls. The
 * articles vector is shared with the adapter, so every change to it is followed by
 * notifyDataSetChanged, and onDestroy removes the listener added in onCreate.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class NewsPaperArticleListActivity extends ListActivity implements EventDispatcher.NewspaperListener, NewsPaperArticleAdapter.ArticleListCallback {

	private static final String TAG = NewsPaperArticleListActivity.class.getName();

	/**
	 * Backing store the adapter reads directly. Server replies are appended, and articles with id
	 * -1 go to the front.
	 */
	private final Vector<NewsArticle> articles = new Vector<NewsArticle>();
	
	private NewsPaperArticleAdapter adapter;
	private int rubricId;
	/**
	 * Smallest non-negative article id already requested. It starts at 1000000000 so any smaller
	 * id passes the first check.
	 */
	private int lastArticleId = 1000000000;
	private final int pageSize = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_paper_article_list);
	
		// gather caller
        Intent intent;
        try {
	        intent = getIntent();
	        final String rubricIdString = intent.getStringExtra("rubric");
	        // The extra is the zero-based rubric index as a string, and a missing or non-numeric
	        // value ends the activity.
	        rubricId = Integer.parseInt(rubricIdString);
	        // register as EventDispatcher listener
	        final EventDispatcher eventDispatcher = DataManager.getInstance().stateManager;
	        // The contains check prevents double registration, which would deliver each event
	        // twice.
	        if (!eventDispatcher.newspaperListeners.contains(NewsPaperArticleListActivity.this))
	        	eventDispatcher.newspaperListeners.add(NewsPaperArticleListActivity.this);
	
	        // load first articles
	        articles.clear();
	        fetchArticles(-1);
        } catch (final Exception e) {
        	finish();
        }
        
		// adapter for the articles
	    adapter = new NewsPaperArticleAdapter(this, R.layout.newspaper_article, articles, this);
	    setListAdapter(adapter);
	    
	    // disable create button for read-only rubrics
	    final Button createButton = (Button)findViewById(R.id.newspaper_article_list_createButton);
	    // Indices 10 and 16 match the checks in createArticle, which also refuses to write there.
	    createButton.setEnabled((rubricId != 10) && (rubricId != 16));
	}
	
	@Override
	public void onResume () {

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
			else {
				// set background
				final LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
				Drawable btg = DataManager.getInstance().getBackdropDrawable(getResources(), NewsPaperArticleListActivity.this);
				layout.setBackgroundDrawable(btg);
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onStart(){
		((MainApplication)getApplication()).trackScreen("NewsPaperArticleListActivity");
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// delink
        final EventDispatcher eventDispatcher = DataManager.getInstance().stateManager;
        eventDispatcher.newspaperListeners.remove(NewsPaperArticleListActivity.this);
		super.onDestroy();
	}
	
	/**
	 * Called if we scroll and detect that we have to load more data.
	 */
	private void fetchArticles(final int articleId) {
		// Requests only move toward older ids: a repeated or larger id is dropped, so scrolling
		// over the same rows does not resend. With -1 (first load) the request always goes out,
		// but lastArticleId stays unchanged.
		if (articleId < lastArticleId) {
			ConnectionService.getConnection().heartbeat.sendGetNextArticle(rubricId, articleId);
			if (articleId >= 0)
				lastArticleId = articleId;
		}
	}

	/**
	 * The server sent us a new entry.
	 */
	@Override
	public final void onNewArticle(final NewsArticle message) {
		if (message.rubricId == rubricId){
			//
			// NEW ?
			//
			if (message.articleId == -1){
				// Id -1 marks an article built locally, as NewsPaperEnterArticleActivity does, so
				// it is shown on top at once.
				articles.insertElementAt(message, 0);
				adapter.notifyDataSetChanged();
			}
			//
			// ADDITIONALLY LOAD ?
			//
			else {			
				articles.addElement(message);

				// Each reply triggers the request for the next older article until the count
				// reaches a multiple of pageSize. Example: the 20th entry gives 20 % 20 == 0, so
				// the list is refreshed and chaining stops until onNearEnd asks again.
				if ((articles.size() % pageSize) != 0) {
					//
					// add more
					//
					if (articles.size() == (pageSize / 4))
					{
						adapter.notifyDataSetChanged();
					}
						
					fetchArticles(message.articleId);
				}
				else{
					//
					// finished with this page, we present them
					//
					adapter.notifyDataSetChanged();									
				}				
			}
		}
	}

	@Override
	public final void onNewspaperChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter has realised that the user reached the bottom of the list.
	 */
	@Override
	public final void onNearEnd(final int position) {
		final int currentEntriesSize = articles.size();
		// More is loaded once the bound row is within ten of the end: with 20 entries, binding
		// position 11 gives 21 > 20. The vector is not empty here because getView only calls this
		// for existing positions.
		if ((position + 10) > currentEntriesSize) {
			NewsArticle oldestArticle = articles.lastElement();
			// A locally inserted last entry has id -1 and cannot serve as a paging anchor.
			if (oldestArticle.articleId >= 0)
				fetchArticles(oldestArticle.articleId);
		} 
	}
	
	// Simple Toast
	private void showToast(String text) {
		final int duration = Toast.LENGTH_LONG;
		final Toast toast = Toast.makeText(NewsPaperArticleListActivity.this, text, duration);
		toast.show();		
	}
	
	// Advantage
	public void createArticle(View v) {
		//
		// check if disabled
		//
		boolean ok = true;
		// Checks run in order, and the first failing stage stops the rest. If the user is not
		// invisible, the advantages screen opens. If write days remain, a time-limit toast shows.
		// Indices 10 and 16 are read-only, and indices 5 to 9 need the current user's following,
		// follower or mutual state.
		final User currentUser 	= DataManager.getInstance().getCurrentUser();

		if (!DataManager.getInstance().isInvisible()) {
			DataManager.getInstance().openAdvantages(R.string.Advantage_NewsPaper, this);
			ok = false;
		} else {
			if (DataManager.getInstance().newsPaperWriteRemainingDays > 0) {
				showToast( getString(R.string.news_paper_time_limint, DataManager.getInstance().newsPaperWriteRemainingDays) );
				ok = false;
			} else {
				if ((rubricId == 10) || (rubricId == 16)) {
					showToast( getString(R.string.news_paper_no_permission) );
					ok = false;
				} else {
					if (currentUser != null) {
						if ((rubricId == 5) && (currentUser.isFollowing() == false)) { 
							showToast( getString(R.string.news_paper_no_permission) );
							ok = false;
						}
						if ((rubricId == 6) && (currentUser.isFollower() == false)) { 
							showToast( getString(R.string.news_paper_no_permission) );
							ok = false;
						}
						if ((rubricId == 7) && (currentUser.isMutual() == false)) { 
							showToast( getString(R.string.news_paper_no_permission) );
							ok = false;
						}
						if ((rubricId == 8) && (currentUser.isFollowing() == false)) { 
							showToast( getString(R.string.news_paper_no_permission) );
							ok = false;
						}
						if ((rubricId == 9) && (currentUser.isFollower() == false)) { 
							showToast( getString(R.string.news_paper_no_permission) );
							ok = false;
						}
					}											
				}
			}	
		}

		if (ok == true)
		{
			final Intent intent = new Intent(this, NewsPaperEnterArticleActivity.class);
			// Passed on in the same string index format that onCreate parsed.
			intent.putExtra("rubric", "" + rubricId);
			startActivity(intent);
		}
	}
	
	// ArticleListCallback - Interface
	@Override
	public final int getRubricId(){
		return rubricId;
	}
}
