/*
 * Hosts the app's side drawer and keeps one content fragment at a time in the content frame.
 * onCreate builds a SidebarItem for each known menu text in a map keyed by the displayed string.
 * It then orders the drawer by looking up each entry of the side_menu_entries array in that map,
 * and app_typ picks the start fragment and the game items that the games entry unfolds. Clicks go
 * from onItemClick into selectItem2, which either swaps in a fragment or runs the item's action.
 * selectedPosition and pendingPosition let other code request a page that onResume then shows.
 */
package de.jaltavik.mobile.android.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.CanastaTableListFragment;
import de.jaltavik.mobile.android.base.holdem.TournamentListFragment;
import de.jaltavik.mobile.android.base.newspaper.NewsPaperRubricListFragment;
import de.jaltavik.mobile.android.base.party.PartyFragment;
import de.jaltavik.mobile.android.base.phoenix.backgammon.BackgammonTableListFragment;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelTableListFragment;
import de.jaltavik.mobile.android.base.phoenix.maumau.MauMauGameFragment;
import de.jaltavik.mobile.android.base.skat.SkatTableListFragment;
import de.jaltavik.mobile.android.base.videochat.VideoDatingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as its own drawer click listener; onCreate registers it on drawerList, so every tap on an
 * entry arrives in onItemClick with the entry's index in drawerItems.
 */
