/*
 * Binds one row of the conversation list for each dialog, taking the text, status icons and date
 * from the dialog's last message and the badges and picture from its partner user. getView either
 * reuses the row it is given or inflates a new one, then sets every child view's state in both
 * directions so that a reused row keeps nothing from its last item. The row, its picture and its
 * delete button each get click listeners that open the dialog, open the partner's card, or delete
 * the whole dialog. The fragment that owns this adapter switches deleteMode on and off, and it is
 * notified again after a delete.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

class MessageListAdapter extends ArrayAdapter<Dialog2> {
	private static final String LOG_TAG = MessageListAdapter.class.getName();
	private final int layoutResId;
	private final Random random;
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	/**
	 * Set by the owning fragment's edit button; while true, every row shows its delete button, and
	 * the fragment's notifyDataSetChanged rebinds rows to apply it.
	 */
	boolean deleteMode;
	/**
	 * The owning fragment; the delete listener uses its adapter field to refresh the list after
	 * removing a dialog.
	 */
	private MessageListFragment ma;
	
	public MessageListAdapter(Context context, int resource, List<Dialog2> objects, MessageListFragment fragment) {
		super(context, resource, objects);
		layoutResId = resource;
		ma = fragment;
		random = new Random(System.currentTimeMillis());
		// Both formats use the default locale's short style and are built once here, so a locale
		// change only takes effect in a new adapter.
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		deleteMode = false;
	}

	@Override
	public View getView(int position, View resultView, ViewGroup parent) {
		Dialog2 dialog = getItem(position);
		// Every dialog must hold at least one message; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		Message lastMessage = dialog.messages.get(dialog.messages.size() - 1);
		final User user = dialog.getPartner();
		View entryView = resultView;
		// A null resultView means there is no row to reuse, so one is inflated without attaching
		// it, leaving the ListView to add it.
		if (entryView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			entryView = layoutInflater.inflate(layoutResId, parent, false);
		}
		// The row's tag is replaced on each bind, so the click listener reads the dialog currently
		// shown rather than one captured when the row was first made.
		entryView.setTag(dialog);
		entryView.setClickable(true);
		entryView.setFocusable(true);
		entryView.setBackgroundResource(R.drawable.cell);
		entryView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				Dialog2 dialog = (Dialog2) view.getTag();
				DataManager.getInstance().startDialogActivity(dialog);
			}
		});
		View.OnClickListener onImageClick = new View.OnClickListener() {

			public final void onClick(View view) {
				User clickedUser = (User) view.getTag();
				Intent intent = new Intent(getContext(), ReadCardActivity.class);
				DataManager.getInstance().selectedUser = clickedUser;
				intent.putExtra("username", user.name);
				getContext().startActivity(intent);
			}
		};
		TextView userName = (TextView) entryView.findViewById(R.id.messagelist_entry_name);
		userName.setText(user.name);
		userName.setTextColor(user.getNameColor());
		RelativeLayout imageFrame = (RelativeLayout) entryView.findViewById(R.id.messagelist_entry_image_border);
		ImageButton userImage = (ImageButton) entryView.findViewById(R.id.messagelist_entry_image);
		userImage.setTag(user);
		// The picture frame is hidden only when the partner is not adult and bit 1 of the category
		// is clear; for example category 2 with a non-adult partner hides it, while category 3
		// shows it.
		if (!user.isAdult() && (lastMessage.category & 1) <= 0) {
			imageFrame.setVisibility(View.INVISIBLE);
			userImage.setImageBitmap(null);
			userImage.setOnClickListener(null);
		} else {
			imageFrame.setVisibility(View.VISIBLE);
			if (user.firstImage != null) {
				userImage.setImageBitmap(user.firstImage);
			} else {
				// A placeholder drawable shows while ImageLoader fetches the thumbnail into this
				// button.
				userImage.setImageResource(R.drawable.app_imageloader01);
				DataManager.getInstance();
				// The user name is URL-encoded and a random number is appended, so each request
				// URL differs.
				String url = "http://gallery.photos.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + DataManager.urlEncode(user.name) + "&g=1&thumb50=true&random=" + Math.abs(DataManager.getInstance().random.nextInt());
				ImageLoader loader = new ImageLoader(userImage);
				loader.load(url);
			}
			userImage.setOnClickListener(onImageClick);
		}
		ImageView readStatus = (ImageView) entryView.findViewById(R.id.messagelist_entry_read_status);
		readStatus.setVisibility(View.VISIBLE);
		// Status 1, 2 and 3 each pick an icon; any other value hides the view but keeps its layout
		// space.
		if (lastMessage.status == 1)
			readStatus.setImageResource(R.drawable.icon_post_versendet);
    	else if (lastMessage.status == 2) 
    		readStatus.setImageResource(R.drawable.icon_post_gelesen);
    	else if (lastMessage.status == 3) 
    		readStatus.setImageResource(R.drawable.icon_gesendetepost);
    	else
    		readStatus.setVisibility(View.INVISIBLE);
		ImageView genderIcon = (ImageView) entryView.findViewById(R.id.messagelist_entry_gender);
		genderIcon.setVisibility(View.VISIBLE);
		// The user flags or category bits are tested from most to least specific: category 6 (bits
		// 2 and 4 both set) shows the couple icon, 4 alone the female icon, 2 alone the male icon,
		// and with none of them the view is removed from layout.
		if (user.isMutual() || (lastMessage.category & 6) == 6) {
			genderIcon.setImageResource(R.drawable.icon_couple);
		} else if (user.isFollowing() || (lastMessage.category & 4) > 0) {
			genderIcon.setImageResource(R.drawable.icon_female);
		} else if (user.isFollower() || (lastMessage.category & 2) > 0) {
			genderIcon.setImageResource(R.drawable.icon_male);
		} else {
			genderIcon.setImageBitmap(null);
			genderIcon.setVisibility(View.GONE);
		}
		int vipIcon;
		ImageView vipStatus = (ImageView) entryView.findViewById(R.id.messagelist_entry_vip);
		vipStatus.setVisibility(View.VISIBLE);
		// Among the user checks, the first that matches sets the icon, so staff wins over basic,
		// partner, support and banned; a user who matches none keeps place_vip.
		if (user.isMuted() || user.hasAccount()) {
			vipIcon = R.drawable.place_vip;
			if (user.isStaff()) {
				vipIcon = R.drawable.icon_playknobel;
			} else if (user.isBasic()) {
				vipIcon = R.drawable.icon_playskat;
			} else if (user.isPartner()) {
				vipIcon = R.drawable.icon_playcanasta;
			} else if (user.isSupport()) {
				vipIcon = R.drawable.bg_icon_playbackgammon;
			} else if (user.isBanned()) {
				vipIcon = R.drawable.maumau_icon_playmaumau;
			}
			// A muted user who is not offline always shows place_vip, whatever the checks above
			// chose.
			if (!user.isOffline() && user.isMuted()) {
				vipIcon = R.drawable.place_vip;
			}
			vipStatus.setImageResource(vipIcon);
		} else {
			vipStatus.setImageBitmap(null);
			vipStatus.setVisibility(View.GONE);
		}
		ImageView mobileFlag = (ImageView) entryView.findViewById(R.id.messagelist_entry_mobile);
		mobileFlag.setVisibility(View.VISIBLE);
		if (user.online) {
			mobileFlag.setImageResource(R.drawable.icon_iphone);
		} else {
			mobileFlag.setImageBitmap(null);
			mobileFlag.setVisibility(View.GONE);
		}
		ImageView afkFlag = (ImageView) entryView.findViewById(R.id.messagelist_entry_afk);
		afkFlag.setVisibility(View.VISIBLE);
		if (user.isPinned() && user.hasUnread()) {
			afkFlag.setImageResource(R.drawable.icon_afk);
		} else {
			afkFlag.setImageBitmap(null);
			afkFlag.setVisibility(View.GONE);
		}
		ImageView blockedFlag = (ImageView) entryView.findViewById(R.id.messagelist_entry_blocked);
		blockedFlag.setVisibility(View.VISIBLE);
		if (user.premium) {
			blockedFlag.setImageResource(R.drawable.icon_ignore);
		} else {
			blockedFlag.setImageBitmap(null);
			blockedFlag.setVisibility(View.GONE);
		}
		ImageView countryFlag = (ImageView) entryView.findViewById(R.id.messagelist_entry_country);
		countryFlag.setVisibility(View.VISIBLE);
		// A two-letter note such as "AT" looks up drawable "country_at"; an empty or null note, or
		// "de" in any case, hides the flag. getIdentifier returns 0 when no such drawable exists.
		if (user.note != null && user.note.length() > 0 && !user.note.equalsIgnoreCase("de")) {
			int resId = parent.getResources().getIdentifier("country_" + user.note.toLowerCase(Locale.US), "drawable", parent.getContext().getPackageName());
			countryFlag.setImageResource(resId);
		} else {
			countryFlag.setImageBitmap(null);
			countryFlag.setVisibility(View.GONE);
		}
		ImageButton vkImageButton = (ImageButton) entryView.findViewById(R.id.messagelist_entry_vkimage);
		boolean vkVisible = false;
		// The button shows when the category has any bit other than 0x10 set, or when the user is
		// public or adult; for example category 0x10 alone leaves only the user checks to decide.
		if ((lastMessage.category & ~0x10) > 0 || (lastMessage.category & 1) > 0) {
			vkVisible = true;
		} else if (user.isPublic() || user.isAdult()) {
			vkVisible = true;
		}
		vkImageButton.setVisibility(vkVisible ? View.VISIBLE : View.INVISIBLE);
		// Both the picture and this button carry the user as a tag and share the same listener.
		vkImageButton.setTag(user);
		vkImageButton.setOnClickListener(onImageClick);
		ImageView statusImageView = (ImageView) entryView.findViewById(R.id.messagelist_entry_offline);
		// The offline icon is shown exactly when the user has no unread flag.
		if (user.hasUnread()) {
			statusImageView.setVisibility(View.GONE);
		} else {
			statusImageView.setImageResource(R.drawable.icon_offline);
			statusImageView.setVisibility(View.VISIBLE);
		}
		TextView text = (TextView) entryView.findViewById(R.id.messagelist_entry_text);
		text.setVisibility(View.VISIBLE);
		String message = lastMessage.subject;
		// The typing notice is set first, so any of the message kinds below replaces it; for
		// example kind 16 shows the circular-message text even while the partner is typing.
		if (DataManager.getInstance().isWriting(user.name)) {
			message = parent.getContext().getString(R.string.user_is_writing);
		}
		if (lastMessage.kind == 16) {
			message = parent.getContext().getString(R.string.circular_message);
		} else if (lastMessage.kind == 17) {
			message = parent.getContext().getString(R.string.day_invitation);
		} else if (lastMessage.kind == 23) {
			message = parent.getContext().getString(R.string.week_invitation);
		} else if (lastMessage.kind == 21) {
			message = parent.getContext().getString(R.string.month_invitation);
		}
		else if (lastMessage.kind == 37) {
			message = parent.getContext().getString(R.string.friend_invitation);
		} else if(lastMessage.kind == 5) {
			message = parent.getContext().getString(R.string.game_invitation);
		}else if(lastMessage.kind == 41) {
			message = parent.getContext().getString(R.string.voice_message);
		}else if(lastMessage.kind == 45) {
			message = parent.getContext().getString(R.string.video_message);
		} else if(lastMessage.kind == 44) {
			message = parent.getContext().getString(R.string.location_in_msg);
		}else if(lastMessage.quotedText != null && lastMessage.quotedText.length() > 0
				  && (lastMessage.kind == 100 ||  lastMessage.kind == 27) ){
			message = parent.getContext().getString(R.string.picture_message);
		}else if(lastMessage.kind == 47) {
			message = parent.getContext().getString(R.string.video_chat_invitation);
		}
		 
		text.setText(message);
		TextView date = (TextView) entryView.findViewById(R.id.messagelist_entry_date);
		// sentTime is in seconds and is scaled to milliseconds; zero or a negative value hides the
		// date. A message sent 30 hours ago gives 108,000,000 ms, above 86,400,000, so the short
		// date is shown; one sent 2 hours ago shows only the time.
		if (lastMessage.sentTime > 0) {
			long timeDiff = System.currentTimeMillis() - lastMessage.sentTime * 1000L;
			date.setVisibility(View.VISIBLE);
			// Older than a day: show the date, otherwise only the time
			if (timeDiff > 24 * 60 * 60 * 1000) {
				date.setText(this.dateFormat.format(new Date(lastMessage.sentTime * 1000L)));
			} else {
				date.setText(this.timeFormat.format(new Date(lastMessage.sentTime * 1000L)));
			}
		} else {
			date.setVisibility(View.INVISIBLE);
		}
		Button deleteButton = (Button) entryView.findViewById(R.id.messagelist_delete_button);
		deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		// Deletes the whole dialog: it removes local image files and server copies for each
		// message, tells the server about the dialog, then removes it locally and refreshes the
		// fragment's list.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			public final void onClick(View view) {
				Dialog2 dialog = ((Dialog2) view.getTag());
				MessageListFragment fragment = ma;
				new StringBuilder("deleteDialog(").append(dialog.getTitle()).append(")");
				Message lastEntry = dialog.messages.get(dialog.messages.size() - 1);
				for (Message entry : dialog.messages) {
					// A non-empty quotedText names a local image file, which is deleted for any
					// kind of message.
					if (entry.quotedText.length() > 0) {
						DataManager.getInstance();
						DataManager.deleteImageFile(entry.quotedText);
					}
					// Kinds 100 and 101 are always deleted on the server; kind 37 only when it has
					// a positive messageId; every other kind is skipped there.
					if (entry.kind != 100 && entry.kind != 101) {
						if (entry.kind == 37 && entry.messageId > 0) {
							ConnectionService.getConnection().heartbeat.deleteMail2(entry.messageId);
						}
						continue;
					}
					ConnectionService.getConnection().heartbeat.deleteMail2(entry.messageId);
				}
				// The title is compared ignoring case; a dialog whose title matches this string is
				// not reported to the server.
				if (!dialog.getTitle().equalsIgnoreCase("unkown dialogid")) {
					ConnectionService.getConnection().heartbeat.sendDeletedDialog2(dialog.getTitle());
				}
				// The last message is linked to its dialog before deleteMessage receives it.
				lastEntry.dialog = dialog;
				DataManager.getInstance().deleteMessage(lastEntry);
				fragment.adapter.notifyDataSetChanged();
			}
		};
		// The button's tag is the dialog the listener deletes, refreshed on each bind like the
		// row's tag.
		deleteButton.setTag(dialog);
		deleteButton.setOnClickListener(onClickListener);
		entryView.requestLayout();
		return entryView;
	}
}
