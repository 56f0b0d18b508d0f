/*
 * Shows one of several user lists, or a list of video streams, in a ListFragment whose segment
 * buttons choose which adapter is attached; each adapter wraps a list held by the DataManager
 * singleton. The static fields segment, listIndex, scrollPositions, savedUsers, lastUser and
 * scrollOffset keep the chosen list and its scroll spot across fragment instances. onPause,
 * onScrollStateChanged and setSegment write that state; setSegment and scrollToSavedUser (run at
 * the end of refreshLists) read it back to put the same user on top again. onStart registers the
 * fragment with the EventDispatcher for connection and video stream callbacks, and onDestroy
 * removes it. Starting a stream asks for camera and audio permission, sets DataManager.chatLocked,
 * and the stream callbacks clear it and open the Twilio server or client activity.
 */
package de.jaltavik.mobile.android.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Permissions;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.parcelable.IntParcel;
import de.jaltavik.mobile.android.base.videostreaming.StreamListAdapter;
import de.jaltavik.mobile.android.base.videostreaming.TwilioVideoStreamingClientActivity;
import de.jaltavik.mobile.android.base.videostreaming.TwilioVideoStreamingServerActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as click handler for every button wired in onCreateView, as scroll listener of its own
 * ListView, as a sidebar page of MainDrawerActivity, and as the listener handed to every
 * UserListAdapter and to the StreamListAdapter.
 */
