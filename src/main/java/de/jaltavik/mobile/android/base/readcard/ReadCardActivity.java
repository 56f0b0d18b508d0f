/*
 * Shows one user's profile card: onCreate looks the user up by the "username" extra, finishes when
 * none is found, and otherwise registers this activity as that user's listener. The onUserRemoved
 * callback then fills every row, icon and button of the card, while onUserUpdated replaces the
 * card with an offline notice. The button handlers work on the same user field and the shared
 * DataManager singleton, send requests through ConnectionService's connection, and then change the
 * visibility of the views they affect. The game invitation handlers stamp a time on the user, and
 * onUserRemoved compares that time with now to keep the matching button hidden for a minute.
 * onDestroy removes the listener again.
 */
package de.jaltavik.mobile.android.base.readcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.geo.mapsv2.util.AmazonMapsRuntimeUtil;
import com.applovin.adview.AppLovinInterstitialAd;

import de.jaltavik.mobile.android.base.DialogActivity;
import de.jaltavik.mobile.android.base.GalleryActivity;
import de.jaltavik.mobile.android.base.LocationMapActivity;
import de.jaltavik.mobile.android.base.LocationMapAmazonActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReportImageActivity;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.SendInvitationActivity;
import de.jaltavik.mobile.android.base.ads.InterstitialManager;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.Vector;

/**
 * Shows one user's profile card, filled in asynchronously from User.UserListener callbacks,
 * with actions for messaging, favorites, blocking, dates, game invitations and image reports.
 */
public class ReadCardActivity extends Activity implements User.UserListener {
	private static final String TAG = ReadCardActivity.class.getName();
	/**
	 * The profile shown on this card, set once in onCreate; it stays null only when onCreate
	 * finished the activity, which is why onDestroy checks it.
	 */
	private User user;
	/**
	 * Display lists loaded once in onCreate, indexed by numeric profile fields in
	 * onUserRemoved.
	 */
	private String[] ageList, genderList, familyList, eyeList, hairList, searchList, searchForList, hobbyList;
	/**
	 * True when the intent carries any "disable_write_button" string extra, whatever its value;
	 * onUserRemoved reads it to hide the write button.
	 */
	private boolean hideWriteButton;
	/**
	 * Set once in onCreate; a location row with coordinates opens the Google map when this is
	 * true, and the Amazon map only when it is false and amazonMapsAvailable is true.
	 */
	private boolean googleMapsAvailable;
	private boolean amazonMapsAvailable;
	/**
	 * Starts from the presence of the "delete_date" extra; deleteDate clears it, so a later
	 * refresh keeps the delete button hidden.
	 */
	private boolean deleteDateShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById below, including the ones in the
		// listener callbacks.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_card);

