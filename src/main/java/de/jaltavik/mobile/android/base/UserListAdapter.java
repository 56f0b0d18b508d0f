/*
 * Binds a list of User objects to rows inflated from a caller-supplied layout, filling the name, a
 * picture, a set of status icons, a subtext line and an optional advertising block for each row.
 * getView reuses a recycled row only if it still holds the name and advertising views. It then
 * sets every icon's visibility again, so nothing carries over from the user previously shown in
 * that row. Each clickable view carries its User as a tag, and the click handlers read that tag
 * and the mode flags at click time. Deleting favorites and pausing image loading go through the
 * optional FavoriteListener.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.ads.AdItem;
import de.jaltavik.mobile.android.base.ads.AdProvider;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.List;
import java.util.Locale;

public class UserListAdapter extends ArrayAdapter<User> {
	private static final String TAG = UserListAdapter.class.getName();
	
	/**
	 * These two flags are read only inside the click handlers, so a change takes effect on the
	 * next click without rebinding any row; both start false.
	 */
	boolean cardReadMode;
	/**
	 * Read only in getView, so a change shows or hides delete buttons only on rows bound
	 * afterwards.
	 */
	boolean showDeleteButton;
	boolean deleteMode;
	
	/**
	 * When both flags are true, showStatus wins and the subtext shows the nickname.
	 */
	private final boolean showStatus;
	private final boolean showDistance;
	private final int itemLayout;
	
	public interface FavoriteListener {
		boolean isImageLoadingPaused();
		
		void deleteFavorite(String username);
	}

	/**
	 * May be null; getView then treats image loading as not paused.
	 */
	private final FavoriteListener listener;

	public UserListAdapter(Context context, int layout, List<User> objects, boolean showStatus, boolean showDistance, FavoriteListener listener) {
		super(context, layout, objects);
		this.itemLayout = layout;
		this.showStatus =showStatus;
		this.showDistance = showDistance;
		this.listener = listener;
		this.cardReadMode = false;
		this.deleteMode = false;
		this.showDeleteButton = false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Positions at or past getCount get a blank row with the cell background and no data, so
		// getItem is never reached with an out-of-range index.
		if (position >= getCount()) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(itemLayout, parent, false);
			convertView.setBackgroundResource(R.drawable.cell);
			return convertView;
		}
		
		final User user = getItem(position);
		
		// A recycled view is reused only when both the name view and the advertising layout can be
		// found in it; otherwise a fresh row is inflated.
		if ((convertView == null) || (convertView.findViewById(R.id.userlist_entry_name) == null) || (convertView.findViewById(R.id.userlist_advertizing_layout) == null)) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(itemLayout, parent, false);
		}

		convertView.setTag(user);
		convertView.setClickable(true);
		convertView.setFocusable(true);
		
		final RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.userlist_content_layout);
		mainLayout.setBackground(DataManager.getInstance().getCellBackground());
		
		RelativeLayout adLayout = (RelativeLayout) convertView.findViewById(R.id.userlist_advertizing_layout);
		adLayout.setBackground(DataManager.getInstance().getCellBackground());

	    // The user goes on the button's tag so the handler resolves the row's user when clicked.
	    Button button = (Button) convertView.findViewById(R.id.userlist_entry_write_message_button);
		button.setTag(user);

	    button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				User user = (User)view.getTag();
				
				// In card-read or delete mode the message button opens the card screen instead of
				// a dialog; delete mode also adds the username under "delete_date".
				if (cardReadMode || deleteMode) {
					Intent intent = new Intent(getContext(), ReadCardActivity.class);
					intent.putExtra("username", user.name);
					
					if (deleteMode)
						intent.putExtra("delete_date", user.name);
					
					// selectedUser is set in DataManager before the card activity starts.
					DataManager.getInstance().selectedUser = (User)view.getTag();
					getContext().startActivity(intent);
				}
				else {
					// A muted user leads to an advantages page unless the own account is invisible
					// or the user is offline in the game app; offline users lead to the
					// message-to-player page and online ones to the VIP page. Example: own account
					// visible, user muted and online, so the VIP page opens.
					if (!DataManager.getInstance().isInvisible() && user.isMuted() && !(user.isOffline() && DataManager.getInstance().isGameApp())) {
						if (user.isOffline())
							DataManager.getInstance().openAdvantages(R.string.Advantage_MessageToPlayer, getContext());
						else
							DataManager.getInstance().openAdvantages(R.string.Advantage_VIP, getContext());
					}
					else {
						// A fresh outgoing message from the own id and name to this user is stored
						// as DataManager.activeMessage before DialogActivity starts.
						Message msg = new Message(DataManager.getInstance().ownUserId, 1, -1, -1, DataManager.getInstance().ownUsername, "", user, null);
						DataManager.getInstance().activeMessage = msg;
						Intent intent = new Intent(getContext(), DialogActivity.class);
						intent.putExtra("username", user.name);
						getContext().startActivity(intent);
					}
				}
			}
	    });
	    
	    // Shared by the profile image and the second image button; it always opens the card
	    // screen, whatever cardReadMode holds.
	    View.OnClickListener imageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				User user = (User)view.getTag();
				Intent intent = new Intent(getContext(), ReadCardActivity.class);
				intent.putExtra("username", user.name);
				
				if (deleteMode)
					intent.putExtra("delete_date", user.name);
				
				DataManager.getInstance().selectedUser = (User)view.getTag();
				getContext().startActivity(intent);
			}
	    };
	    
	    View.OnClickListener deleteClickListener = new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view) {
	    		final User user = (User)view.getTag();
	    		// The favorite is deleted by its lowercase name, not the displayed name.
	    		listener.deleteFavorite(user.lowerName);
	    	}
	    };

		TextView t = (TextView) convertView.findViewById(R.id.userlist_entry_name);
		t.setText(user.name);
		t.setTextColor(user.getNameColor());
		
		RelativeLayout imageBorderLayout = (RelativeLayout) convertView.findViewById(R.id.userlist_entry_image_border);

		ImageButton imgView = (ImageButton) convertView.findViewById(R.id.userlist_entry_image);
		imgView.setTag(user);
		// Only adult users get a picture; for all others the border is hidden, the bitmap cleared
		// and the click handler removed.
		if (user.isAdult()) {
			imageBorderLayout.setVisibility(View.VISIBLE);
			
			Bitmap bitmap = user.firstImage;
			// A cached first image is shown at once; otherwise a placeholder appears and loading
			// starts unless the listener reports loading paused.
			if (bitmap != null)
				imgView.setImageBitmap(bitmap);
			else {
				imgView.setImageResource(R.drawable.app_imageloader01);
				
				if (listener == null || listener.isImageLoadingPaused() == false)
					user.setFirstImageInView(imgView, this);
			}
			imgView.setOnClickListener(imageClickListener);
		}
		else {
			imageBorderLayout.setVisibility(View.INVISIBLE);
			imgView.setImageBitmap(null);
			imgView.setOnClickListener(null);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.userlist_entry_gender);
		iv.setVisibility(View.VISIBLE);
		// Follower is checked first, so a user who is both a follower and followed gets the
		// follower icon; with no relation the icon is GONE.
		if (user.isFollower())
			iv.setImageResource(R.drawable.icon_male);
		else if (user.isFollowing())
			iv.setImageResource(R.drawable.icon_female);
		else if (user.isMutual())
			iv.setImageResource(R.drawable.icon_couple);
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}
		
		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_vip);
		iv.setVisibility(View.VISIBLE);
		// The badge appears only for users who are muted or have an account. The role checks pick
		// the first match, and an online muted user then always gets place_vip; for example,
		// staff, muted and online gives place_vip, not the staff icon.
		if ((user.isMuted() || user.hasAccount()) == false) {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}
		else {
			int imageId = R.drawable.place_vip;

			if (user.isStaff())
				imageId = R.drawable.icon_playknobel;
			else if (user.isBasic())
				imageId = R.drawable.icon_playskat;
			else if (user.isPartner())
				imageId = R.drawable.icon_playcanasta;
			else if (user.isSupport())
				imageId = R.drawable.bg_icon_playbackgammon;
			else if (user.isBanned())
				imageId = R.drawable.maumau_icon_playmaumau;

			if (!user.isOffline() && user.isMuted())
				imageId = R.drawable.place_vip;

			iv.setImageResource(imageId);
		}
		
		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_mobile);
		iv.setVisibility(View.VISIBLE);
		if (user.online)
			iv.setImageResource(R.drawable.icon_iphone);
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}

		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_certified_image);
		iv.setVisibility(View.VISIBLE);
		if (user.isHidden())
			iv.setImageResource(R.drawable.icon_ok);
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}
		
		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_streaming);
		iv.setVisibility(View.VISIBLE);
		// The stream icon needs the value-2 bit of flags and the Eden app; with flags 3 the bit is
		// set, with flags 1 it is not.
		if (((user.flags & 2) > 0) && DataManager.getInstance().isEdenApp())
			iv.setImageResource(R.drawable.icon_stream);
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}
		
		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_afk);
		iv.setVisibility(View.VISIBLE);
		if (user.isPinned())
			iv.setImageResource(R.drawable.icon_afk);
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}

		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_blocked);
		iv.setVisibility(View.VISIBLE);
		if (user.premium)
			iv.setImageResource(R.drawable.icon_ignore);
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}

		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_country);
		iv.setVisibility(View.VISIBLE);

		// A non-empty note other than "de" (any case) becomes a drawable name looked up at run
		// time, e.g. "AT" gives country_at; Locale.US keeps the lowercasing independent of the
		// device language.
		if ((user.note != null) && (user.note.length() > 0) && (user.note.equalsIgnoreCase("de") == false))
			iv.setImageResource(parent.getResources().getIdentifier("country_" + user.note.toLowerCase(Locale.US), "drawable", parent.getContext().getPackageName()));
		else {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}
		
		iv = (ImageView) convertView.findViewById(R.id.userlist_entry_offline);
		
		// The offline icon is hidden for users with unread content and shown for all others.
		if (user.hasUnread())
			iv.setVisibility(View.GONE);
		else {
			iv.setImageResource(R.drawable.icon_offline);
			iv.setVisibility(View.VISIBLE);
		}
		
		t = (TextView) convertView.findViewById(R.id.userlist_entry_subtext);
		t.setVisibility(View.VISIBLE);
		if (showStatus)
			t.setText(user.nickname);
		else if (showDistance)
			t.setText(user.maxMessages + " km");
		else
			t.setVisibility(View.GONE);

		ImageButton imageNode = (ImageButton) convertView.findViewById(R.id.userlist_entry_vkimage);
		
		// INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not it
		// shows.
		imageNode.setVisibility((user.isPublic() || user.isAdult()) ? View.VISIBLE : View.INVISIBLE);
		imageNode.setTag(user);
		imageNode.setOnClickListener(imageClickListener);

		Button deleteButton = (Button) convertView.findViewById(R.id.userlist_delete_button);
		deleteButton.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
		deleteButton.setTag(user);
		deleteButton.setOnClickListener(deleteClickListener);

		// bind advertizing layout
		adLayout.setVisibility(View.GONE);

		// The ad block was just hidden so recycled rows drop old ads. It is shown again on every
		// resultCount-th position after the first, for users who are neither regular nor
		// invisible; with resultCount 10, positions 10, 20 and 30 get one.
		int resultCount = DataManager.getInstance().maxUploadBytes;
		if (!DataManager.getInstance().isRegularUser() && !DataManager.getInstance().isInvisible() && (position > 0) && ((position % resultCount) == 0)) {
			AdProvider adProvider = DataManager.getInstance().getAdProvider();

			if (adProvider != null) {
				// The ad is looked up by row position; null leaves the block hidden.
				AdItem ad = adProvider.getAd(position);
				
				if (ad != null) {
					adLayout.setVisibility(View.VISIBLE);

					ad.bindImage((ImageView) convertView.findViewById(R.id.userlist_advertizing_small_image));
					ad.bindTitle((TextView) convertView.findViewById(R.id.userlist_advertizing_title));
					ad.bindDescription((TextView) convertView.findViewById(R.id.userlist_advertizing_description));
					ad.bindButton((Button) convertView.findViewById(R.id.userlist_advertizing_info_button));
					ad.hideImage((ImageView) convertView.findViewById(R.id.userlist_advertizing_info_image));
					ad.bindButtonClick((Button) convertView.findViewById(R.id.userlist_advertizing_ad_button), getContext());
					// Runs on every bind of an ad row, so scrolling back to it records another
					// impression.
					ad.registerImpression2();
				}
			}
		}
		
		convertView.requestLayout();
		return convertView;
	}
}