public class UserListFragment extends ListFragment implements View.OnClickListener, AbsListView.OnScrollListener, 
MainDrawerActivity.SidebarPage, EventDispatcher.ConnectionListener, EventDispatcher.VideoStreamListener,
UserListAdapter.FavoriteListener
{
	private static final String TAG = UserListFragment.class.getName();
	
	/**
	 * Segment numbers 0 to 5 match segmentButton0 to segmentButton4 plus countryButton, so
	 * SEGMENTS - 1 (5) is the country segment and SEGMENTS - 2 (4) is segmentButton4.
	 */
	private static final int SEGMENTS = 6;
	/**
	 * List indexes are separate from segment numbers: they are the values of listIndex and the
	 * slots of scrollPositions and savedUsers. One segment can map to several indexes, e.g.
	 * segment 0 yields ALL, COUNTRY, RADIUS or COUPLE depending on segment0Mode.
	 */
	private static final int ALL_USER_INDEX = 0;
	private static final int FAVORITE_USER_INDEX = 1;
	private static final int COUNTRY_USER_INDEX = 2;
	private static final int RADIUS_USER_INDEX = 3;
	private static final int ONLINE_USER_INDEX = 4;
	private static final int VIP_USER_INDEX = 5;
	private static final int NEW_USER_INDEX = 6;
	private static final int VIDEO_USER_INDEX = 7;
	private static final int COUPLE_USER_INDEX = 8;
	private static final int STREAM_INDEX = 9;
	/**
	 * First visible row per list index, ten slots so STREAM_INDEX (9) is in range. Being static,
	 * it outlives a recreated fragment.
	 */
	private static final int scrollPositions[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Top user of the current list at the last save; scrollToSavedUser finds it again by
	 * reference. Any scroll start and any segment change clear it.
	 */
	private static User lastUser = null;
	/**
	 * Top user per list index, matched by reference in setSegment so the view follows that user
	 * even if rows shift above it.
	 */
	private static final User savedUsers[] = {null, null, null, null, null, null, null, null, null, null};
	/**
	 * Pixel top of the first visible row, taken when scrolling stops, so scrollToSavedUser can
	 * restore a partly scrolled row and not only its index.
	 */
	private static int scrollOffset = 0;
	
	/**
	 * Selected segment 0 to 5; the static block below runs after this initializer in textual
	 * order, so the class starts on segment 0.
	 */
	private static int segment = -1;
	private static int listIndex = 0;
	/**
	 * Set once and never reset in this class, so the game guest dialog shows at most once while
	 * the static state lives.
	 */
	private static boolean guestDialogShown = false;
	/**
	 * Row of the last search hit; the next search starts after it. Changing list or query resets
	 * it to 0.
	 */
	private int searchIndex = 0;
	/**
	 * True while the list is not idle. It blocks scrollToSavedUser from jumping under the user's
	 * finger and is reported through isImageLoadingPaused.
	 */
	private boolean scrolling;
	private ImageButton segmentButton0, segmentButton1, segmentButton2, segmentButton3, segmentButton4, countryButton, searchButton;
	private RelativeLayout sideMenuButton, sideMenuCounter;
	private TextView sideMenuCounterText, header1, header2, noLocationText;
	private LinearLayout searchLayout;
	private EditText searchEdit;
	
	/**
	 * Each adapter wraps the DataManager list given in onCreateView, e.g. femaleUsersAdapter wraps
	 * countryUsers and radiusUsersAdapter wraps favoriteUsers; setSegment and scrollToSavedUser
	 * pair each adapter with a fixed list index.
	 */
	private ArrayAdapter<User> allUsersAdapter;
	private ArrayAdapter<User> coupleUsersAdapter;
	private ArrayAdapter<User> countryUsersAdapter;
	private UserListAdapter favoriteUsersAdapter;
	private ArrayAdapter<User> femaleUsersAdapter;
	private ArrayAdapter<User> maleUsersAdapter;
	private ArrayAdapter<User> newestLogonsAdapter;
	private ArrayAdapter<User> radiusUsersAdapter;
	private ArrayAdapter<User> certifiedUsersAdapter;
	private ArrayAdapter<Stream> streamAdapter;
	private ImageButton editButton;
	
	/**
	 * Host activity, set in onAttach and used to open and close the drawer and to resolve the
	 * package name for flag drawables.
	 */
	private MainDrawerActivity drawerActivity;
	private Button startStreamingButton;
	
	/**
	 * Overrides the -1 from the field initializer, so setSegment in onActivityCreated starts with
	 * a valid segment on first use.
	 */
	static
	{
		segment = ALL_USER_INDEX;
		listIndex = ALL_USER_INDEX;
	}
	
	/**
	 * Fails fast with a clearer message when the host is not a MainDrawerActivity, because the
	 * drawer calls below need that type.
	 */
	@Override
    public void onAttach(Context activity)
	{
        super.onAttach(activity);
        
        try
        {
            drawerActivity = (MainDrawerActivity) activity;
            drawerActivity.closeDrawer();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
        }
    }
	
	/**
	 * Account checks come first, then list state is repaired, the keyboard is kept down, the
	 * backdrop and badges are refreshed, and the drawer is closed before super.onResume runs.
	 */
	@Override
	public void onResume()
	{
		DataManager.getInstance().setCurrentActivity(this.getActivity(), "UserListActivity");
		// In the Eden app segmentButton1 shows the stream count badge and segmentButton4 starts
		// with the distance icon.
		if (DataManager.getInstance().isEdenApp())
		{
			updateStreamBadge();
			segmentButton4.setImageResource(R.drawable.icon_distance_users);
		}
		
		// Only the first matching branch runs: a lost connection logs out, open invites show
		// payment, a forced password opens ForceEnterPasswordActivity, and only then can the guest
		// dialog appear.
		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else if (DataManager.getInstance().hasOpenInvites())
		{
			DataManager.getInstance().showPaymentActivity(getActivity());
		}
		else if (DataManager.getInstance().mustSetPassword)
		{
			Intent intent = new Intent(this.getActivity(), ForceEnterPasswordActivity.class);
			this.getActivity().startActivity(intent);
		}
		else if (DataManager.getInstance().isGameApp() && !DataManager.getInstance().isInvisible() 
		&& !guestDialogShown && (DataManager.getInstance().ownSettingFlags & 1) > 0)
		{
			// Reached only in the game app for a user who is not invisible, when bit 0 of
			// ownSettingFlags is set and the dialog was not shown yet; the flag is set before
			// showing so a second resume skips it.
			guestDialogShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setMessage(R.string.game_portal_guest_message);
			builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public final void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	
		// A location counts as known when either coordinate is non-zero; then the online list
		// replaces the noLocationText that setSegment shows when both are 0.0. Returning to the
		// favorites list instead leaves its delete mode.
		if (listIndex == ONLINE_USER_INDEX && (DataManager.getInstance().latitude != 0.0 || DataManager.getInstance().longitude != 0.0))
		{
			noLocationText.setVisibility(View.GONE);
			this.getListView().setVisibility(View.VISIBLE);
		}
		else if (listIndex == FAVORITE_USER_INDEX && favoriteUsersAdapter.showDeleteButton)
		{
			favoriteUsersAdapter.showDeleteButton = false;
			favoriteUsersAdapter.notifyDataSetChanged();
		}
		
		// The keyboard is hidden now and again in the posted runnable below, since the window may
		// still show it until layout finishes.
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
		
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// onStart sets the search field INVISIBLE; it becomes visible again only here, after the
		// keyboard is suppressed.
		searchEdit.setVisibility(View.VISIBLE);
		
		LinearLayout mainLayout = (LinearLayout)this.getView().findViewById(R.id.userlist_mainLayout);
		mainLayout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(this.getResources(), this.getActivity()));
		onSidebarSelected();
		
		// Runs after the list's next layout pass; the activity null check covers the fragment
		// being detached by then.
		this.getListView().post(new Runnable()
		{   
			@Override
			public final void run()
			{
				Activity activity = getActivity();
				if (activity != null)
				{
					((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
			}   
		});
    	
		// drawerActivity is set in onAttach; the drawer adapter is refreshed so its entries match
		// the current state.
		if (drawerActivity != null)
		{
			drawerActivity.closeDrawer();
			drawerActivity.drawerAdapter.notifyDataSetChanged();
		}
    	
		// Runs last so the country button and segmentButton4 backgrounds match both the latest VIP
		// list and the restored segment.
		updateCountryFlag();
		super.onResume();
 	}
	
	private void updateCountryFlag()
	{
		// The country segment needs more than one VIP user, country matching enabled, and a
		// non-empty party name other than "DE". The flag drawable is found by name as "country_" +
		// ownCountryCode.
		if (DataManager.getInstance().vipUsers.size() > 1 && DataManager.getInstance().countryMatchEnabled && DataManager.getInstance().ownCountryCode != null 
				&& DataManager.getInstance().ownCountryCode.length() > 0 && !DataManager.getInstance().ownCountryCode.equalsIgnoreCase("DE"))
		{
			new StringBuilder("onResume: trying to set country to country_").append(DataManager.getInstance().ownCountryCode);
			// The drawable is resolved by name at runtime, e.g. an ownCountryCode of "fr" looks up
			// country_fr in the app package; the code is used with its case unchanged.
			countryButton.setImageResource(this.getResources().getIdentifier("country_" + DataManager.getInstance().ownCountryCode, "drawable", 
					drawerActivity.getPackageName()));
			countryButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hiding the country button must not leave its segment selected, so segment 5 falls
			// back to segment 0 without counting as a tap.
			countryButton.setVisibility(View.GONE);
			if  (segment == SEGMENTS - 1)
			{
				setSegment(0, false);
			}
		}
		
		// segmentButton4 takes a center style when the country button sits to its right and the
		// right-edge style when it is last, each in a pressed variant when segment 4 is selected.
		segmentButton4.setBackgroundResource(countryButton.getVisibility() == View.VISIBLE ?
				(segment != SEGMENTS - 2 ? R.drawable.app_table_row05_buttoncenter : R.drawable.app_table_row05_buttoncenter_pressed) :
					(segment != SEGMENTS - 2 ? R.drawable.app_table_row05_buttonright : R.drawable.app_table_row05_buttonright_pressed));

		// The country button is always the right-edge button; it shows pressed only when segment 5
		// is selected.
		countryButton.setBackgroundResource(segment != SEGMENTS - 1 ? 
				R.drawable.app_table_row05_buttonright : R.drawable.app_table_row05_buttonright_pressed);
	}
	
	/**
	 * Saves where the current list stands so the next onResume or setSegment can restore it; the
	 * stream list keeps no scroll state.
	 */
	@Override
	public void onPause()
	{
		if (listIndex != STREAM_INDEX)
		{
			scrollPositions[listIndex] = this.getListView().getFirstVisiblePosition();
			
			// Row 0 means the top of the list, so no user is kept and a later restore simply stays
			// at the top.
			if (scrollPositions[listIndex] == 0)
			{
				savedUsers[listIndex] = null;
				lastUser = null;
			}
			else if (getListAdapter() != null && getListAdapter().getCount() > scrollPositions[listIndex])
			{
				// Kept only when the row exists, e.g. first visible 12 in a list of 40 stores the
				// user at row 12 as both savedUsers entry and lastUser.
				savedUsers[listIndex] = (User) getListAdapter().getItem(this.getListView().getFirstVisiblePosition());
				lastUser = savedUsers[listIndex];
			}
			new StringBuilder("onPause: saved scroll ").append(scrollPositions[listIndex]).append(" for index ").append(listIndex);
		}
		
		super.onPause();
	}
	
	/**
	 * Builds the view, wires every button to onClick, and makes new adapters over the shared
	 * DataManager lists each time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 	{
		View view = inflater.inflate(R.layout.userlist, container, false);
		
		header1 = (TextView)view.findViewById(R.id.userlist_header1);
		header2 = (TextView)view.findViewById(R.id.userlist_header2);
		noLocationText = (TextView)view.findViewById(R.id.userlist_no_location);
		searchLayout = (LinearLayout)view.findViewById(R.id.userlist_searchLayout);
		searchLayout.setBackgroundDrawable(DataManager.getInstance().getCellBackground());
		searchEdit = (EditText)view.findViewById(R.id.userlist_searchEdit);
		
		startStreamingButton = (Button)view.findViewById(R.id.userlist_start_streaming_button);
		startStreamingButton.setVisibility(View.GONE);
		startStreamingButton.setOnClickListener(this);
		
		segmentButton0 = (ImageButton)view.findViewById(R.id.userlist_select0);
		segmentButton0.setOnClickListener(this);
			
		segmentButton1 = (ImageButton)view.findViewById(R.id.userlist_select1);
		segmentButton1.setOnClickListener(this);
		
		segmentButton2 = (ImageButton)view.findViewById(R.id.userlist_select2);
		segmentButton2.setOnClickListener(this);
		
		segmentButton3 = (ImageButton)view.findViewById(R.id.userlist_select3);
		segmentButton3.setOnClickListener(this);
		
		segmentButton4 = (ImageButton)view.findViewById(R.id.userlist_select4);
		segmentButton4.setOnClickListener(this);
		
		countryButton = (ImageButton)view.findViewById(R.id.userlist_select5);
		countryButton.setOnClickListener(this);

		searchButton = (ImageButton)view.findViewById(R.id.userlist_searchButton);
		searchButton.setOnClickListener(this);
		
		sideMenuButton = (RelativeLayout)view.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);

		sideMenuCounter = (RelativeLayout)view.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView)view.findViewById(R.id.side_menu_counter_text);	
		
		// Each adapter receives this fragment as its listener; only radiusUsersAdapter passes true
		// as the fifth constructor argument.
		allUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().allUsers, false, false, this);
		coupleUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().guestUsers, false, false, this);
		countryUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().vipUsers, false, false, this);
		favoriteUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().onlineUsers, false, false, this);
		femaleUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().countryUsers, false, false, this);
		maleUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().distanceUsers, false, false, this);
		newestLogonsAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().newUsers, false, false, this);
		certifiedUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().videoUsers, false, false, this);
		radiusUsersAdapter = new UserListAdapter(this.getActivity(), R.layout.userlist_entry, DataManager.getInstance().favoriteUsers, false, true, this);
		streamAdapter = new StreamListAdapter(this.getActivity(), R.layout.stream_list_entry, DataManager.getInstance().videoStreams, this);
		
		// Starts invisible; setSegment shows it only for the favorites list, where it toggles the
		// delete buttons.
		editButton = (ImageButton)view.findViewById(R.id.userlist_edit_button);
		editButton.setOnClickListener(this);
		editButton.setVisibility(View.INVISIBLE);
		
		return view;
 	}

	/**
	 * The ListView exists only after onCreateView, so the scroll listener and the first setSegment
	 * are applied here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
 	{
		this.getListView().setItemsCanFocus(true);
		this.getListView().setOnScrollListener(this);
		noLocationText.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		this.getListView().setVisibility(View.VISIBLE);

		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
		
		// Reapplies the static segment as not a user tap, so segment0Mode and segment4Mode are not
		// advanced.
		setSegment(segment, false);
		super.onActivityCreated(savedInstanceState);
 	}
	
	@Override
	public void onStart()
 	{
		((MainApplication)this.getActivity().getApplication()).trackScreen("UserListActivity");
			
		// Refreshes every adapter before the listeners are registered, so the first callbacks find
		// current lists.
		refreshLists();
		
		// connectionListeners is a collection, while mediaListener is a single field, so the
		// fragment that ran onStart most recently receives the video stream callbacks.
		DataManager.getInstance().eventDispatcher.addConnectionListener(this);
		DataManager.getInstance().eventDispatcher.mediaListener = this;
		
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
		// Stays hidden until onResume makes it visible again.
		searchEdit.setVisibility(View.INVISIBLE);
		
		super.onStart();
 	}
	
	@Override
	public void onDestroy()
 	{
		// Unregisters from both dispatcher channels; mediaListener is cleared only when it still
		// points here, so a newer fragment's registration is kept.
		DataManager.getInstance().eventDispatcher.connectionListeners.remove(this);
		EventDispatcher dispatcher = DataManager.getInstance().eventDispatcher;
		if (dispatcher.mediaListener == this)
		{
			dispatcher.mediaListener = null;
		}

		// The ads are held by DataManager and destroyed here whenever they exist.
		DataManager dataManager = DataManager.getInstance();
		if (dataManager.primaryAd != null)
		{
			dataManager.primaryAd.destroy();
		}
		if (dataManager.secondaryAd != null)
		{
			dataManager.secondaryAd.destroy();
		}
		super.onDestroy();
 	}
	
	/**
	 * After the lists change, moves the view so that lastUser is on top again with its saved pixel
	 * offset.
	 */
	@Override
	public final void scrollToSavedUser()
	{
		// Any failure while scrolling is caught and ignored, so a refresh never fails because of
		// scroll restoring.
		try
		{
			int index = 0;
			ArrayList<User> users = null;
			
			// Identifies the list by the attached adapter, using the same adapter-to-index pairs
			// as setSegment; users is only tested for null, so streamAdapter or no adapter leaves
			// it null and nothing is searched.
			if (getListAdapter() == allUsersAdapter)
			{
				users = DataManager.getInstance().allUsers;
				index = ALL_USER_INDEX;
			}
			else if (getListAdapter() == femaleUsersAdapter)
			{
				users = DataManager.getInstance().countryUsers;
				index = COUNTRY_USER_INDEX;
			}
			else if (getListAdapter() == maleUsersAdapter)
			{
				users = DataManager.getInstance().distanceUsers;
				index = RADIUS_USER_INDEX;
			}
			else if (getListAdapter() == coupleUsersAdapter)
			{
				users = DataManager.getInstance().guestUsers;
				index = COUPLE_USER_INDEX;
			}
			else if (getListAdapter() == favoriteUsersAdapter)
			{
				users = DataManager.getInstance().favoriteUsers;
				index = FAVORITE_USER_INDEX;
			}
			else if (getListAdapter() == radiusUsersAdapter)
			{
				users = DataManager.getInstance().onlineUsers;
				index = ONLINE_USER_INDEX;
			}
			else if (getListAdapter() == countryUsersAdapter)
			{
				users = DataManager.getInstance().vipUsers;
				index = VIP_USER_INDEX;
			}
			else if (getListAdapter() == newestLogonsAdapter)
			{
				users = DataManager.getInstance().newUsers;
				index = NEW_USER_INDEX;
			}
			else if (getListAdapter() == certifiedUsersAdapter)
			{
				users = DataManager.getInstance().videoUsers;
				index = VIDEO_USER_INDEX;
			}
			
			// Skipped while the finger moves and when no top user was saved.
			if (users != null  && lastUser != null && !scrolling)
			{
				boolean savedUserFound = false;
				// Searches by reference, so the user is found even after rows were inserted or
				// removed above it, e.g. a user saved at row 12 that is now at 15 becomes the new
				// position 15.
				for (int i = 0; i < getListAdapter().getCount(); ++i)
				{
					User user = (User)getListAdapter().getItem(i);
					if (user == lastUser)
					{
						scrollPositions[index] = i;
						savedUserFound = true;
				
						if (this.isAdded())
						{
							// isAdded guards the call, since getListView needs the view to exist.
							this.getListView().setSelectionFromTop(scrollPositions[index], scrollOffset);
							
							new StringBuilder("userListChanged: index is ").append(index).append(",  scrolled to ").append(scrollPositions[index]).append(" for top user ").
							append(user.name).append(", FirstVisiblePosition is ").append(getListView().getFirstVisiblePosition());
						}

						break;
					}
				}
				// A user no longer in the list is forgotten, so later refreshes stop searching for
				// it.
				if (!savedUserFound)
				{
					lastUser = null;
				}
			}
		}
		catch (Exception e)
		{
			new StringBuilder("tried to scroll to ").append(scrollPositions[listIndex]).append(" for index ").append(listIndex);
		}
	}
	
	/**
	 * Called on start and whenever the shared user lists change; it trims stale positions, redraws
	 * every adapter, updates headers and restores the top user.
	 */
	@Override
	public final void refreshLists()
	{
		// A position more than one past the end is reset, e.g. 10 users and a saved row 15 gives
		// 11 < 15 and a reset, while row 11 is kept; these six checks cover the ALL, COUNTRY,
		// RADIUS, ONLINE, FAVORITE and NEW indexes.
		if (DataManager.getInstance().allUsers.size() + 1 < scrollPositions[ALL_USER_INDEX])
		{
			scrollPositions[ALL_USER_INDEX] = 0;
		}
		if (DataManager.getInstance().countryUsers.size() + 1 < scrollPositions[COUNTRY_USER_INDEX])
		{
			scrollPositions[COUNTRY_USER_INDEX] = 0;
		}
		if (DataManager.getInstance().distanceUsers.size() + 1 < scrollPositions[RADIUS_USER_INDEX])
		{
			scrollPositions[RADIUS_USER_INDEX] = 0;
		}
		if (DataManager.getInstance().favoriteUsers.size() + 1 < scrollPositions[ONLINE_USER_INDEX])
		{
			scrollPositions[ONLINE_USER_INDEX] = 0;
		}
		if (DataManager.getInstance().onlineUsers.size() + 1 < scrollPositions[FAVORITE_USER_INDEX])
		{
			scrollPositions[FAVORITE_USER_INDEX] = 0;
		}
		if (DataManager.getInstance().newUsers.size() + 1 < scrollPositions[NEW_USER_INDEX])
		{
			scrollPositions[NEW_USER_INDEX] = 0;
		}
		
		// All adapters are notified, not only the attached one, since any DataManager list may
		// have changed.
		allUsersAdapter.notifyDataSetChanged();
		coupleUsersAdapter.notifyDataSetChanged();
		countryUsersAdapter.notifyDataSetChanged();
		favoriteUsersAdapter.notifyDataSetChanged();
		femaleUsersAdapter.notifyDataSetChanged();
		maleUsersAdapter.notifyDataSetChanged();
		newestLogonsAdapter.notifyDataSetChanged();
		radiusUsersAdapter.notifyDataSetChanged();
		certifiedUsersAdapter.notifyDataSetChanged();
		streamAdapter.notifyDataSetChanged();
		
		// getListView throws while the content view does not exist, so errors here are ignored.
		try
		{
			if (this.isAdded())
			{
				ListView listView = this.getListView();
				if (listView != null)
				{
					listView.forceLayout();
				}
			}
		}
		catch (Exception e)
		{}

		// Invisible and regular users get the inhabitant header, everyone else the guest header,
		// each filled in with the own username.
		header1.setText(DataManager.getInstance().getContext().getString(
				DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser() ? R.string.inhabitant_header : R.string.guest_header, 
				DataManager.getInstance().ownUsername));
		// The count comes from allUsersAdapter whatever list is shown.
		header2.setText(DataManager.getInstance().getContext().getString(R.string.usercount_header, "" + allUsersAdapter.getCount()));
		
		if (!DataManager.getInstance().soundEnabled)
		{
			InputMethodManager imm = (InputMethodManager) DataManager.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
		}
	
		// Runs after the adapters were notified, so the search uses the new row order.
		scrollToSavedUser();
	}

	/**
	 * On failure every saved position and top user is dropped; on success nothing is changed here.
	 */
	@Override
	public final void userListLoaded(boolean success)
	{
		new StringBuilder("userListLoaded(").append(success).append(")");
		
		if (!success)
		{
			for (int i = 0; i < scrollPositions.length; ++i)
			{
				scrollPositions[i] = 0;
				savedUsers[i] = null;
			}
			// May also move the selection off segment 5 when the country button is now hidden.
			updateCountryFlag();
		}
	}
	
	/**
	 * A lost connection or open invites take over any tap, so no button acts while either holds.
	 */
	@Override
    public void onClick(View v)
    {
		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else if (DataManager.getInstance().hasOpenInvites())
		{
			DataManager.getInstance().showPaymentActivity(getActivity());
		}
    	else if (v == segmentButton0)
    	{
    		setSegment(0, true);
    	}
    	else if (v == segmentButton1)
    	{
    		setSegment(1, true);
    	}
    	else if (v == segmentButton2)
    	{
    		setSegment(2, true);
    	}
    	else if (v == segmentButton3)
    	{
    		setSegment(3, true);    		
    	}
    	else if (v== segmentButton4)
    	{
    		setSegment(4, true);
    	}
    	else if (v == countryButton)
    	{
    		setSegment(5, true);    		    		
    	}
    	else if (v == searchButton)
    	{
    		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
    		
    		// Lower-cased with the German locale and trimmed before matching against each user's
    		// lowerName.
    		String search = searchEdit.getText().toString().toLowerCase(Locale.GERMANY).trim();
    		new StringBuilder("searching for '").append(search).append("'");
    			
    		// An empty query resets the search so the next real query starts from row 0.
    		if (search.length() <= 0)
    		{
    			searchIndex = 0;
    			lastSearch = "";
    		}
    		else
    		{
    			// A new query restarts at row 0; repeating the same query moves on from the last
    			// hit.
    			if (!search.equalsIgnoreCase(lastSearch))
    			{
    				searchIndex = 0;
    				lastSearch = search;
    			}

    			// jump to the next match after the current one, wrapping around to the first match
    			ArrayAdapter<User> userlist = ((ArrayAdapter<User>)getListAdapter());
    			// match is the first hit after searchIndex and firstMatch the first hit anywhere,
    			// used for the wrap.
    			int match = -1;
    			int firstMatch = -1;
        		for (int i = 0; i < userlist.getCount(); ++i)
        		{
        			// The row at searchIndex is skipped so the same hit is not found again; e.g.
        			// hits at 2, 5 and 9 with searchIndex 5 give 9, and the next tap wraps to 2.
        			if (i == searchIndex)
        			{
        			}
        			else if (userlist.getItem(i).lowerName.contains(search))
        			{
        				if (firstMatch < 0)
        				{
        					firstMatch = i;
        				}
        				
        				if (i > searchIndex)
        				{
        					match = i;
        					break;
        				}
        			}
        		}
        		
        		if (match < 0)
        		{
        			match = firstMatch;
        		}
        		
        		// With no hit the view and searchIndex stay unchanged.
        		if (match >= 0)
        		{
        			this.getListView().setSelection(match);
        			// The hit becomes the saved top user, so a later refresh or return to this
        			// list keeps it in view.
        			savedUsers[listIndex] = userlist.getItem(match);
        			lastUser = savedUsers[listIndex];
        			searchIndex = match;
        		}
    		}
    	}
    	else if (v == sideMenuButton)
    	{
    		drawerActivity.openDrawer();
    	}
    	else if (v == editButton)
    	{
    		// Toggles delete mode on the favorites adapter and redraws it; setSegment always turns
    		// it off.
    		favoriteUsersAdapter.showDeleteButton = !favoriteUsersAdapter.showDeleteButton;
    		favoriteUsersAdapter.notifyDataSetChanged();
    	}
    	else if (v == startStreamingButton)
    	{
    		startStreaming();
    	}
    }
    
    /**
     * Last query, compared case-insensitively with the next one to decide whether to continue or
     * restart.
     */
    private String lastSearch = "";
    /**
     * Sub-mode of segment 0, cycling 0 to 3 through the all, female, male and couple adapters; it
     * persists while the fragment lives.
     */
    private int segment0Mode = 0;
    /**
     * Sub-mode of segment 4 outside the game app: 0 is the radius list, 1 the favorites list.
     */
    private int segment4Mode = 0;
    
    /**
     * b is true for a user tap. The method resets every button and extra view, saves the old
     * list's scroll state, attaches the new adapter and list index, and then restores the scroll
     * state saved for the new list.
     */
    private void setSegment(int newSegment, boolean b)
    {
    	new StringBuilder("setSegment(").append(newSegment).append("), byUserTap= ").append(b);
    	
    	// Every button starts unpressed; the chosen case then sets only its own pressed
    	// background.
    	segmentButton0.setBackgroundResource(R.drawable.app_table_row05_buttonleft);
    	segmentButton1.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
    	segmentButton2.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
    	segmentButton3.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
    	segmentButton4.setBackgroundResource(countryButton.getVisibility() == View.VISIBLE ? 
    			R.drawable.app_table_row05_buttoncenter : R.drawable.app_table_row05_buttonright);
    	countryButton.setBackgroundResource(R.drawable.app_table_row05_buttonright);
    	startStreamingButton.setVisibility(View.GONE);
    	noLocationText.setVisibility(View.GONE);
    	this.getListView().setVisibility(View.VISIBLE);
    	searchLayout.setVisibility(View.VISIBLE);
    	editButton.setVisibility(View.GONE);
    	favoriteUsersAdapter.showDeleteButton = false;
    	
    	// Saves the old list before listIndex changes; unlike onPause, row 0 also stores its user
    	// when the list is not empty.
    	if (listIndex != STREAM_INDEX)
    	{
    		scrollPositions[listIndex] = this.getListView().getFirstVisiblePosition();
        	if (getListAdapter() != null && getListAdapter().getCount() > scrollPositions[listIndex])
        	{
        		savedUsers[listIndex] = (User) getListAdapter().getItem(this.getListView().getFirstVisiblePosition());
        	}
    		new StringBuilder("setSegment: saved scroll ").append(scrollPositions[listIndex]).append(" for index ").append(listIndex);
    	}
    	
    	// Gated cases that refuse the user call setSegment(0, false), open the matching advantages
    	// screen and return, so segment ends as 0 and the steps after the switch are skipped.
    	switch (newSegment)
    	{
    	case 0:
    		segmentButton0.setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
    		
    		// tapping the selected first segment again cycles through all, female, male and couple users
    		if (segment == 0 && b)
    		{
    			// Only a repeated tap on segment 0 advances the mode, e.g. 3 becomes (3 + 1) % 4 =
    			// 0, the all list; arriving from another segment reuses the current mode.
    			segment0Mode = (segment0Mode + 1) % 4;
    		}
    		
    		if (segment0Mode == 0)
    		{
    			this.setListAdapter(allUsersAdapter);
    			segmentButton0.setImageResource(R.drawable.icon_all_users);
    			listIndex = ALL_USER_INDEX;
    		}
    		else if (segment0Mode == 1)
    		{
    			this.setListAdapter(femaleUsersAdapter);
    			segmentButton0.setImageResource(R.drawable.icon_female_users);
    			listIndex = COUNTRY_USER_INDEX;
    		}
    		else if (segment0Mode == 2)
    		{
    			this.setListAdapter(maleUsersAdapter);
    			segmentButton0.setImageResource(R.drawable.icon_male_users);
    			listIndex = RADIUS_USER_INDEX;
    		}
    		else if (segment0Mode == 3)
    		{
    			this.setListAdapter(coupleUsersAdapter);
    			segmentButton0.setImageResource(R.drawable.icon_couple_users);
    			listIndex = COUPLE_USER_INDEX;
    		}
    		break;
    		
    	case 1:
    		// In the game app segment 1 is the radius list for invisible or regular users;
    		// elsewhere it is the stream list.
    		if (DataManager.getInstance().isGameApp())
        	{
    			if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser())
    			{
    				segmentButton1.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
    				this.searchIndex = 0;
    				this.setListAdapter(radiusUsersAdapter);
    				listIndex = ONLINE_USER_INDEX;
    				// Both coordinates at 0.0 count as no location, so the list is swapped for the
    				// noLocationText message.
    				if (DataManager.getInstance().latitude == 0.0 && DataManager.getInstance().longitude == 0.0)
    				{
    					noLocationText.setVisibility(View.VISIBLE);
    					this.getListView().setVisibility(View.GONE);
    				}
    			}
    			else
    			{
    				// Other game users fall back to the first segment and are shown the radius
    				// search advantage.
    				setSegment(0, false);
    				DataManager.getInstance().openAdvantages(R.string.Advantage_RadiusSearch, this.getActivity());
    				return;
    			}
    		}
    		else
    		{
        		// The stream list hides the search bar and shows the start streaming button;
        		// listIndex becomes STREAM_INDEX, which keeps no scroll state.
        		segmentButton1.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
        		this.searchIndex = 0;
        		this.setListAdapter(streamAdapter);
        		listIndex = STREAM_INDEX;
        		searchLayout.setVisibility(View.GONE);
        		startStreamingButton.setVisibility(View.VISIBLE);
        		// With no streams listed, a stop video chat message is sent to the server.
        		if (DataManager.getInstance().videoStreams.size() == 0)
        		{
        			DataManager.getInstance().videoStreams.clear();
        			ConnectionService.getConnection().heartbeat.sendStopVideoChat();
        		}
    		}
    		break;
    		
    	case 2:
    		User currentUser = DataManager.getInstance().getCurrentUser();
    		boolean currentUserHidden = currentUser != null && currentUser.isHidden() ? true : false;
    		
    		// Besides invisible and regular users, a current user whose isHidden() is true may
    		// also open this list.
    		if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser() || currentUserHidden)
    		{
    			segmentButton2.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
    			this.setListAdapter(certifiedUsersAdapter);
    			searchIndex = 0;
    			listIndex = VIDEO_USER_INDEX;
    		}
    		else
    		{
    			setSegment(0, false);
    			DataManager.getInstance().openAdvantages(R.string.Advantage_CertifiedPicturesLogons, this.getActivity());
    			return;
    		}
    		break;
    		
    	case 3:
    		if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser())
    		{
    			segmentButton3.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
    			this.setListAdapter(newestLogonsAdapter);
    			searchIndex = 0;
    			listIndex = NEW_USER_INDEX;
    		}
    		else
    		{
    			setSegment(0, false);
    			DataManager.getInstance().openAdvantages(R.string.Advantage_NewestLogons, this.getActivity());
    			return;
    		}
    		break;
    		
    	case 4:
    		// In the game app segment 4 is the favorites list, open only to invisible users, with
    		// no toggle.
    		if (DataManager.getInstance().isGameApp())
        	{
    			if (DataManager.getInstance().isInvisible())
    			{
    				segmentButton4.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
    				this.searchIndex = 0;
    				this.setListAdapter(favoriteUsersAdapter);
    				editButton.setVisibility(View.VISIBLE);
    				listIndex = FAVORITE_USER_INDEX;
    				break;
    			}
    			// A game user who is not invisible falls back to segment 0 and sees the favorites
    			// advantage.
    			setSegment(0, false);
    			DataManager.getInstance().openAdvantages(R.string.Advantage_Favorites, this.getActivity());
    			return;
    		}
    		
    		// tapping the selected segment again toggles between radius search and favorites
    		if (segment == 4 && b)
    		{
    			segment4Mode = (segment4Mode + 1) % 2;
    		}
    		
    		// Radius mode accepts invisible or regular users; favorites mode below accepts only
    		// invisible ones.
    		if (segment4Mode == 0)
    		{
    			// After a refused toggle segment4Mode keeps its new value, so the next tap on
    			// segment 4 toggles from there.
    			if (!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser())
    			{
    				setSegment(0, false);
    				DataManager.getInstance().openAdvantages(R.string.Advantage_RadiusSearch, this.getActivity());
    				return;
    			}
    			segmentButton4.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
    			this.searchIndex = 0;
    			this.setListAdapter(radiusUsersAdapter);
    			listIndex = ONLINE_USER_INDEX;
    			segmentButton4.setImageResource(R.drawable.icon_distance_users);
    			if (DataManager.getInstance().latitude == 0.0 && DataManager.getInstance().longitude == 0.0)
    			{
    				noLocationText.setVisibility(View.VISIBLE);
    				this.getListView().setVisibility(View.GONE);
    			}
    		}
    		else if (segment4Mode == 1)
    		{
    			// Favorites also show the edit button and switch the icon to the friends image.
    			if (DataManager.getInstance().isInvisible())
    			{
    				segmentButton4.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
    				this.searchIndex = 0;
    				this.setListAdapter(favoriteUsersAdapter);
    				editButton.setVisibility(View.VISIBLE);
    				listIndex = FAVORITE_USER_INDEX;
    				segmentButton4.setImageResource(R.drawable.icon_friend_users);
    			}
    			else
    			{
    				setSegment(0, false);
    				DataManager.getInstance().openAdvantages(R.string.Advantage_Favorites, this.getActivity());
    				return;
    			}
    		}
    		break;
    		
    	// No account check here; whether the country button can be tapped is decided by
    	// updateCountryFlag.
    	case 5:
    		countryButton.setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
    		this.setListAdapter(countryUsersAdapter);
    		searchIndex = 0;
    		listIndex = VIP_USER_INDEX;
    		break;
    		
    	default:
    		break;
    	}
		
		// Stored only after a successful case, so the next call can tell a repeated tap from a
		// switch.
		segment = newSegment;
		lastUser = null;
		scrollOffset = 0;
		
		new StringBuilder("selected segment is now ").append(segment).append(", selectedListIndex(").append(listIndex).append(")");
		
    	// Restores the new list to its saved user or position, always with a zero pixel offset.
    	if (listIndex != STREAM_INDEX)
    	{
    		try
    		{
    			// Runs when a top user was saved or the saved row still exists.
    			if (savedUsers[listIndex] != null || getListAdapter().getCount() > scrollPositions[listIndex])
    			{
    				boolean savedUserFound = false;
    				for (int i = 0; i < getListAdapter().getCount(); ++i)
    				{
    					User user = (User)getListAdapter().getItem(i);
    					// Reference match, e.g. a saved user moved from row 12 to 15 restores row
    					// 15 and stores 15 as the new position.
    					if (user == savedUsers[listIndex])
    					{
    						scrollPositions[listIndex] = i;
    						savedUserFound = true;
    						this.getListView().setSelectionFromTop(scrollPositions[listIndex], 0);
    						
    						new StringBuilder("segment changed: index is ").append(listIndex).append(",  scrolled to ").append(scrollPositions[listIndex]).
    						append(" for top user ").append(user.name).append(", FirstVisiblePosition is ").append(getListView().getFirstVisiblePosition());
    						break;
    					}
    				}

    				// A missing user is forgotten and the stored row number is used instead.
    				if (!savedUserFound)
    				{
    					savedUsers[listIndex] = null;
    					this.getListView().setSelectionFromTop(scrollPositions[listIndex], 0);
    					new StringBuilder("scrolled to ").append(scrollPositions[listIndex]);
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			new StringBuilder("tried to scroll to ").append(scrollPositions[listIndex]).append(" for index ").append(listIndex);
    		}
    	}
    }
    
	/**
	 * Only scroll state changes are handled; per-frame positions are not needed.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visible_items, int total_items)
	{	
	}
	
	/**
	 * A scroll start marks the list as moving and drops lastUser; a stop after real scrolling
	 * saves the new top row, its user and its pixel offset.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Clearing lastUser here stops scrollToSavedUser from pulling the view back while the user
		// scrolls.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			scrolling = true;
			lastUser = null;
		}
		else
		{
			// The count and visibility checks keep getItem below in range and skip detached or
			// hidden fragments and the stream list.
			if (scrolling && this.isAdded() && this.isVisible() && getListAdapter().getCount() > this.getListView().getFirstVisiblePosition() && listIndex != STREAM_INDEX)
			{
				scrollPositions[listIndex] = this.getListView().getFirstVisiblePosition();
						
				if (scrollPositions[listIndex] == 0)
				{
					savedUsers[listIndex] = null;
					lastUser = null;
					scrollOffset = 0;
				}
				else
				{
					// The top user and lastUser are the same, so refreshes after this keep that
					// user on top.
					savedUsers[listIndex] = (User) getListAdapter().getItem(scrollPositions[listIndex]);
					lastUser = savedUsers[listIndex];
					
					// getChildAt(0) is null when no rows are laid out; the offset then falls back
					// to 0.
					if (this.getListView() == null || this.getListView().getChildAt(0) == null)
					{
						scrollOffset = 0;
					}
					else
					{
						// The top of the first child is 0 or negative, e.g. -40 when 40 pixels of
						// that row are scrolled out of view.
						scrollOffset = this.getListView().getChildAt(0).getTop();
					}
				}
				// Every user adapter is redrawn once scrolling stops; streamAdapter is left out.
				allUsersAdapter.notifyDataSetChanged();
				coupleUsersAdapter.notifyDataSetChanged();
				countryUsersAdapter.notifyDataSetChanged();
				favoriteUsersAdapter.notifyDataSetChanged();
				femaleUsersAdapter.notifyDataSetChanged();
				maleUsersAdapter.notifyDataSetChanged();
				newestLogonsAdapter.notifyDataSetChanged();
				radiusUsersAdapter.notifyDataSetChanged();
				certifiedUsersAdapter.notifyDataSetChanged();
			}
			scrolling = false;
		}
	}

	/**
	 * Reports the scrolling flag kept by onScrollStateChanged.
	 */
	@Override
	public final boolean isImageLoadingPaused()
	{
		return scrolling;
	}
	
	/**
	 * Refreshes the side menu counter through DataManager.
	 */
	@Override
	public final void onSidebarSelected()
 	{
   		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
 	}

	/**
	 * Removes a name from the blocked list and from the favorites independently, since a name can
	 * be in both, and tells the server for each.
	 */
	@Override
	public void deleteFavorite(String editedName)
	{
		// Removing a block sends deleteBuddyNew2 with the own username as second argument.
		if (DataManager.getInstance().blockedUsers.contains(editedName))
		{
			new StringBuilder("found ").append(editedName).append(" in buddies");
			DataManager.getInstance().removeFromBlockList(editedName);
			ConnectionService.getConnection().heartbeat.deleteBuddyNew2(editedName, DataManager.getInstance().ownUsername);
		}
		
		if (DataManager.getInstance().favoriteNames.contains(editedName))
		{
			new StringBuilder("found ").append(editedName).append(" in favorites");
			DataManager.getInstance().removeFavorite(editedName);
			
			// Removing a favorite is sent to the server only for invisible or premium users; the
			// local removal always happens.
			if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isPremiumStatus())
			{
				ConnectionService.getConnection().heartbeat.deleteBuddy2(editedName);
			}
		}
		
		// Redraws the favorites adapter even when the name was in neither list.
		favoriteUsersAdapter.notifyDataSetChanged();
	}
	
	/**
	 * May be called off the main thread, so adapter and badge updates are posted to the UI thread;
	 * nothing happens while the fragment is detached.
	 */
	@Override
	public final void refreshStreams()
	{
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public final void run() 
				{
					streamAdapter.notifyDataSetChanged();
					updateStreamBadge();
				}
			});
		}
	}

	/**
	 * Needs both camera and audio permission; without them it asks for both under request code
	 * 9105, which onRequestPermissionsResult answers.
	 */
	public void startStreaming()
	{
		if (Permissions.hasCameraAndAudioPermission(this.getActivity()))
		{
			// chatLocked blocks repeated requests until onVideoStreamCreated or
			// onVideoStreamCreationFailed clears it.
			if (!DataManager.getInstance().chatLocked)
			{
				DataManager.getInstance().chatLocked = true;
				ConnectionService.getConnection().heartbeat.sendRefreshPayment();
				ConnectionService.getConnection().heartbeat.sendVideoChatStatus();
			}
		}
		else
		{
			this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 9105);
		}
	}
	
	/**
	 * Repeats the locked request from startStreaming once every permission is granted; any denial
	 * shows the denied message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    switch (requestCode)
	    {
	    case 9105:
	    	{
	        if (Permissions.allGranted(grantResults))
	        {
	            if (!DataManager.getInstance().chatLocked)
	            {
	                DataManager.getInstance().chatLocked = true;
	                ConnectionService.getConnection().heartbeat.sendRefreshPayment();
	                ConnectionService.getConnection().heartbeat.sendVideoChatStatus();
	            }
	        }
	        else
	        {
	            Permissions.showCameraAndAudioDenied(this.getActivity());
	        }
	        break;
	    	}
	    default:
	    	break;
	    }
	}

	/**
	 * Clears chatLocked so a later stream can be requested, then opens the server activity with
	 * the room name and the remaining seconds wrapped in an IntParcel.
	 */
	@Override
	public final void onVideoStreamCreated(String roomName, int remainingSeconds)
	{
		new StringBuilder("notifyVideoStreamCreationSuccess(").append(roomName).append("), starting TwilioVideoStreamingServerActivity...");

		DataManager.getInstance().chatLocked = false;
		
		Intent intent = new Intent(this.getActivity(), TwilioVideoStreamingServerActivity.class);
		intent.putExtra("room_name", roomName);
		intent.putExtra("remainingSeconds", new IntParcel(remainingSeconds));
		startActivity(intent);
 	}
	
	/**
	 * Clears chatLocked in every case, so a failed request does not block the next one.
	 */
	@Override
	public final void onVideoStreamCreationFailed(String roomName, int errorCode)
	{	
		new StringBuilder("notifyVideoStreamCreationFailed(").append(roomName).append("), errorCode(").append(errorCode).append(")");

		DataManager.getInstance().chatLocked = false;
		
		// Error code 803 opens the stream creation advantage; any other code shows the roomName
		// text in a toast.
		if (errorCode == 803)
		{
			DataManager.getInstance().openAdvantages(R.string.Advantage_VideoStreamCreate, this.getActivity());
		}
		else
		{
			Toast.makeText(this.getActivity(), roomName, Toast.LENGTH_LONG).show();	
		}		
	}

	/**
	 * Opens the client activity for the given room, started through getContext.
	 */
	@Override
	public final void onVideoStreamEntered(String twilioRoomName)
	{
		new StringBuilder("notifyVideoStreamEnterSuccess: roomName(").append(twilioRoomName).append(")");
		Intent intent =  new Intent(getContext(), TwilioVideoStreamingClientActivity.class);
		intent.putExtra("room_name", twilioRoomName);
		getContext().startActivity(intent);
	}

	/**
	 * A failed entry shows the watch stream advantage screen.
	 */
	@Override
	public final void onVideoStreamEnterFailed(String roomName)
	{
		new StringBuilder("notifyVideoStreamEnterFailed(").append(roomName).append(")");
		DataManager.getInstance().openAdvantages(R.string.Advantage_VideoStreamWatch, this.getActivity());
	}

	/**
	 * Draws the stream count onto the stream icon for segmentButton1; it runs only in the Eden app
	 * while the fragment is added, since getResources needs the attachment.
	 */
	private void updateStreamBadge() 
	{
		if (DataManager.getInstance().isEdenApp() && this.isAdded())
		{
			int streamCount = DataManager.getInstance().videoStreams.size();
			// With no cached streams, the server-provided videoStreamCount is shown instead.
			if (streamCount == 0)
			{
				streamCount = DataManager.getInstance().videoStreamCount;
			}
			
			Bitmap newBitmap;
				
			// With no count the plain icon is shown.
			if (streamCount > 0)
			{
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(30);
				
				Bitmap origBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_stream);
				// A decoded resource bitmap is immutable and Canvas needs a mutable one, so the
				// icon is copied onto a new bitmap of the same size and config.
				newBitmap = Bitmap.createBitmap(origBitmap.getWidth(), origBitmap.getHeight(), origBitmap.getConfig());
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(origBitmap, 0, 0, null);
			    // Centered horizontally with its baseline 5 pixels below the middle, e.g. a 100 by
			    // 100 icon puts the text at 50, 55 in 30 pixel white type.
			    canvas.drawText(String.valueOf(streamCount), origBitmap.getWidth() / 2, origBitmap.getHeight() / 2 + 5, paint);
			}
			else
			{
				newBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_stream);
			}
			segmentButton1.setImageBitmap(newBitmap);
		}
	}
}