public class MainDrawerActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Passed to DataManager.logoutFromServer as the caller's tag.
	 */
	private static final String TAG = MainDrawerActivity.class.getName();

	/**
	 * selectItem2 casts each fragment it shows to this type, so every fragment placed in a
	 * SidebarItem must implement it or the switch fails with a ClassCastException. isAdded has the
	 * same signature as Fragment.isAdded, so a Fragment subclass meets it without extra code.
	 */
	public interface SidebarPage {
		public boolean isAdded();
		public void onSidebarSelected();
	}

	private FragmentManager fragmentManager;

	private DrawerLayout drawerLayout;
	private ListView drawerList;

	public MainDrawerAdapter drawerAdapter;

	private UserListFragment userListFragment;
	public SkatTableListFragment skatFragment;
	public KnobelTableListFragment knobelFragment;
	public BackgammonTableListFragment backgammonFragment;
	public MauMauGameFragment mauMauFragment;
	public CanastaTableListFragment canastaFragment;
	public TournamentListFragment holdemFragment;

	private ModifyCardFragment visitingCardFragment;

	/**
	 * Compared by reference with the chosen fragment, so reselecting the page already shown only
	 * closes the drawer. onBackPressed compares it with the start fragment for the app type.
	 */
	public SidebarPage currentFragment;
	private long lastSelectedTime = 0;

	private final long baseId = 0;

	private Vector<String> stringItems;

	/**
	 * Game items that the games entry (action 5) inserts into or removes from drawerItems.
	 * onCreate fills it per app type and leaves out the app's own game. Their order here is the
	 * order they appear below that entry.
	 */
	public final Vector<SidebarItem> expandableItems;

	/**
	 * Backs the drawer list. Every click position indexes into it, and because action 5 inserts
	 * and removes items, the positions of entries below the games entry shift while it is
	 * unfolded.
	 */
	public ArrayList<SidebarItem> drawerItems;

	/**
	 * Last position shown from a click or from onResume; reselectCurrent re-runs it.
	 */
	int selectedPosition;
	/**
	 * Public so other code can ask for a page; onResume switches to it when it differs from
	 * selectedPosition.
	 */
	public int pendingPosition;
	
	private MessageListFragment messagesFragment;
	private DatingFragment datingFragment;
	private InfoFragment helpFragment;
	private PartyFragment partyFragment;
	private VisitorFragment lastVisitorFragment;
	private SettingsFragment settingsFragment;
	private BecomeInhabitantPaymentFragment accountFragment;
	private SelectPaymentProviderFragment accountManagementFragment;
	private NewsPaperRubricListFragment newsFragment;
	private VideoDatingFragment videoChatFragment;
	
	/**
	 * One drawer entry. action codes as used by selectItem2: 0 shows a fragment, 1 is a
	 * placeholder, 2 signs out, 3 shares an invitation, 4 opens a web page, 5 unfolds or folds the
	 * game items.
	 */
	public final class SidebarItem {
		public int action; 

		/**
		 * Group id given to the single-fragment constructor (messages 1, last visitor 2, dating 3,
		 * party 4); all other items keep 0.
		 */
		public int menuGroup = 0;

		/** The second slot holds an alternative entry, chosen depending on the account state **/
		public final int[] titleIds = new int[2];

		/**
		 * selectItem2 uses slot 0 when slot 1 is null or DataManager reports isInvisible(), and
		 * slot 1 otherwise.
		 */
		public final Fragment[] fragments = new Fragment[2];

		public final int[] iconIds = new int[2];

		/**
		 * Set to true only when action 5 inserts the item; nothing here clears it again.
		 */
		public boolean hidden = false;

		/** Placeholder entry without action **/
		public SidebarItem() {
			// action 1 makes selectItem2 skip the fragment lookup and leave the row unchecked.
			action = 1;
			this.titleIds[0] = 0;
			this.fragments[0] = null;
			this.iconIds[0] = 0;

			this.titleIds[1] = 0;
			this.fragments[1] = null;
			this.iconIds[1] = 0;

			menuGroup = 0;
		}

		/** Entry that triggers an action instead of showing a fragment **/
		public SidebarItem(int titleId, int iconId) {
			// Matched by resource id; sidebar_more_games and sidebar_games both lead to action 5.
			// Any other id leaves action at its default 0, so a click finds no fragment and no
			// action and only checks the row.
			if (titleId == R.string.sidebar_tell_a_friend) {
				action = 3;
			} else if (titleId == R.string.sidebar_sign_out) {
				action = 2;
			}	else if (titleId == R.string.sidebar_advise_jaltavik) {
				action = 4;
			}	else if (titleId == R.string.sidebar_more_games || titleId == R.string.sidebar_games) {
				action = 5;
			}

			this.titleIds[0] = titleId;
			this.fragments[0] = null;
			this.iconIds[0] = iconId;

			this.titleIds[1] = 0;
			this.fragments[1] = null;
			this.iconIds[1] = 0;

			menuGroup = 0;
		}

		/** Single Item **/
		public SidebarItem(int titleId, Fragment fragment, int iconId, int menuGroupId) {
			// Creates an entry that shows one fragment with slot 1 left empty, so selectItem2
			// always picks slot 0.
			action = 0;
			this.titleIds[0] = titleId;
			this.fragments[0] = fragment;
			this.iconIds[0] = iconId;

			this.titleIds[1] = 0;
			this.fragments[1] = null;
			this.iconIds[1] = 0;

			menuGroup = menuGroupId;
		}

		/** Entry with two alternative fragments **/
		public SidebarItem(int titleId1, Fragment fragment1, int iconId1,
				int titleId2, Fragment fragment2, int iconId2) {
			action = 0;
			this.titleIds[0] = titleId1;
			this.fragments[0] = fragment1;
			this.iconIds[0] = iconId1;

			this.titleIds[1] = titleId2;
			this.fragments[1] = fragment2;
			this.iconIds[1] = iconId2;

			menuGroup = 0;
		}

	};

    /**
     * expandableItems is final and so must be assigned here. Both collections exist before
     * onCreate runs.
     */
    public MainDrawerActivity() { 
    	stringItems = new Vector<String>();
    	expandableItems = new Vector<SidebarItem>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main_drawer);

        // Stores this activity in the DataManager singleton so code outside the activity can reach
        // it as context and as the drawer.
        DataManager.getInstance().appContext = this;
        DataManager.getInstance().mainDrawer = this;
        
        fragmentManager = getSupportFragmentManager();
        
		// Keyed by the resolved display text because side_menu_entries holds the same texts. The
		// lookup below is an exact, case-sensitive String match, so an array entry that differs in
		// any character becomes a placeholder.
		Map<String, SidebarItem> stringSidebarMap = new HashMap<String, SidebarItem>();
		userListFragment = new UserListFragment();
    	stringSidebarMap.put(getResources().getString(R.string.sidebar_userlist), new SidebarItem(R.string.sidebar_userlist, userListFragment, R.drawable.app_icon_tabbar_members, 0) );
        // The userlist and jaltavik entries are separate items that share one UserListFragment
        // instance.
        stringSidebarMap.put(getResources().getString(R.string.sidebar_jaltavik), new SidebarItem(R.string.sidebar_jaltavik, userListFragment, R.drawable.app_icon_tabbar_members, 0) );
		messagesFragment = new MessageListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_messages), new SidebarItem(R.string.sidebar_messages, messagesFragment, R.drawable.app_icon_tabbar_inbox, 1) );
        visitingCardFragment = new ModifyCardFragment();
		stringSidebarMap.put(getResources().getString(R.string.sidebar_visiting_card), new SidebarItem(R.string.sidebar_visiting_card, visitingCardFragment, R.drawable.app_icon_tabbar_businesscard, 0) );
		datingFragment = new DatingFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_dating), new SidebarItem(R.string.sidebar_dating, datingFragment, R.drawable.app_icon_tabbar_dating, 3) );
		skatFragment = new SkatTableListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_skat), new SidebarItem(R.string.sidebar_skat, skatFragment, R.drawable.app_icon_tabbar_skat, 0) );
        knobelFragment = new KnobelTableListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_knobel), new SidebarItem(R.string.sidebar_knobel, knobelFragment, R.drawable.app_icon_tabbar_knobel, 0) );
        backgammonFragment = new BackgammonTableListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_backgammon), new SidebarItem(R.string.sidebar_backgammon, backgammonFragment, R.drawable.app_icon_tabbar_backgammon, 0) );
        mauMauFragment = new MauMauGameFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_maumau), new SidebarItem(R.string.sidebar_maumau, mauMauFragment, R.drawable.app_icon_tabbar_maumau, 0) );
        canastaFragment = new CanastaTableListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_canasta), new SidebarItem(R.string.sidebar_canasta, canastaFragment, R.drawable.app_icon_tabbar_canasta, 0) );
        holdemFragment = new TournamentListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_holdem), new SidebarItem(R.string.sidebar_holdem, holdemFragment, R.drawable.app_icon_tabbar_holdem, 0) );
        settingsFragment = new SettingsFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_settings), new SidebarItem(R.string.sidebar_settings, settingsFragment, R.drawable.app_icon_tabbar_settings, 0) );
        accountFragment = new BecomeInhabitantPaymentFragment();
        accountManagementFragment = new SelectPaymentProviderFragment();
        // Two alternatives: slot 0 (account management) is shown while DataManager.isInvisible()
        // is true, and slot 1 (become_inhabitant with accountFragment) otherwise.
        stringSidebarMap.put(getResources().getString(R.string.sidebar_account_management), new SidebarItem(R.string.sidebar_account_management, accountManagementFragment, R.drawable.app_icon_tabbar_bank, R.string.become_inhabitant, accountFragment, R.drawable.app_icon_tabbar_townhall) );
		helpFragment = new InfoFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_help), new SidebarItem(R.string.sidebar_help, helpFragment, R.drawable.app_icon_tabbar_help, 0) );
		partyFragment = new PartyFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_party), new SidebarItem(R.string.sidebar_party, partyFragment, R.drawable.app_icon_tabbar_party, 4) );
		lastVisitorFragment = new VisitorFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_last_visitor), new SidebarItem(R.string.sidebar_last_visitor, lastVisitorFragment, R.drawable.app_icon_vkvisitors, 2) );
		newsFragment = new NewsPaperRubricListFragment();
        stringSidebarMap.put(getResources().getString(R.string.sidebar_news), new SidebarItem(R.string.sidebar_news, newsFragment, R.drawable.icon_zeitung, 0) );
        videoChatFragment = new VideoDatingFragment();
        stringSidebarMap.put(getResources().getString(R.string.video_dating), new SidebarItem(R.string.video_dating, videoChatFragment, R.drawable.icon_zeitung, 0) );
        
        // Invite icon follows app_typ; eden and any type not listed keep icon_invite_jaltavik.
        int icon_invite_jaltavik = R.drawable.icon_invite_jaltavik;
        if (this.getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
        	icon_invite_jaltavik = R.drawable.icon_invite_knobel;
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("skat")) {
        	icon_invite_jaltavik = R.drawable.icon_invite_skat;
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
        	icon_invite_jaltavik = R.drawable.icon_invite_canasta;
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
        	icon_invite_jaltavik = R.drawable.icon_invite_backgammon;
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
        	icon_invite_jaltavik = R.drawable.maumau_icon_invite_maumau;
        }
        // Action-only entries; the two-int constructor derives each action from the title id, e.g.
        // sidebar_sign_out gives action 2.
        stringSidebarMap.put(this.getString(R.string.sidebar_tell_a_friend), new SidebarItem(R.string.sidebar_tell_a_friend, icon_invite_jaltavik));
        stringSidebarMap.put(this.getString(R.string.sidebar_sign_out), new SidebarItem(R.string.sidebar_sign_out, R.drawable.app_icon_tabbar_logout));
        stringSidebarMap.put(this.getString(R.string.sidebar_advise_jaltavik), new SidebarItem(R.string.sidebar_advise_jaltavik, R.drawable.icon_invite_jaltavik));
        stringSidebarMap.put(this.getString(R.string.sidebar_more_games), new SidebarItem(R.string.sidebar_more_games, R.drawable.icon_weiterespiele));
        stringSidebarMap.put(this.getString(R.string.sidebar_games), new SidebarItem(R.string.sidebar_games, R.drawable.icon_weiterespiele));
        
        // Start page and the expandable game entries depend on the app type
        if (this.getString(R.string.app_typ).equalsIgnoreCase("eden")) {
        	// Sets the start fragment as currentFragment before committing it, so a later click on
        	// that entry takes the already-current path. If app_typ matches none of these types,
        	// no fragment is committed, currentFragment stays null and expandableItems stays
        	// empty.
        	currentFragment = userListFragment;
        	fragmentManager.beginTransaction().replace(R.id.content_frame, userListFragment).commit();
			// Eden lists all six games; each single-game type below lists the other five in the
			// same relative order.
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_skat)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_knobel)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_canasta)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_backgammon)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_maumau)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_holdem)));
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
        	currentFragment = knobelFragment;
        	fragmentManager.beginTransaction().replace(R.id.content_frame, knobelFragment).commit();
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_skat)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_canasta)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_backgammon)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_maumau)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_holdem)));
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("skat")) {
        	currentFragment = skatFragment;
        	fragmentManager.beginTransaction().replace(R.id.content_frame, skatFragment).commit();
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_knobel)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_canasta)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_backgammon)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_maumau)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_holdem)));
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
        	currentFragment = canastaFragment;
        	fragmentManager.beginTransaction().replace(R.id.content_frame, canastaFragment).commit();
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_skat)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_knobel)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_backgammon)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_maumau)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_holdem)));
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
        	currentFragment = backgammonFragment;
        	fragmentManager.beginTransaction().replace(R.id.content_frame, backgammonFragment).commit();
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_skat)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_knobel)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_canasta)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_maumau)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_holdem)));
        } else if (this.getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
        	currentFragment = mauMauFragment;
        	fragmentManager.beginTransaction().replace(R.id.content_frame, mauMauFragment).commit();
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_skat)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_knobel)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_canasta)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_backgammon)));
			expandableItems.add(stringSidebarMap.get(this.getString(R.string.sidebar_holdem)));
        }
        
        // Equal values mean onResume does nothing until some code changes pendingPosition.
        selectedPosition = 0;
        pendingPosition = 0;
        
        drawerList = (ListView)findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        
        // Drawer order comes from the string array. For example, an array text that is not among
        // the map keys gets a fresh placeholder at its index, so indexes still line up with the
        // array.
        String [] sidemenuentries = getResources().getStringArray(R.array.side_menu_entries);
        drawerItems = new ArrayList<SidebarItem>(sidemenuentries.length);
        for (int i = 0; i < sidemenuentries.length; i++) {
        	SidebarItem newElement = stringSidebarMap.get( sidemenuentries[i]);
        	if (newElement == null) {
        		newElement = new SidebarItem();
        	}
        	drawerItems.add( newElement);
		}
        
        drawerAdapter = new MainDrawerAdapter( this, R.layout.main_drawer_list_item, drawerItems, this);
        
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);
        
        
        DataManager.getInterstitialManager(this);
    }
    
    @Override
    protected void onResume() {
    	// pendingPosition is public, so a change made while the activity was paused is applied
    	// here by showing that entry.
    	if (selectedPosition != pendingPosition) {
    		selectedPosition = pendingPosition;
    		reselectCurrent();
    	}
    	super.onResume();
    }
    

    /**
     * Re-runs the selection for selectedPosition; when that fragment is already current, the call
     * only closes the drawer.
     */
    public final void reselectCurrent() {
    	selectItem2(selectedPosition);
    }
    
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String [] sidemenuentries = getResources().getStringArray(R.array.side_menu_entries);
        ArrayList<SidebarItem> drawerItems = new ArrayList<SidebarItem>(sidemenuentries.length);
		// Selection runs first, then both positions take the clicked index so onResume sees no
		// pending change.
		selectItem2(position);
		selectedPosition = position;
		pendingPosition = position;
	}
	
	
	/**
	 * Resolves drawerItems[position] to a fragment, or to an action when it has none. Example: the
	 * account management entry with isInvisible() false resolves to fragments[1], accountFragment.
	 * A fragment that is neither current nor attached replaces the content frame; otherwise the
	 * drawer just closes.
	 */
	private void selectItem2(int position) {
		SidebarItem item = drawerItems.get(position);
		
		Fragment fragment = null;
		
		// Placeholders (action 1) never resolve to a fragment and fall through to the action
		// branch, where no code matches.
		if (item.action != 1) {
			if (item.fragments[1] == null) {
				// FIRST
				fragment = item.fragments[0];
			} else {
				if (DataManager.getInstance().isInvisible()) {
					// FIRST
					fragment = item.fragments[0];
				} else {
					// SECOND
					fragment = item.fragments[1];
				}
			}
		}
		
		if (fragment != null) {
			// Reference comparison with the page already shown.
			if (currentFragment != fragment) {
				if (fragment.isRemoving()) {
					new StringBuilder("selectItem(").append(position).append("): is removing..");
				}
				
				// A fragment already attached to the manager is not replaced again; the drawer
				// only closes.
				if (!fragment.isAdded()) {
					new StringBuilder("selectItem(").append(position).append("): success");
					// currentFragment changes before the commit, which the FragmentManager runs
					// later on the main thread.
					currentFragment = (SidebarPage) fragment;
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.content_frame, fragment);
					ft.commit();					
				} else {
					new StringBuilder("selectItem(").append(position).append(") fragment is already added.");
					closeDrawer();
				}
			} else {
				new StringBuilder("selectItem(").append(position).append(") currentFragment == fragment");
				closeDrawer();
			}
		} else {
   			if (item.action == 2) {
				logout();
			} else if (item.action == 3){
				// Friend tells a friend
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friend_header));
				String shareContent;
				
				shareContent = this.getString(R.string.invite_friend_text);
				DataManager.getInstance().isTestMode();
				DataManager.getInstance().isDebugMode();
				
				share.putExtra(Intent.EXTRA_TEXT, shareContent);
				startActivity(Intent.createChooser(share, getString(R.string.invite_friend_header)));
				closeDrawer();
			} else if (item.action == 4) {
				DataManager.getInstance().isTestMode();
				DataManager.getInstance().isDebugMode();
				String url = "http://www.sample-host.example/chat-app";
				url += "/index.html";
				Uri httpUri = Uri.parse( url );
				
				Intent httpIntent = new Intent(Intent.ACTION_VIEW, httpUri);
				// startActivity throws when no installed app handles the VIEW intent. The catch
				// then tries a second intent and drops its failure too.
				try {
					startActivity(httpIntent);
				} catch (Exception e) {
					try {
						String alternativeUrl = "http://www.sample-host.example";
						alternativeUrl += "/chat-app" + "/index.html";
						Uri alternativeUri = Uri.parse( alternativeUrl );
						Intent alternativeIntent = new Intent(Intent.ACTION_VIEW, alternativeUri);
						startActivity(alternativeIntent);
					} catch (Exception ex) {
						// Neither attempt could open the link
					}
				}
			} else if (item.action == 5) {
				// Unfolds or folds the game items right below the clicked entry. Example: games
				// entry at 5 in a knobel app, so i = 0..4 inserts skat, canasta, backgammon,
				// maumau and holdem at 6..10; a second click finds each one and removes it.
				// contains and remove work on these same instances.
				for (int i = 0; i < expandableItems.size(); i++) {
					SidebarItem iteritem = expandableItems.elementAt(i);
					if (drawerItems.contains(iteritem)) {
						drawerItems.remove(iteritem);
					} else {
						iteritem.hidden = true;
						drawerItems.add(position+i+1, iteritem);
					}
				}
				// Refreshes the list after drawerItems was changed in place.
				drawerAdapter.notifyDataSetChanged();
			}
		}
		
		// placeholder entries are never checked
		if (item.action != 1) {
			drawerList.setItemChecked(position, true);
		}
	}
	
	/**
	 * The null check covers calls made before onCreate has looked up the views, and any exception
	 * from the layout is swallowed, so callers never see a failure.
	 */
	public final void closeDrawer(){
		try {
			if(drawerLayout != null && drawerList != null){
				drawerLayout.closeDrawer(drawerList);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same guards as closeDrawer; public so other code can open the drawer.
	 */
	public final void openDrawer(){
		try {
			if(drawerLayout != null && drawerList != null){
				drawerLayout.openDrawer(drawerList);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns to drawer position 0 unless the start page for the app type is current, in
		// which case the task moves to the background. super.onBackPressed is never called, so
		// back never finishes this activity.
		if (this.getString(R.string.app_typ).equalsIgnoreCase("eden")) {
			if ( currentFragment != userListFragment) {
				// Selects whatever entry sits at index 0 of drawerItems, not the start fragment
				// itself.
				selectItem2(0);
			} else {
				moveTaskToBack(true);
			}
		} else if (this.getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
			if ( currentFragment != knobelFragment) {
				selectItem2(0);
			} else {
				moveTaskToBack(true);
			}
		} else if (this.getString(R.string.app_typ).equalsIgnoreCase("skat")) {
			if ( currentFragment != skatFragment) {
				selectItem2(0);
			} else {
				moveTaskToBack(true);
			}
		} else if (this.getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
			if ( currentFragment != canastaFragment) {
				selectItem2(0);
			} else {
				moveTaskToBack(true);
			}
		} else if (this.getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
			if ( currentFragment != backgammonFragment) {
				selectItem2(0);
			} else {
				moveTaskToBack(true);
			}
		} else if (this.getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
			if ( currentFragment != mauMauFragment) {
				selectItem2(0);
			} else {
				moveTaskToBack(true);
			}
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * Closes the drawer first, then hands the sign-out to DataManager with this activity and TAG.
	 */
	private void logout() {
		closeDrawer();
		DataManager.getInstance().logoutFromServer(this, TAG);
	}

}