		String username = getIntent().getStringExtra("username");
		// Only the presence of the extra matters here, not its content.
		hideWriteButton = getIntent().getStringExtra("disable_write_button") != null;
		deleteDateShown = getIntent().getStringExtra("delete_date") != null;
		user = DataManager.getInstance().getUserByName(username);
		// Every handler below reads user without a null check, so the activity is closed before
		// any view or listener is set up.
		if (user == null) {
			finish();
		} else {
			// The lists must be loaded before addListener, because onUserRemoved indexes them as
			// soon as the profile arrives.
			ageList = getResources().getStringArray(R.array.ageList_selector);
			genderList = getResources().getStringArray(R.array.genderList_selector);
			familyList = getResources().getStringArray(R.array.familyList_selector);
			eyeList = getResources().getStringArray(R.array.eyeList_selector);
			hairList = getResources().getStringArray(R.array.hairList_selector);
			searchList = getResources().getStringArray(R.array.searchList_selector);
			searchForList = getResources().getStringArray(R.array.searchForList_selector);
			hobbyList = getResources().getStringArray(R.array.hobbyList_selector);
			((RelativeLayout) findViewById(R.id.readcard_mainLayout)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.readcard_offline)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.readcard_image)).setVisibility(View.INVISIBLE);
			{
				// count down to the next full screen ad
				DataManager dataManager = DataManager.getInstance();
				// Counts cards opened until the next interstitial. Example with lastVisitCount 3
				// and a counter at 3: the openings leave 2, then 1, then 0, which resets to 3 and
				// triggers the ad, so every third card shows one.
				dataManager.pendingRequestCount--;
				if (dataManager.pendingRequestCount == 0) {
					dataManager.pendingRequestCount = dataManager.lastVisitCount;
				}
				// The ad shows only on the opening that reset the counter, and never for regular
				// or invisible viewers.
				boolean showFullScreen = dataManager.pendingRequestCount == dataManager.lastVisitCount && !dataManager.isRegularUser() && !dataManager.isInvisible();
				if (showFullScreen) {
					DataManager.getInterstitialManager(this).show(true);
				}
			}
			{
				try {
					// getApplicationInfo throws when the package is not installed, and the catch
					// turns that into false.
					this.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
					googleMapsAvailable = true;
				} catch (Exception e) {
					googleMapsAvailable = false;
				}
				// The code treats a response of 0 as an available Amazon maps runtime and any
				// other value as unavailable.
				int response = AmazonMapsRuntimeUtil.isAmazonMapsRuntimeAvailable(this);
				amazonMapsAvailable = (response == 0);
			}
			// The profile arrives later through onUserRemoved or onUserUpdated, unless the card is
			// closed before.
			user.addListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// user is null when onCreate finished early, and then no listener was added.
		if (user != null) {
			// Removes this activity from the user's listener collection so a finished card gets no
			// more callbacks.
			user.listeners.remove(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registers this card as the current activity before the connection check, which may log
		// out or open the payment screen.
		DataManager.getInstance().setCurrentActivity(this);
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else {
			// Open invites are checked only while connected; a disconnected session is logged out
			// instead.
			if (DataManager.getInstance().hasOpenInvites()) {
				DataManager.getInstance().showPaymentActivity(this);
			}
		}
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// The backdrop is set again on each resume, so a changed backdrop shows when the card
		// comes back to the front.
		scrollView.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		super.onResume();
	}

	/**
	 * Opens the gallery. A viewer who is not invisible must first get an interstitial shown; if no
	 * network in interstitialAdNetworks shows one, the advantages screen opens instead and the
	 * gallery is skipped. Invisible viewers go straight to the gallery check.
	 */
	public void showImages(View view) {
		boolean showFullscreen = false;
		if (!DataManager.getInstance().isInvisible()) {
			DataManager dataManager = DataManager.getInstance();
			InterstitialManager manager = DataManager.getInterstitialManager(this);
			Vector<String> adRooms = dataManager.interstitialAdNetworks;
			for (int i = 0; i < adRooms.size(); i++) {
				String adRoom = adRooms.elementAt(i);
				// Ad rooms are tried in the order of interstitialAdNetworks until one shows, and the
				// short-circuit skips further show calls once one has.
				if (adRoom.equalsIgnoreCase("admob")) {
					// AdMob is prepared before showAdMob is asked to show.
					dataManager.prepareAdMob();
					showFullscreen = showFullscreen || manager.showAdMob();
				} else if (adRoom.equalsIgnoreCase("appnext")) {
					showFullscreen = showFullscreen || manager.showAppnext();
				} else if (adRoom.equalsIgnoreCase("applovin")) {
					// Network names not matching any of the three branches are skipped without
					// effect.
					showFullscreen = showFullscreen || AppLovinInterstitialAd.show(manager.activity);
				}
				if (showFullscreen) {
					break;
				}
			}
			if (!showFullscreen) {
				DataManager.getInstance().openAdvantages(R.string.Advantage_ImageGallery, this);
				return;
			}
		}
		// The same test as in onUserRemoved: the gallery opens only for adult users or users with
		// at least one entry in friendIds; otherwise the tap does nothing.
		if (user.isAdult() || user.friendIds.size() > 0) {
			DataManager.getInstance().gameLocked = true;
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("username", user.name);
			startActivity(intent);
		}
	}

	public void showRankings(View view) {
		Intent intent = new Intent(this, RankingListActivity.class);
		intent.putExtra("username", user.name);
		startActivity(intent);
	}

	/**
	 * A viewer who is not invisible and a muted user lead to the advantages screen when the user
	 * is online, or when the viewer may not message players; MessageToPlayer is offered for an
	 * offline user, VIP otherwise. A user with unread state, or any invisible viewer, gets the
	 * dialog; everyone else sees the Mail advantages.
	 */
	public void writeMessage(View view) {
		if (!DataManager.getInstance().isInvisible() && user.isMuted() && (!user.isOffline() || !DataManager.getInstance().canMessagePlayers())) {
			if (user.isOffline()) {
				DataManager.getInstance().openAdvantages(R.string.Advantage_MessageToPlayer, this);
			} else {
				DataManager.getInstance().openAdvantages(R.string.Advantage_VIP, this);
			}
		} else if (user.hasUnread()) {
			// DialogActivity receives only the username, so the new Message is handed over through
			// activeMessage before the activity starts.
			Message message = new Message(DataManager.getInstance().ownUserId, 1, -1, -1, DataManager.getInstance().ownUsername, "", user, null);
			DataManager.getInstance().activeMessage = message;
			Intent intent = new Intent(this, DialogActivity.class);
			intent.putExtra("username", user.name);
			startActivity(intent);
		} else if (DataManager.getInstance().isInvisible()) {
			// Adds the user to usersByName under lowerName when getUserByName does not return it,
			// before the dialog starts.
			if (DataManager.getInstance().getUserByName(user.name) == null) {
				DataManager.getInstance().usersByName.put(user.lowerName, user);
			}
			Message message = new Message(DataManager.getInstance().ownUserId, 1, -1, -1, DataManager.getInstance().ownUsername, "", user, null);
			DataManager.getInstance().activeMessage = message;
			Intent intent = new Intent(this, DialogActivity.class);
			intent.putExtra("username", user.name);
			startActivity(intent);
		} else {
			DataManager.getInstance().openAdvantages(R.string.Advantage_Mail, this);
		}
	}

	public void invite(View view) {
		// needed is the gap between getMaxUsersDefault and getTotalUnread. Example: 10 - 12 = -2
		// opens the invitation screen; 10 - 4 = 6 opens the payment screen with 6 passed formatted
		// and as raw text. A gap of exactly 0 also goes to payment.
		int needed = DataManager.getInstance().getMaxUsersDefault() - DataManager.getInstance().getTotalUnread();
		if (needed < 0) {
			// The invitation screen starts with no active message.
			DataManager.getInstance().activeMessage = null;
			Intent intent = new Intent(this, SendInvitationActivity.class);
			intent.putExtra("username", user.name);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
			intent.putExtra("needed", DataManager.getInstance().formatCredits(needed));
			intent.putExtra("value", String.valueOf(needed));
			startActivity(intent);
		}
	}

	/**
	 * Unblocks the user locally and on the server, then updates the button, the name color and the
	 * blocked icon at once without waiting for a refresh.
	 */
	public void removeBlocked(View view) {
		DataManager.getInstance().removeFromIgnored(user.name);
		// premium is the flag that onUserRemoved reads for the unblock button and the ignore
		// icon. Clearing it keeps a later refresh from showing the user as blocked again.
		user.premium = false;
		// The server request follows the local changes; the views are updated without waiting for
		// an answer.
		ConnectionService.getConnection().heartbeat.removeUserFromBlockedList(user.name);
		((Button) findViewById(R.id.readcard_removeFromBlockedListButton)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.readcard_name)).setTextColor(user.getNameColor());
		((ImageView) findViewById(R.id.userlist_entry_blocked)).setVisibility(View.GONE);
	}

	/**
	 * Only invisible viewers may add favorites; any other viewer is sent to the advantages screen
	 * and nothing changes.
	 */
	public void addFavorite(View view) {
		if (!DataManager.getInstance().isInvisible()) {
			DataManager.getInstance().openAdvantages(R.string.Advantage_Favorites, this);
			return;
		}
		DataManager.getInstance().addFavorite(user.name, user.permissionBits, user.state, user.kind);
		if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isPremiumStatus()) {
			// The buddy entry is sent to the server only for invisible or premium viewers.
			ConnectionService.getConnection().heartbeat.insertBuddy2(user.lowerName);
		}
		((Button) findViewById(R.id.readcard_addFavoriteButton)).setVisibility(DataManager.getInstance().favoriteNames.contains(user.lowerName) ? View.GONE : View.VISIBLE);
		((Button) findViewById(R.id.readcard_deleteFavoriteButton)).setVisibility(DataManager.getInstance().favoriteNames.contains(user.lowerName) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs two independent steps: a blocked user is taken off the block list with deleteBuddyNew2,
	 * and a favorite is removed with deleteBuddy2 for invisible or premium viewers. A user in
	 * neither set only gets the buttons refreshed.
	 */
	public void deleteFavorite(View view) {
		if (DataManager.getInstance().blockedUsers.contains(user.lowerName)) {
			DataManager.getInstance().removeFromBlockList(user.name);
			ConnectionService.getConnection().heartbeat.deleteBuddyNew2(user.name, DataManager.getInstance().ownUsername);
		}
		if (DataManager.getInstance().favoriteNames.contains(user.lowerName)) {
			DataManager.getInstance().removeFavorite(user.name);
			if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isPremiumStatus()) {
				ConnectionService.getConnection().heartbeat.deleteBuddy2(user.name);
			}
		}
		((Button) findViewById(R.id.readcard_addFavoriteButton)).setVisibility(DataManager.getInstance().favoriteNames.contains(user.lowerName) ? View.GONE : View.VISIBLE);
		((Button) findViewById(R.id.readcard_deleteFavoriteButton)).setVisibility(DataManager.getInstance().favoriteNames.contains(user.lowerName) ? View.VISIBLE : View.GONE);
	}

	public void acceptDate(View view) {
		// The request leaves invitingDates before the answer goes out, and the same holds for a
		// rejection.
		DataManager.getInstance().invitingDates.remove(user);
		// The date layout is hidden right after the answer is sent, without waiting for a reply.
		ConnectionService.getConnection().heartbeat.answerDateRequest(user.name, true);
		((LinearLayout) findViewById(R.id.readcard_date_layout)).setVisibility(View.GONE);
	}

	public void rejectDate(View view) {
		DataManager.getInstance().invitingDates.remove(user);
		// Sends false as the answer; the rest matches acceptDate.
		ConnectionService.getConnection().heartbeat.answerDateRequest(user.name, false);
		((LinearLayout) findViewById(R.id.readcard_date_layout)).setVisibility(View.GONE);
	}

	@Override
	public final void onUserUpdated(final User updatedUser) {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				findViewById(R.id.readcard_mainLayout).setVisibility(View.GONE);
				final TextView offlineTextView = (TextView) findViewById(R.id.readcard_offline);
				offlineTextView.setText(getString(R.string.user_is_offline_error) + " (" + updatedUser.name + ")");
				offlineTextView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public final void onUserRemoved(final User updatedUser) {
		// The seven profile rows below exist only in the eden app type; the per-field checks
		// further down can hide them again when their value is out of range.
		final boolean isEden = getString(R.string.app_typ).equalsIgnoreCase("eden");
		findViewById(R.id.readcard_familystatusLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_heightLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_weightLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_eyecolorLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_haircolorLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_searchLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_hobbyLayout).setVisibility(isEden ? View.VISIBLE : View.GONE);

		findViewById(R.id.readcard_mainLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.readcard_headerLayout).setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		findViewById(R.id.readcard_offline).setVisibility(View.GONE);
		TextView userNameTextView = ((TextView) findViewById(R.id.readcard_name));
		userNameTextView.setText(updatedUser.name);
		userNameTextView.setTextColor(updatedUser.getNameColor());

		{
			TextView imagesView = ((TextView) findViewById(R.id.readcard_imagecount));
			int imagecount = updatedUser.friendIds.size();
			// Examples: 0 entries shows no_images, 1 shows "1 " plus the image string, 3 shows "3
			// " plus the images string.
			imagesView.setText(imagecount > 0 ? updatedUser.friendIds.size() + " " + getString(imagecount > 1 ? R.string.images : R.string.image) : getString(R.string.no_images));
		}

		Button reportImageButton = (Button) findViewById(R.id.readcard_reportImageButton);
		// Hidden first; only the branch with an actual image can show it again.
		reportImageButton.setVisibility(View.INVISIBLE);

		ImageView userImage = (ImageView) findViewById(R.id.readcard_image);
		// A color of 0 is fully transparent, so no background shows behind the picture.
		userImage.setBackgroundColor(0);
		userImage.setVisibility(View.VISIBLE);
		// Users who are neither adult nor have entries in friendIds get the placeholder and no
		// report button, matching the gallery check in showImages.
		if (!updatedUser.isAdult() && (updatedUser.friendIds.size() <= 0)) {
			userImage.setImageResource(R.drawable.app_icon_fotodummy);
			reportImageButton.setVisibility(View.INVISIBLE);
		} else {
			// A cached firstImage is used directly; otherwise a loading drawable shows while
			// ImageLoader fetches the thumbnail.
			if (updatedUser.firstImage != null) {
				userImage.setImageBitmap(updatedUser.firstImage);
			} else {
				userImage.setImageResource(R.drawable.app_imageloader01);
				DataManager dataManager = DataManager.getInstance();
				// The address combines the URL-encoded user name with a random number, so each
				// request address differs.
				String value = "http://gallery.chatapp.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + DataManager.urlEncode(updatedUser.name) + "&g=1&thumb50=true&random=" + Math.abs(dataManager.random.nextInt());
				new ImageLoader(userImage).load(value);
			}

			// Moderators' images cannot be reported from the card.
			reportImageButton.setVisibility(updatedUser.isModerator() ? View.INVISIBLE : View.VISIBLE);
		}
		Button chestImage = (Button) findViewById(R.id.readcard_ranking_image);
		// Icon by rankValue: negative gives the red crown, 1 to 499 the plain crown, 500 to 999
		// crown500, 1000 and above crown1000. The number is printed only below 500: 250 shows
		// "250", 750 shows no text, -3 shows "-3". Rankings are requested for any nonzero value.
		if (updatedUser.rankValue != 0) {
			chestImage.setBackgroundResource(updatedUser.rankValue < 0 ? R.drawable.icon_crownred : updatedUser.rankValue < 500 ? R.drawable.icon_crown : updatedUser.rankValue < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
			chestImage.setText((updatedUser.rankValue < 500 ? updatedUser.rankValue : "") + "");
			ConnectionService.getConnection().heartbeat.sendGetPlayerRankings(updatedUser.name);
			chestImage.setVisibility(View.VISIBLE);
		} else {
			chestImage.setVisibility(View.INVISIBLE);
		}

		final boolean isEden1 = getString(R.string.app_typ).equalsIgnoreCase("eden");
		final RelativeLayout locationLayout = (RelativeLayout) findViewById(R.id.readcard_locationLayout);
		locationLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// The location row needs a nonempty status text; it becomes clickable only when a map is
		// available and both coordinates are nonzero.
		if (updatedUser.getStatusText().length() > 0) {
			TextView location = ((TextView) findViewById(R.id.readcard_location));
			location.setText(updatedUser.getStatusText());
			locationLayout.setVisibility(View.VISIBLE);
			if (googleMapsAvailable && updatedUser.latitude != 0 && updatedUser.longitude != 0) {
				final String userName = updatedUser.name;
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						locationLayout.setPressed(true);
						Intent myIntent = new Intent(ReadCardActivity.this, LocationMapActivity.class);
						myIntent.putExtra("username", userName);
						// The map activity gets only the name, so the full user is handed over
						// through selectedUser before it starts.
						DataManager.getInstance().selectedUser = updatedUser;
						startActivity(myIntent);
					}
				};
				locationLayout.setEnabled(true);
				locationLayout.setOnClickListener(listener);
				locationLayout.setPressed(true);
			} else if (amazonMapsAvailable && updatedUser.latitude != 0 && updatedUser.longitude != 0) {
				final String userName = updatedUser.name;
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						locationLayout.setPressed(true);
						Intent myIntent = new Intent(ReadCardActivity.this, LocationMapAmazonActivity.class);
						myIntent.putExtra("username", userName);
						DataManager.getInstance().selectedUser = updatedUser;
						startActivity(myIntent);
					}
				};
				locationLayout.setEnabled(true);
				locationLayout.setOnClickListener(listener);
				locationLayout.setPressed(true);
			} else {
				// Clears the listener a previous refresh may have set, so an old map link does not
				// survive a change of coordinates.
				locationLayout.setEnabled(false);
				locationLayout.setOnClickListener(null);
				locationLayout.setPressed(false);
			}
		} else {
			locationLayout.setVisibility(View.GONE);
		}
		RelativeLayout distanceLayout = (RelativeLayout) findViewById(R.id.readcard_distanceLayout);
		distanceLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// Distance shows for values 0 to 99999 and only alongside a status text; 42 shows "42 km",
		// 100000 hides the row.
		if (updatedUser.maxMessages >= 0 && updatedUser.maxMessages < 100000 && updatedUser.getStatusText().length() > 0) {
			TextView distanceText = ((TextView) findViewById(R.id.readcard_distance));
			distanceText.setText(updatedUser.maxMessages + " km");
			distanceLayout.setVisibility(View.VISIBLE);
		} else {
			distanceLayout.setVisibility(View.GONE);
		}
		RelativeLayout ageLayout = (RelativeLayout) findViewById(R.id.readcard_ageLayout);
		ageLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// Values above 15 are printed as a number and values 0 to 15 pick an ageList entry: 27
		// shows "27", 3 shows ageList[3]; negatives, and indices past the list, hide the row.
		if (updatedUser.previousRanking > 15) {
			TextView tv = ((TextView) findViewById(R.id.readcard_age));
			tv.setText(updatedUser.previousRanking + "");
			ageLayout.setVisibility(View.VISIBLE);
		} else if (updatedUser.previousRanking >= 0 && updatedUser.previousRanking < ageList.length) {
			TextView tv = ((TextView) findViewById(R.id.readcard_age));
			tv.setText(ageList[updatedUser.previousRanking]);
			ageLayout.setVisibility(View.VISIBLE);
		} else {
			ageLayout.setVisibility(View.GONE);
		}
		RelativeLayout genderLayout = (RelativeLayout) findViewById(R.id.readcard_genderLayout);
		genderLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// ranking picks a genderList entry; values outside the list hide the row.
		if (updatedUser.ranking >= 0 && updatedUser.ranking < genderList.length) {
			TextView genderView = ((TextView) findViewById(R.id.readcard_gender));
			genderView.setText(genderList[updatedUser.ranking]);
			genderLayout.setVisibility(View.VISIBLE);
		} else {
			genderLayout.setVisibility(View.GONE);
		}
		RelativeLayout familystatusLayout = (RelativeLayout) findViewById(R.id.readcard_familystatusLayout);
		familystatusLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// weight picks a familyList entry; the row shows only in the eden app type.
		if (updatedUser.weight >= 0 && updatedUser.weight < familyList.length && isEden1) {
			TextView familystatusView = ((TextView) findViewById(R.id.readcard_familystatus));
			familystatusView.setText(familyList[updatedUser.weight]);
			familystatusLayout.setVisibility(View.VISIBLE);
		} else {
			familystatusLayout.setVisibility(View.GONE);
		}
		RelativeLayout heightLayout = (RelativeLayout) findViewById(R.id.readcard_heightLayout);
		heightLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// depth is printed as is when positive; 0 or below hides the row.
		if (updatedUser.depth > 0 && isEden1) {
			TextView heightView = ((TextView) findViewById(R.id.readcard_height));
			heightView.setText(updatedUser.depth + "");
			heightLayout.setVisibility(View.VISIBLE);
		} else {
			heightLayout.setVisibility(View.GONE);
		}
		RelativeLayout weightLayout = (RelativeLayout) findViewById(R.id.readcard_weightLayout);
		weightLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// offset is printed as is when positive, in the eden app type only.
		if (updatedUser.offset > 0 && isEden1) {
			TextView weightView = ((TextView) findViewById(R.id.readcard_weight));
			weightView.setText(updatedUser.offset + "");
			weightLayout.setVisibility(View.VISIBLE);
		} else {
			weightLayout.setVisibility(View.GONE);
		}
		RelativeLayout eyecolorLayout = (RelativeLayout) findViewById(R.id.readcard_eyecolorLayout);
		eyecolorLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// friendCount picks an eyeList entry, in the eden app type only.
		if (updatedUser.friendCount >= 0 && updatedUser.friendCount < eyeList.length && isEden1) {
			TextView eyecolorView = ((TextView) findViewById(R.id.readcard_eyecolor));
			eyecolorView.setText(eyeList[updatedUser.friendCount]);
			eyecolorLayout.setVisibility(View.VISIBLE);
		} else {
			eyecolorLayout.setVisibility(View.GONE);
		}
		RelativeLayout haircolorLayout = (RelativeLayout) findViewById(R.id.readcard_haircolorLayout);
		haircolorLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// startX picks a hairList entry, in the eden app type only.
		if (updatedUser.startX >= 0 && updatedUser.startX < hairList.length && isEden1) {
			TextView haircolorView = ((TextView) findViewById(R.id.readcard_haircolor));
			haircolorView.setText(hairList[updatedUser.startX]);
			haircolorLayout.setVisibility(View.VISIBLE);
		} else {
			haircolorLayout.setVisibility(View.GONE);
		}
		RelativeLayout aboutmeLayout = (RelativeLayout) findViewById(R.id.readcard_aboutmeLayout);
		aboutmeLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// The about-me row shows the full getStatus text whenever it is nonempty.
		if (updatedUser.getStatus().length() > 0) {
			TextView aboutmeView = ((TextView) findViewById(R.id.readcard_aboutme));
			aboutmeView.setText(updatedUser.getStatus());
			aboutmeLayout.setVisibility(View.VISIBLE);
		} else {
			aboutmeLayout.setVisibility(View.GONE);
		}
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.readcard_searchLayout);
		searchLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// startY must be below searchList.length minus one to show the row. endX is then clamped
		// into searchForList: -2 becomes 0, and 99 becomes the last index.
		if (updatedUser.startY >= 0 && updatedUser.startY + 1 < searchList.length && isEden1) {
			TextView searchView = ((TextView) findViewById(R.id.readcard_search));
			findViewById(R.id.readcard_searchHeader);
			searchView.setText(searchList[updatedUser.startY]);
			TextView searchForView = ((TextView) findViewById(R.id.readcard_searchFor));
			findViewById(R.id.readcard_searchForHeader);
			int searchForPos = Math.max(0, updatedUser.endX);
			searchForPos = Math.min(searchForPos, searchForList.length - 1);
			searchForView.setText(searchForList[searchForPos]);
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.GONE);
		}
		RelativeLayout hobbyLayout = (RelativeLayout) findViewById(R.id.readcard_hobbyLayout);
		hobbyLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		// endY is a bit set over hobbyList. Example: endY 5, binary 101, lists hobbyList[0] and
		// hobbyList[2] on separate lines. Bits at or above hobbyList.length are ignored.
		if (updatedUser.endY > 0 && isEden1) {
			StringBuilder sb = new StringBuilder();
			boolean needNewline = false;
			// each set bit selects one entry of hobbyList
			for (int i = 0; i < hobbyList.length; i++) {
				// needNewline puts a line break between entries but not before the first.
				if (((updatedUser.endY) & (1 << i)) > 0) {
					if (needNewline) {
						sb.append("\n");
					}
					sb.append(hobbyList[i]);
					needNewline = true;
				}
			}
			TextView hobbyView = ((TextView) findViewById(R.id.readcard_hobby));
			hobbyView.setText(sb.toString());
			hobbyLayout.setVisibility(View.VISIBLE);
		} else {
			hobbyLayout.setVisibility(View.GONE);
		}
		// Add is offered only for a user who is not yet a favorite, not a moderator and not the
		// viewer's own name, compared case-insensitively.
		findViewById(R.id.readcard_addFavoriteButton).setVisibility(!DataManager.getInstance().favoriteNames.contains(updatedUser.lowerName) && (!updatedUser.isModerator()) && (!updatedUser.name.equalsIgnoreCase(DataManager.getInstance().ownUsername)) ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_deleteFavoriteButton).setVisibility(DataManager.getInstance().favoriteNames.contains(updatedUser.lowerName) ? View.VISIBLE : View.GONE);
		// The invitation button appears only for invisible viewers and for users with unread state
		// or guests, never for moderators or the viewer.
		findViewById(R.id.readcard_sendInvitationButton).setVisibility(DataManager.getInstance().isInvisible() && (updatedUser.hasUnread() || updatedUser.isGuest()) && (!updatedUser.isModerator()) && (!updatedUser.name.equalsIgnoreCase(DataManager.getInstance().ownUsername)) ? View.VISIBLE : View.GONE);

		// premium drives the unblock button here and the blocked icon further down; removeBlocked
		// clears it.
		findViewById(R.id.readcard_removeFromBlockedListButton).setVisibility(updatedUser.premium ? View.VISIBLE : View.GONE);
		findViewById(R.id.readcard_witeMessageButton).setVisibility(hideWriteButton ? View.GONE : View.VISIBLE);
		findViewById(R.id.readcard_deleteDateButton).setVisibility(deleteDateShown ? View.VISIBLE : View.GONE);

		// an invitation to the same game is offered again only after a minute
		final long now = System.currentTimeMillis();
		// Each game button needs its DataManager switch on, more than 60000 ms since the time its
		// invite method stamped, and a user who passes that game's predicate or is not online or
		// has no account. Example: invited at t, a refresh at t+30000 hides the button, one at
		// t+61000 shows it again.
		boolean showInviteKnobel = DataManager.getInstance().showGames && now - updatedUser.createdAt > 60000L && (updatedUser.isStaff() || !updatedUser.online || !updatedUser.hasAccount());
		boolean showInviteSkat = DataManager.getInstance().showChat && now - updatedUser.updatedAt > 60000L && (updatedUser.isBasic() || !updatedUser.online || !updatedUser.hasAccount());
		boolean showInviteCanasta = DataManager.getInstance().videoEnabled && now - updatedUser.loginTime > 60000L && (updatedUser.isPartner() || !updatedUser.online || !updatedUser.hasAccount());
		boolean showInviteBackgammon = DataManager.getInstance().showNewsFeed && now - updatedUser.pingTime > 60000L && (updatedUser.isSupport() || !updatedUser.online || !updatedUser.hasAccount());
		boolean showInviteMauMau = DataManager.getInstance().showFavorites && now - updatedUser.expiresAt > 60000L && (updatedUser.isBanned() || !updatedUser.online || !updatedUser.hasAccount());

		((Button) findViewById(R.id.readcard_skatInvitationButton)).setVisibility(showInviteSkat ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.readcard_knobelInvitationButton)).setVisibility(showInviteKnobel ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.readcard_canastaInvitationButton)).setVisibility(showInviteCanasta ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.readcard_backgammonInvitationButton)).setVisibility(showInviteBackgammon ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.readcard_maumauInvitationButton)).setVisibility(showInviteMauMau ? View.VISIBLE : View.GONE);

		LinearLayout dateLayout = (LinearLayout) findViewById(R.id.readcard_date_layout);
		// The accept and reject buttons show only while DataManager reports a date request from
		// this user.
		boolean hasDateRequest = DataManager.getInstance().hasDateRequest(updatedUser.name);
		dateLayout.setVisibility(hasDateRequest ? View.VISIBLE : View.GONE);

		ImageView genderIcon = (ImageView) findViewById(R.id.userlist_entry_gender);
		genderIcon.setVisibility(View.VISIBLE);
		// The first of isFollower, isFollowing and isMutual that holds picks the icon; when none
		// holds the icon is cleared and hidden.
		if (updatedUser.isFollower()) {
			genderIcon.setImageResource(R.drawable.icon_male);
		} else {
			if (updatedUser.isFollowing()) {
				genderIcon.setImageResource(R.drawable.icon_female);
			} else {
				if (updatedUser.isMutual()) {
					genderIcon.setImageResource(R.drawable.icon_couple);
				} else {
					genderIcon.setImageBitmap(null);
					genderIcon.setVisibility(View.GONE);
				}
			}
		}

		ImageView vipIcon = (ImageView) findViewById(R.id.userlist_entry_vip);
		vipIcon.setVisibility(View.VISIBLE);
		// Shown for muted users or users with an account. The first matching game predicate picks
		// the icon, place_vip is the default, and a muted user who is not offline always gets
		// place_vip.
		if (updatedUser.isMuted() || updatedUser.hasAccount()) {
			int bg = R.drawable.place_vip;

			if (updatedUser.isStaff()) {
				bg = R.drawable.icon_playknobel;
			} else if (updatedUser.isBasic()) {
				bg = R.drawable.icon_playskat;
			} else if (updatedUser.isPartner()) {
				bg = R.drawable.icon_playcanasta;
			} else if (updatedUser.isSupport()) {
				bg = R.drawable.bg_icon_playbackgammon;
			} else if (updatedUser.isBanned()) {
				bg = R.drawable.maumau_icon_playmaumau;
			}
			if (!updatedUser.isOffline() && updatedUser.isMuted()) {
				bg = R.drawable.place_vip;
			}
			vipIcon.setImageResource(bg);
		} else {
			vipIcon.setImageBitmap(null);
			vipIcon.setVisibility(View.GONE);
		}

		ImageView mobileIcon = (ImageView) findViewById(R.id.userlist_entry_mobile);
		mobileIcon.setVisibility(View.VISIBLE);
		// The mobile icon follows online alone.
		if (updatedUser.online) {
			mobileIcon.setImageResource(R.drawable.icon_iphone);
		} else {
			mobileIcon.setImageBitmap(null);
			mobileIcon.setVisibility(View.GONE);
		}

		ImageView offlineIcon = (ImageView) findViewById(R.id.userlist_entry_offline);
		offlineIcon.setVisibility(View.VISIBLE);
		if (updatedUser.hasNoUnread()) {
			offlineIcon.setImageResource(R.drawable.icon_offline);
		} else {
			offlineIcon.setImageBitmap(null);
			offlineIcon.setVisibility(View.GONE);
		}

		ImageView afkIcon = (ImageView) findViewById(R.id.userlist_entry_afk);
		afkIcon.setVisibility(View.VISIBLE);
		// The away icon needs both hasUnread and isPinned.
		if (updatedUser.hasUnread() && updatedUser.isPinned()) {
			afkIcon.setImageResource(R.drawable.icon_afk);
		} else {
			afkIcon.setImageBitmap(null);
			afkIcon.setVisibility(View.GONE);
		}

		ImageView certifiedIcon = ((ImageView) findViewById(R.id.userlist_entry_certified_image));
		certifiedIcon.setVisibility(View.VISIBLE);
		if (updatedUser.isHidden()) {
			certifiedIcon.setImageResource(R.drawable.icon_ok);
		} else {
			certifiedIcon.setImageBitmap(null);
			certifiedIcon.setVisibility(View.GONE);
		}

		ImageView blockedIcon = ((ImageView) findViewById(R.id.userlist_entry_blocked));
		blockedIcon.setVisibility(View.VISIBLE);
		if (updatedUser.premium) {
			blockedIcon.setImageResource(R.drawable.icon_ignore);
		} else {
			blockedIcon.setImageBitmap(null);
			blockedIcon.setVisibility(View.GONE);
		}

		ImageView countryIcon = ((ImageView) findViewById(R.id.userlist_entry_country));
		countryIcon.setVisibility(View.VISIBLE);
		// No flag for an empty code or "de". The drawable is found by the name "country_" plus the
		// code, and the pair "rs" with the status text "kosovo" uses country_kosovo instead.
		if (updatedUser.getCountryCode() != null && updatedUser.getCountryCode().length() > 0 && !updatedUser.getCountryCode().equalsIgnoreCase("de")) {
			if (updatedUser.getCountryCode().equalsIgnoreCase("rs") && updatedUser.getStatusText() != null && updatedUser.getStatusText().equalsIgnoreCase("kosovo")) {
				countryIcon.setImageResource(getResources().getIdentifier("country_kosovo", "drawable", getPackageName()));
			} else {
				countryIcon.setImageResource(getResources().getIdentifier("country_" + updatedUser.getCountryCode(), "drawable", getPackageName()));
			}
		} else {
			countryIcon.setImageBitmap(null);
			countryIcon.setVisibility(View.GONE);
		}

		RelativeLayout rankingLayout = ((RelativeLayout) findViewById(R.id.streamlist_owner_ranking_layout));
		TextView rankingPos = ((TextView) findViewById(R.id.streamlist_owner_ranking_positive_text));
		TextView rankingNeg = ((TextView) findViewById(R.id.streamlist_owner_ranking_negative_text));
		// Only a positive level is shown, in the green layout with the negative text emptied; zero
		// or below hides the layout.
		if (updatedUser.level > 0) {
			rankingLayout.setBackgroundResource(R.drawable.thumbscountgreen);
			rankingPos.setText(updatedUser.level + "");
			rankingNeg.setText("");
			rankingLayout.setVisibility(View.VISIBLE);
		} else {
			rankingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		((MainApplication) getApplication()).trackScreen("ReadCardActivity");
		super.onStart();
	}

	public void inviteToKnobel(View v) {
		((Button) findViewById(R.id.readcard_knobelInvitationButton)).setVisibility(View.GONE);
		// This timestamp hides the Knobel button in onUserRemoved for the next 60000 ms.
		user.createdAt = System.currentTimeMillis();
		// Sends the invitation with code 4 and the table id of phoenixGameA's current table; the
		// button is already hidden and the stamp already set when the request goes out.
		ConnectionService.getConnection().heartbeat.sendGameInvitation(user, getString(R.string.invited_to_game, DataManager.getInstance().ownUsername), 4, DataManager.getInstance().phoenixGameA.currentTable.tableId);
	}

	public void inviteToCanasta(View v) {
		((Button) findViewById(R.id.readcard_canastaInvitationButton)).setVisibility(View.GONE);
		// This timestamp hides the Canasta button in onUserRemoved for the next 60000 ms.
		user.loginTime = System.currentTimeMillis();
		// Same steps as inviteToKnobel, with code 3 and the canasta table.
		ConnectionService.getConnection().heartbeat.sendGameInvitation(user, getString(R.string.invited_to_game, DataManager.getInstance().ownUsername), 3, DataManager.getInstance().canastaGame.currentTable.tableId);
	}

	public void inviteToSkat(View v) {
		((Button) findViewById(R.id.readcard_skatInvitationButton)).setVisibility(View.GONE);
		// This timestamp hides the Skat button in onUserRemoved for the next 60000 ms.
		user.updatedAt = System.currentTimeMillis();
		// Same steps with code 1 and the id field of the skat table.
		ConnectionService.getConnection().heartbeat.sendGameInvitation(user, getString(R.string.invited_to_game, DataManager.getInstance().ownUsername), 1, DataManager.getInstance().skatGame.currentTable.id);
	}

	public void inviteToBackgammon(View v) {
		((Button) findViewById(R.id.readcard_backgammonInvitationButton)).setVisibility(View.GONE);
		// This timestamp hides the Backgammon button in onUserRemoved for the next 60000 ms.
		user.pingTime = System.currentTimeMillis();
		// Same steps with code 7 and phoenixGameB's table.
		ConnectionService.getConnection().heartbeat.sendGameInvitation(user, getString(R.string.invited_to_game, DataManager.getInstance().ownUsername), 7, DataManager.getInstance().phoenixGameB.currentTable.tableId);
	}

	public void inviteToMauMau(View v) {
		((Button) findViewById(R.id.readcard_maumauInvitationButton)).setVisibility(View.GONE);
		// This timestamp hides the MauMau button in onUserRemoved for the next 60000 ms.
		user.expiresAt = System.currentTimeMillis();
		// Same steps with code 9 and phoenixGameC's table.
		ConnectionService.getConnection().heartbeat.sendGameInvitation(user, getString(R.string.invited_to_game, DataManager.getInstance().ownUsername), 9, DataManager.getInstance().phoenixGameC.currentTable.tableId);
	}

	public void deleteDate(View v) {
		// Removes every entry whose name matches case-insensitively, not just the first. Example:
		// with [a, B, b] and user "b", index 1 is removed, i steps back to 0, and the loop then
		// checks index 1 again, where the second "b" now sits.
		for (int i = 0; i < DataManager.getInstance().matchedDates.size(); i++) {
			if (DataManager.getInstance().matchedDates.get(i).name.equalsIgnoreCase(user.name)) {
				DataManager.getInstance().matchedDates.remove(i);
				i--;
			}
		}
		// Typing is reported stopped before the delete request goes to the server.
		DataManager.getInstance().chatStateManager.notifyTypingStopped();
		ConnectionService.getConnection().heartbeat.deleteDate(user.name);
		// Cleared so that onUserRemoved keeps the delete button hidden on later refreshes.
		deleteDateShown = false;
		findViewById(R.id.readcard_deleteDateButton).setVisibility(View.GONE);
	}

	public void reportImage(View v) {
		// A user without image entries has nothing to report; the cached image is dropped and the
		// card closes.
		if (user.friendIds == null || user.friendIds.size() <= 0) {
			user.firstImage = null;
			finish();
		} else {
			// Only the first gallery entry is reported, for either kind of viewer.
			final int gallery = user.friendIds.get(0);
			if (DataManager.getInstance().isInvisible()) {
				Intent myIntent = new Intent(this, ReportImageActivity.class);
				// ReportImageActivity receives only the username, so the gallery id is handed over
				// in heightHint.
				user.heightHint = gallery;
				myIntent.putExtra("username", user.name);
				startActivity(myIntent);
			} else {
				// Other viewers report at once: a toast confirms, the request is sent, and the
				// cached image and first entry are dropped so the next refresh loads the picture
				// again with one image fewer.
				Toast.makeText(this, R.string.reported_image, Toast.LENGTH_LONG).show();
				ConnectionService.getConnection().heartbeat.reportImage(user.name, gallery);
				user.firstImage = null;
				if (user.imageCache != null) {
					user.imageCache.remove(Integer.valueOf(gallery));
				}
				// The int literal makes this remove by index, dropping the first entry of
				// friendIds.
				user.friendIds.remove(0);
			}
		}
	}
}
