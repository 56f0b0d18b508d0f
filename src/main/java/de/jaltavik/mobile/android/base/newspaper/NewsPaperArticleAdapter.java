/*
 * Renders one row per NewsArticle for the article list and opens the sender's card when a row is
 * tapped. The adapter and its host share an ArticleListCallback: each bound row reports its
 * position through onNearEnd so the host can request older articles, and getRubricId sets the
 * sender colour. The row's article reaches the click listener through the view tag, so a recycled
 * view always opens the article it currently shows.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.List;

// Adapter for NewsArticle
class NewsPaperArticleAdapter extends ArrayAdapter<NewsArticle> {
	private static final String TAG = NewsPaperArticleAdapter.class.getName();
	private final int itemLayout;
	/**
	 * Host screen. It supplies the rubric index and is told which position was just bound.
	 */
	private final ArticleListCallback callback;

	public NewsPaperArticleAdapter(final Context context, final int textViewResourceId, final List<NewsArticle> objects, ArticleListCallback listener) {
		super(context, textViewResourceId, objects);
		itemLayout = textViewResourceId;
		callback = listener;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final int count = getCount();
		// Positions past the data get a freshly inflated empty cell with the default background
		// and no text, tag or listener.
		if (position >= count) 
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			convertView.setBackgroundResource(R.drawable.cell);
		}
		else
		{
			final NewsArticle newspaperArticle = getItem(position);
			
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			}
			
			// The listener reads the article from the tag rather than capturing it, so recycling
			// the view keeps click and content in step.
			convertView.setTag(newspaperArticle);
			
			convertView.setClickable(true);
	        convertView.setFocusable(true);
	        convertView.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
        
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
				  	final NewsArticle newspaperArticle = (NewsArticle)view.getTag();
					  	
					// A sender unknown to DataManager gets a user created on the spot, so user is
					// not null below.
					User user = DataManager.getInstance().getUserByName(newspaperArticle.sender);
					if (user == null)
						user = DataManager.getInstance().createNewUser2(newspaperArticle.sender);
					final Intent intent = new Intent(getContext(), ReadCardActivity.class);
					intent.putExtra("username", user.name);
					// The flag is added only when isInvisible() returns false, and the read screen
					// receives it as an extra string.
					if (DataManager.getInstance().isInvisible() == false)
						intent.putExtra("disable_write_button", "disable_write_button");
					DataManager.getInstance().selectedUser = user;
					getContext().startActivity(intent);
				}
			});
			
			final TextView senderLabel = (TextView)convertView.findViewById(R.id.newspaper_article_list_sender);
			senderLabel.setText(newspaperArticle.sender);
			// Rubric index 10 is what NewsPaperRubricAdapter sends for rubric id 11, and that
			// rubric's senders are drawn yellow.
			senderLabel.setTextColor( (callback.getRubricId() == 10) ? Color.YELLOW : Color.WHITE );
	    	
	    	final TextView dateLabel = (TextView)convertView.findViewById(R.id.newspaper_article_list_created);
	    	String dateFormat = newspaperArticle.created;
	    	dateLabel.setText(dateFormat);
	    	dateLabel.setTextColor( Color.WHITE );

	    	final TextView textLabel = (TextView)convertView.findViewById(R.id.newspaper_article_list_text);
	    	textLabel.setText(newspaperArticle.text);
	    	textLabel.setTextColor( Color.BLACK );
    	
			// Runs on every bind, so the host sees each bound position and can decide when to load
			// the next page.
			callback.onNearEnd(position);
		}
		
		return convertView;
	}

	public interface ArticleListCallback {
		void onNearEnd(int position);
		int getRubricId();
	}
}
