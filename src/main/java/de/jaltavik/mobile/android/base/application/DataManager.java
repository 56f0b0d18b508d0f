/*
 * Holds the app's shared client state in one lazily created singleton: session and account values,
 * the online user lists and their lookup map, dialogs with their messages, settings, ad providers
 * and game clients. Server handlers write its fields and call the insert and update methods, which
 * keep the name map, the derived user lists and the dialog order consistent and then notify game
 * clients through EventListener and screens through the EventDispatcher. Screens read the fields
 * directly and use the helpers to start activities, format money and dates, and store settings in
 * SharedPreferences. Only the profile image load and the report upload do work off the main
 * thread.
 */
package de.jaltavik.mobile.android.base.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.jaltavik.mobile.android.base.InhabitantHasToPayActivity;
import de.jaltavik.mobile.android.base.DialogActivity;
import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadBuddyInvitationActivity;
import de.jaltavik.mobile.android.base.ReadGameInvitationMessageActivity;
import de.jaltavik.mobile.android.base.ReadInvitationMessageActivity;
import de.jaltavik.mobile.android.base.ads.AdProvider;
import de.jaltavik.mobile.android.base.ads.AppLovinAdProvider;
import de.jaltavik.mobile.android.base.ads.AppnextAdProvider;
import de.jaltavik.mobile.android.base.ads.InterstitialManager;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.billing.AmazonIapManager;
import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.holdem.HoldemRequestHandler;
import de.jaltavik.mobile.android.base.newspaper.NewspaperEntry;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.skat.SkatManager;
import de.jaltavik.mobile.android.base.videochat.VideoChatManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;

/**
 * The app's central model: the own session and account, the known users and their lists, the
 * dialogs, the settings, and the game clients. All server callbacks (ServerEventHandler) and all
 * screens run on the main thread, so the state here is not synchronized.
 */
public class DataManager {

    /**
     * Log tag of sendVideoMessage and uploadReportedPicture.
     */
    public static final String className = DataManager.class.getName();

    /**
     * Public and mutable: getInstance creates it on first use, and any assignment here swaps the
     * shared state for every caller.
     */
    public static DataManager instance;

    /**
     * The game clients (skatGame, holdemGame, phoenixGameA..C, canastaGame) receive the service
     * packets of their game and hear about users and dialogs through this interface.
     */
    public interface EventListener {
        /**
         * Default no-op, as for onGamesChanged, so game clients implement only the callbacks they
         * need.
         */
        default void onRefresh() {
        }

        /**
         * Returns true when this client consumed the packet; dispatchServiceRequest stops at the
         * first true, so the order in gameClients decides which client gets it.
         */
        boolean onServiceRequest(int type, int command, int channel, byte[] data, String service);

        /**
         * Called by resetSession after every list has been emptied.
         */
        void onDataChanged();

        default void onGamesChanged() {
        }

        /**
         * Called from insertUser after the user has been placed in or removed from each derived
         * list.
         */
        void onUserUpdated(User user);

        /**
         * Called from showDialogOnTop when a dialog first joins allDialogs.
         */
        void onDialogAdded(Dialog2 dialog);

        /**
         * Called through notifyMessageHandled, e.g. after deleteMessage took the dialog out of
         * both lists.
         */
        void onDialogRemoved(Dialog2 dialog);
    }

    /** The credit card of the own account as the server stored it (card number masked). */
    public static class CreditCard {
        /**
         * Plain string fields; nothing here parses or checks them.
         */
        public String name;
        public String firstName;
        public String cardNumber;
        public String month;
        public String year;
    }

    /**
     * Static, so one manager is kept apart from the instance state; getInterstitialManager
     * replaces it when another activity asks.
     */
    private static InterstitialManager interstitialManager;

    // ---- infrastructure ----
    public Activity appContext;
    /**
     * Set by setCurrentActivity; startDialogActivity starts screens from it and falls back to the
     * application context while it is null.
     */
    public Activity currentActivity;
    public Activity fallbackContext;
    public MainDrawerActivity mainDrawer;
    public Handler uiHandler;
    public final Random random = new Random();
    public ConnectionListener serverConnection;
    /**
     * The three dispatcher fields name one object, so listeners registered through any of them
     * hear events sent through the others.
     */
    public final EventDispatcher chatStateManager = new EventDispatcher();
    public final EventDispatcher eventDispatcher = chatStateManager;
    public final EventDispatcher stateManager = chatStateManager;
    private VideoChatManager videoChatManager;
    private AmazonIapManager amazonIapManager;

    // ---- logon and session ----
    public boolean loggedIn;
    public String loginName = "";
    public String loginPassword = "";
    public String sessionToken;
    public String userStatus;
    public int sessionId;
    public String sessionKey;
    public String currentSessionKey;
    public String ownIpAddress;
    public BigInteger rsaModulus;
    public BigInteger rsaExponent;
    public boolean sendWithoutAck;
    public boolean forwardUserInfo;
    public long expiryMillis;
    public int queueSize;
    public int maxVideoBytes;
    public int lastPingTime;
    public int retryCount;
    public int retryLimit;
    public int loginAttempts;
    public String localeCode;
    public String profileLocaleCode;
    public String profileLanguage = "";

    // ---- own user and account ----
    public int ownUserId;
    public String ownUsername = "";
    public String ownDisplayName;
    public String ownLowerName = "";
    public int ownFlags;
    public int ownAccessLevel;
    public int ownSettingFlags;
    public boolean ownPremium;
    public boolean ownGuest;
    public String ownCountryCode;
    /**
     * Starts at the beginning of the epoch, earlier than any current time, so isRegularUser stays
     * false until this is moved into the future.
     */
    public GregorianCalendar lastSeenTime = new GregorianCalendar(1970, 0, 1);
    public String playerStatusText;
    public String profileName;
    public String profileCountry = "";
    public int profileViews;
    public String lastStatusText = "";
    /**
     * Above zero, showPaymentActivity sends screens to the payment page and
     * BecomeInhabitantFragmentActivity ignores back; resetSession sets it to 0.
     */
    public int openInviteCount;
    public boolean canExtendSubscription;
    public int unreadPrivateCount;
    public int unreadGroupCount;
    public int unreadSystemCount;
    public int distanceCount;
    public int newUserCount;
    public int statusCount;
    public int spamCount;
    public int tableSeats;
    public String lastSearchTerm;
    public String lastPartner;
    /**
     * Final and created with the manager; callers fill its fields in place.
     */
    public final CreditCard messageDraft = new CreditCard();
    public boolean autoReconnect;
    public boolean autoLogin;
    public boolean hideDialogs;
    public boolean videoMuted;
    public boolean markGuestAsVip;
    public Vector<Product2> advantageItems;
    public Vector<SuperSonicButtonEntry> vipAdvantages = new Vector<>();
    public Vector<SuperSonicButtonEntry> normalAdvantages = new Vector<>();
    public int pendingNotifications;
    /**
     * These three lists are emptied together by clearPendingLists, which resetSession calls.
     */
    public final ArrayList<BankTransaction> newsItems = new ArrayList<>();
    public final ArrayList<BankTransaction> pollItems = new ArrayList<>();
    public final ArrayList<BankTransaction> offerItems = new ArrayList<>();

    // ---- server time (year, month, day, hour, minute) ----
    public int currentYear;
    /**
     * formatTime compares a given day, month and year with these fields to choose between time
     * only and full date output.
     */
    public int currentMonth;
    public int currentDay;
    public int currentHour;
    public int currentMinute;
    public int notifyLevel;

    // ---- users ----
    public final Map<String, User> usersByName = new HashMap<>();
    /**
     * usersByName, just above, is keyed by names lowercased with Locale.GERMANY, and every lookup
     * lowercases the same way. The nine lists from here on are addressed as 0..8 through userList
     * and hold objects that are also in usersByName.
     */
    public final ArrayList<User> allUsers = new ArrayList<>();
    public final ArrayList<User> onlineUsers = new ArrayList<>();
    public final ArrayList<User> countryUsers = new ArrayList<>();
    public final ArrayList<User> guestUsers = new ArrayList<>();
    public final ArrayList<User> favoriteUsers = new ArrayList<>();
    public final ArrayList<User> vipUsers = new ArrayList<>();
    public final ArrayList<User> newUsers = new ArrayList<>();
    public final ArrayList<User> videoUsers = new ArrayList<>();
    public final ArrayList<User> distanceUsers = new ArrayList<>();
    public final ArrayList<User> lastVisitors = new ArrayList<>();
    public final ArrayList<User> possibleDates = new ArrayList<>();
    public final ArrayList<User> invitingDates = new ArrayList<>();
    public final ArrayList<User> matchedDates = new ArrayList<>();
    public final ArrayList<User> invitedDates = new ArrayList<>();
    /**
     * Lowercased names, kept whether or not the user is online; insertUser and addFavorite use
     * them to fill onlineUsers.
     */
    public final ArrayList<String> favoriteNames = new ArrayList<>();
    public final ArrayList<String> blockedUsers = new ArrayList<>();
    public final ArrayList<String> ignoredUsers = new ArrayList<>();
    public final Vector<String> newVisitors = new Vector<>();
    public final ArrayList<String> writingUsers = new ArrayList<>();
    /**
     * Maps a list name to player names; updatePlayerOut removes a name everywhere before adding
     * it, so it keeps each name in one list.
     */
    private final HashMap<String, Vector<String>> playerOutLists = new HashMap<>();
    public User selectedUser;
    public int sortMode;
    public int moderatorCount;
    public int searchHits;
    /**
     * Latitude and longitude are held in radians: distanceTo feeds them straight into sin and cos,
     * and saveVisitingCard converts them to degrees before sending. Both exactly zero means
     * unknown.
     */
    public double latitude;
    public double longitude;
    public Location lastLocation;
    /**
     * Radius in km for membership in favoriteUsers (isInRadius).
     */
    public int distanceLimit = 100;
    public int lastVisitCount;
    public int pendingStatusCount;
    public int pendingRequestCount;
    public boolean notifyVisits;
    /**
     * Empty until set, so isInOwnRegion is false and insertUser places no one in vipUsers.
     */
    public String[] ownCountryRegion = new String[0];
    public final String[][] countryCodes = {
            {"de", "at", "ch", "li", "lu"},
            {"es", "mx", "ar", "co", "cl", "pe", "ve", "ec", "uy", "py", "bo", "cr", "pa", "do", "gt", "hn", "sv", "ni", "cu"},
            {"fr", "be", "mc"},
            {"it", "sm", "va"},
            {"gb", "ie", "us", "ca", "au", "nz"},
            {"pt", "br"},
            {"nl"},
            {"pl"},
            {"tr"},
            {"ru", "by", "ua", "kz"},
            {"rs", "kosovo", "ba", "me", "hr", "mk", "si"}};

    // ---- dialogs ----
    public final ArrayList<Dialog2> allDialogs = new ArrayList<>();
    /**
     * Ordered by latest activity, newest first: showDialogOnTop moves each touched dialog to index
     * 0. The counters check each entry with isUnread, so read dialogs can be in it too.
     */
    public final ArrayList<Dialog2> unreadDialogs = new ArrayList<>();
    /**
     * Sent messages waiting for the server's receipt, oldest first; setPendingMessageDialog pairs
     * each receipt with the oldest entry, so receipts have to come in send order.
     */
    public final ArrayList<Message> pendingMessages = new ArrayList<>();
    /**
     * Left out of the unread counts, since its messages are on screen.
     */
    private Dialog2 activeDialog;
    public Message activeMessage;
    /**
     * nextRequestId increments before returning, so the first id handed out is 1.
     */
    private int requestId;
    public int greatestMailId;
    public int pendingCount;
    public int partyMentionCount;
    public int mailCount;
    public boolean notifyMessages;
    public boolean showNotSmsMessagesWarning;

    // ---- settings ----
    public boolean soundEnabled;
    public boolean soundInGames = true;
    public boolean soundOnMessage;
    public boolean soundOnVisit;
    public boolean soundOnInvite;
    public boolean chatJoinLeaveLog = true;
    public boolean hideDialogAutomatic;
    public boolean countryMatchEnabled = true;
    public boolean notificationsOn;
    public boolean serverFlag;
    public boolean chatLocked;
    public boolean gameLocked;
    public boolean videoChatEnabled;
    public boolean videoChatForGuests;
    public int senderColor;

    // ---- advertising ----
    public AppnextAdProvider appnextAds;
    public AppLovinAdProvider appLovinAds;
    public AdView primaryAd;
    public AdView secondaryAd;
    /**
     * Network names in the server's order of preference; InterstitialManager.show and
     * getAdProvider walk them from the front and use the first that can serve.
     */
    public Vector<String> interstitialAdNetworks = new Vector<>();
    public Vector<String> userlistAdNetworks = new Vector<>();
    public Vector<String> rewardedVideoNetworks = new Vector<>();
    public boolean mustSetPassword;
    public boolean advertizingEnabled;
    public int maxUploadBytes = 10;
    public int holdemGamesUntilAd = 3;
    public int holdemGamesUntilAdCounter;
    public int invitationInterval = 3;
    public int invitationCounter;
    public int pictureWidth;
    public int pictureHeight;
    public int pictureQuality;
    public int pictureIndex;
    public int pictureTotal;
    public int pictureStatus;
    public Bitmap pictureBitmap;
    public int gameInviteCount;

    // ---- games ----
    public SkatManager skatGame;
    /**
     * gameClients collects skatGame and the five clients below in this order, skipping null ones
     * and any that are not an EventListener.
     */
    public HoldemRequestHandler holdemGame;
    public GameServiceClient phoenixGameA;
    public GameServiceClient phoenixGameB;
    public GameServiceClient phoenixGameC;
    public CanastaClient canastaGame;
    public boolean showChat;
    public boolean showGames;
    public boolean showNewsFeed;
    public boolean showFavorites;
    public boolean videoEnabled;
    public int maxDialogs;
    public int maxVideoStreams;
    public int maxPlayers;
    public int newsPaperWriteRemainingDays;
    public int voteCounter;
    public int rankCounter;

    // ---- party, video streams, newspaper ----
    public final Room2 partyRoom = new Room2();
    /**
     * partyRoom, just above, gets sequence 4 in the constructor; resetRoom empties it only when
     * called with that id, and removes matching rooms from this list.
     */
    public final Vector<Room2> roomList = new Vector<>();
    public boolean partyRunning;
    public boolean partyEntered;
    public final ArrayList<Stream> videoStreams = new ArrayList<>();
    public int videoStreamCount;
    public int videoCount;
    public int liveCount;
    public Vector<NewspaperEntry> newspapers = new Vector<>();
    public int freeArticleCount;

    /**
     * Order of every user list except favoriteUsers; placeUser's binary search needs the list
     * already sorted by this same comparator.
     */
    private static final Comparator<User> USER_ORDER = new Comparator<User>() {
        @Override
        public int compare(User u1, User u2) {
            // Same order as the party member lists: icon index first, then name.
            int diff = u1.getIconIndex() - u2.getIconIndex();
            // Ties on the icon index fall back to the lowercase name, e.g. icon 2 "anna" comes
            // before icon 2 "bert", and both come after any icon 1 user.
            return diff != 0 ? diff : u1.lowerName.compareTo(u2.lowerName);
        }
    };

    /**
     * Orders by maxMessages, which updateDistances fills with the distance in km; -1 for unknown
     * would sort before 0, but isInRadius keeps such users out of favoriteUsers.
     */
    private static final Comparator<User> DISTANCE_ORDER = new Comparator<User>() {
        @Override
        public int compare(User u1, User u2) {
            int diff = u1.maxMessages - u2.maxMessages;
            return diff != 0 ? diff : u1.lowerName.compareTo(u2.lowerName);
        }
    };

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DataManager() {
        partyRoom.sequence = 4;
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, unless
     * instance is reassigned.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The application context, usable outside any activity; startScreen adds NEW_TASK when a
     * screen is started from it.
     */
    public Context getContext() {
        return MainApplication.getAppContext();
    }
    // ---------------------------------------------------------------------------------------
    // screens

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setCurrentActivity(Activity activity, String screenName) {
        new StringBuilder("setCurrentActivity: ").append(screenName);
        currentActivity = activity;
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context;
     * from an activity the new screen joins its task.
     */
    private void startScreen(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * While the account has to be paid (openInviteCount above 0) every screen leads to the
     * payment page.
     */
    public boolean hasOpenInvites() {
        return openInviteCount > 0;
    }

    public void showPaymentActivity(Context context) {
        // Skipped when the caller is already InhabitantHasToPayActivity, so the page does not
        // start itself again.
        if (hasOpenInvites() && !(context instanceof InhabitantHasToPayActivity)) {
            startScreen(context, new Intent(context, InhabitantHasToPayActivity.class));
        }
    }

    /** Opens the list of inhabitant advantages with the given one (a string id) selected. */
    public void openAdvantages(int advantageId, Context context) {
        final Intent intent = new Intent(context, AdvantagesActivity.class);
        // The string resource id travels as text, e.g. 2131 as "2131", so the receiving screen has
        // to parse it back.
        intent.putExtra("advantage", String.valueOf(advantageId));
        startScreen(context, intent);
    }

    /**
     * A new array of string resource ids on each call.
     */
    public static int[] getAdvantageIds() {
        return new int[] {R.string.Advantage_VIP, R.string.Advantage_Mail, R.string.Advantage_MessageToPlayer,
                R.string.Advantage_VoiceMessage, R.string.Advantage_SmileysAndImages, R.string.Advantage_Unlimited_Pictures,
                R.string.Advantage_ImageGallery, R.string.Advantage_DialogHistory, R.string.Advantage_Favorites,
                R.string.Advantage_BuddyInvitation, R.string.Advantage_InviteUser, R.string.Advantage_LetterToAll,
                R.string.Advantage_RadiusSearch, R.string.Advantage_NewestLogons, R.string.Advantage_CertifiedPicturesLogons,
                R.string.Advantage_Dating, R.string.Advantage_PartyMessages, R.string.Advantage_NewsPaper,
                R.string.Advantage_VideoStreamWatch, R.string.Advantage_VideoStreamCreate, R.string.Advantage_DisconnectAndTerminate,
                R.string.Advantage_LiveSkat, R.string.Advantage_LiveKnobel, R.string.Advantage_LiveBackgammon,
                R.string.Advantage_LiveMauMau, R.string.Advantage_LiveCanasta, R.string.Advantage_LiveHoldem};
    }

    /**
     * Opens the dialog screen for a dialog. An invitation that is the last message of the dialog
     * opens its own page instead.
     */
    public void startDialogActivity(Dialog2 dialog) {
        final User partner = dialog.getPartner();
        // Precondition: the dialog holds at least one message, otherwise get throws.
        final Message last = dialog.messages.get(dialog.messages.size() - 1);
        // Incoming means the last message has a sender other than the own user; own invitations
        // open the plain dialog screen.
        final boolean incoming = last.senderName != null && !last.senderName.equalsIgnoreCase(ownUsername);
        Class<?> screen = DialogActivity.class;
        if (incoming && last.kind == 37) {
            screen = ReadBuddyInvitationActivity.class;
        } else if (incoming && last.kind == 5) {
            screen = ReadGameInvitationMessageActivity.class;
        } else if (incoming && (last.kind == 17 || last.kind == 21 || last.kind == 23)) {
            screen = ReadInvitationMessageActivity.class;
        }
        // The plain dialog screen gets a fresh draft for the partner as activeMessage, with kind
        // 100 when the last message had it and 1 otherwise; invitation pages get the last message
        // itself.
        if (screen == DialogActivity.class) {
            activeMessage = new Message(ownUserId, last.kind == 100 ? 100 : 1, -1, -1, ownUsername, "", partner, dialog);
        } else {
            activeMessage = last;
        }
        // Prefers the visible activity, so no new task is needed.
        final Context context = currentActivity != null ? currentActivity : getContext();
        final Intent intent = new Intent(context, screen);
        intent.putExtra("username", partner.name);
        startScreen(context, intent);
    }

    /** Refreshes the counters of the drawer and of the page shown in it. */
    public void refreshMessageUi() {
        // Both checks cover calls that come before the drawer is built or after it is gone.
        if (mainDrawer != null && mainDrawer.drawerAdapter != null) {
            mainDrawer.drawerAdapter.notifyDataSetChanged();
            // isAdded keeps a detached fragment from being refreshed.
            if (mainDrawer.currentFragment != null && mainDrawer.currentFragment.isAdded()) {
                mainDrawer.currentFragment.onSidebarSelected();
            }
        }
    }

    /**
     * After a game invitation was taken, the drawer shows the page of that game (4 Knobel, 3
     * Canasta, 7 Backgammon, 9 MauMau, 11 Hold'em, else Skat) when it comes back.
     */
    public void updateDrawerBadges(int game) {
        if (mainDrawer == null) {
            return;
        }
        // Picks the drawer page for the game code; a code not listed, e.g. 1, gives the Skat page.
        final Object page = game == 4 ? mainDrawer.knobelFragment : game == 3 ? mainDrawer.canastaFragment
                : game == 7 ? mainDrawer.backgammonFragment : game == 9 ? mainDrawer.mauMauFragment
                : game == 11 ? mainDrawer.holdemFragment : mainDrawer.skatFragment;
        // size() is read again on each pass, because opening the games group through onItemClick
        // changes drawerItems while the loop runs; the first expandable item tells whether the
        // group is already open. The first row whose first fragment is the page is recorded in
        // pendingPosition.
        for (int position = 0; position < mainDrawer.drawerItems.size(); position++) {
            if (mainDrawer.drawerItems.get(position).fragments[0] == page) {
                mainDrawer.pendingPosition = position;
                break;
            } else if (mainDrawer.drawerItems.get(position).action == 5 && !mainDrawer.drawerItems.contains(mainDrawer.expandableItems.firstElement())) {
                // the game rows show only while the games group is open: its row opens it, they follow
                mainDrawer.onItemClick(null, null, position, 0);
            }
        }
        refreshMessageUi();
    }

    /** The sum of all drawer counters, shown on the menu button of each page. */
    public void updateBadge(RelativeLayout counter, TextView counterText) {
        // Adds dialogs with unread messages (without the open one), unseen visitors, date
        // invitations and party mentions.
        final int count = countUnreadDialogs() + newVisitors.size() + invitingDates.size() + partyMentionCount;
        counter.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        // Counts below 10 get a space on each side, e.g. 7 becomes " 7 " while 12 stays "12".
        counterText.setText(((count < 10) ? " " : "") + count + ((count < 10) ? " " : ""));
    }

    public Drawable getBackdropDrawable(Resources resources, Activity activity) {
        // Decodes the resource on every call and tiles it in both directions.
        final BitmapDrawable backdrop = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.app_backdrop));
        backdrop.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return backdrop;
    }

    public Drawable getCellBackground() {
        return getContext().getResources().getDrawable(R.drawable.cell);
    }

    public Drawable getSkatCellBackground() {
        return getContext().getResources().getDrawable(R.drawable.skat_cell);
    }

    public Drawable getRowBackground() {
        return getContext().getResources().getDrawable(R.drawable.knobel_cell);
    }

    public Drawable getMauMauCellBackground() {
        return getContext().getResources().getDrawable(R.drawable.maumau_cell);
    }

    public Drawable getBackgammonCellBackground() {
        return getContext().getResources().getDrawable(R.drawable.backgammon_cell);
    }

    public Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }

    /** Deletes the downloaded picture of an attachment id such as "i1234". */
    public static void deleteImageFile(String attachmentId) {
        // The first character is dropped, e.g. "i1234" deletes 1234-jaltavik-media-download.jpg;
        // ids of one character or less do nothing, and a missing file is ignored.
        if (attachmentId.length() > 1) {
            new File(MainApplication.getAppContext().getFilesDir(), attachmentId.substring(1) + "-jaltavik-media-download.jpg").delete();
        }
    }

    /** Deletes the downloaded picture, video poster and video of an attachment id. */
    public static void deleteMediaFile(String attachmentId) {
        if (attachmentId.length() > 1) {
            String resourceId = attachmentId.substring(1);
            // Only the part before the first newline names the files, e.g. "a9\n12" deletes the
            // files of 9; indexOf must be above 0, so an id starting with a newline is used whole.
            if (resourceId.indexOf("\n") > 0) {
                resourceId = resourceId.substring(0, resourceId.indexOf("\n"));
            }
            final File filesDir = MainApplication.getAppContext().getFilesDir();
            new File(filesDir, resourceId + "-jaltavik-media-download.jpg").delete();
            new File(filesDir, resourceId + "-jaltavik-media-download.mp4").delete();
        }
    }

    // ---------------------------------------------------------------------------------------
    // build, app type and locale

    public String getAppType() {
        // Read from the app_typ string resource; the checks below compare it ignoring case, and
        // every type other than eden counts as a game app.
        return getContext().getString(R.string.app_typ);
    }

    public boolean isEdenApp() {
        return getAppType().equalsIgnoreCase("eden");
    }

    public boolean isGameApp() {
        return !isEdenApp();
    }

    public boolean isKnobelApp() {
        return getAppType().equalsIgnoreCase("knobel");
    }

    public boolean isBackgammonApp() {
        return getAppType().equalsIgnoreCase("backgammon");
    }

    public boolean isMauMauApp() {
        return getAppType().equalsIgnoreCase("maumau");
    }

    public String getLocale() {
        // The profile locale wins once set; before that the device's language code, e.g. "de".
        return profileLocaleCode != null ? profileLocaleCode : Locale.getDefault().getLanguage();
    }

    public boolean isGermanLocale() {
        return getLocale().equalsIgnoreCase("de");
    }

    public boolean isSpanishLocale() {
        return getLocale().equalsIgnoreCase("es");
    }

    public static boolean isDebugMode() {
        // True for builds marked debuggable, which also turns on the Log.d output of
        // sendVideoMessage.
        return (MainApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isTestMode() {
        return ActivityManager.isRunningInTestHarness();
    }

    public static String getBuildType() {
        return isDebugMode() ? "debug" : "release";
    }

    /** The MD5 of the Android id, in hex. */
    public static String getDeviceHash() {
        // ANDROID_ID can be null; String.valueOf turns that into the text "null", which is then
        // hashed like any other id.
        final String androidId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            final StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0..255 and printed as two hex digits, giving 32
                // characters; any failure returns the empty string.
                hash.append(String.format("%02x", b & 0xff));
            }
            return hash.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Debug output of the connection; level 1 marks errors. */
    public void sendVideoMessage(int level, String text) {
        // Levels above 0 log as warnings in every build; other levels log only in debuggable
        // builds.
        if (level > 0) {
            Log.w(className, text);
        } else if (isDebugMode()) {
            Log.d(className, text);
        }
    }

    public static void noOp() {
    }

    // ---------------------------------------------------------------------------------------
    // logon and session

    public void setLogonCredentials(String name, String password) {
        loginName = name;
        loginPassword = password;
    }

    public void saveLogonSettings() {
        // commit() writes synchronously and returns only after the values are stored.
        getContext().getSharedPreferences("logonsettings", Context.MODE_PRIVATE).edit().putString("name", loginName).putString("password", loginPassword).commit();
    }

    public String getCurrentSessionKey() {
        // Never null, so callers can append the result directly.
        return currentSessionKey != null ? currentSessionKey : "";
    }

    /** The server's answer to the logon: listeners of the logon screen hear of the success. */
    public void notifyLoggedIn(boolean success) {
        loggedIn = success;
        if (success) {
            // Iterates over a copy, so listeners may unregister during the callback without a
            // ConcurrentModificationException.
            for (EventDispatcher.ContentListener listener : new ArrayList<>(chatStateManager.mediaListeners)) {
                listener.onLogonSuccess();
            }
        }
    }

    /** A visible logon starts the mail sync, as an invisible one does in ServerEventHandler. */
    public void setVisibleLogon(boolean visible) {
        if (visible) {
            ConnectionService.getConnection().heartbeat.requestLastMailBefore(-1);
        }
    }

    /** Forgets everything received in the current session. */
    public void resetSession() {
        // clearUserLists(true) also empties newUsers and resets moderatorCount before the name map
        // is cleared.
        clearUserLists(true);
        usersByName.clear();
        allDialogs.clear();
        unreadDialogs.clear();
        pendingMessages.clear();
        activeDialog = null;
        activeMessage = null;
        lastVisitors.clear();
        newVisitors.clear();
        possibleDates.clear();
        invitingDates.clear();
        matchedDates.clear();
        invitedDates.clear();
        favoriteNames.clear();
        blockedUsers.clear();
        writingUsers.clear();
        playerOutLists.clear();
        roomList.clear();
        partyRoom.members.clear();
        partyRoom.listeners.clear();
        videoStreams.clear();
        clearPendingLists();
        greatestMailId = 0;
        partyMentionCount = 0;
        openInviteCount = 0;
        // Game clients hear onDataChanged only after every list is empty, so they redraw from the
        // reset state.
        for (EventListener listener : gameClients()) {
            listener.onDataChanged();
        }
    }

    /** The session is lost: the state is dropped and the logon screen comes back. */
    public void logout() {
        // loggedIn goes false before resetSession, so listeners notified during the reset already
        // see the logged out state.
        loggedIn = false;
        resetSession();
        final Intent intent = new Intent(getContext(), LogonActivity.class);
        // NEW_TASK is needed because the start uses the application context; REORDER_TO_FRONT
        // brings an existing logon screen forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getContext().startActivity(intent);
    }

    /** The user logs out: the server is told, the connection closed and the password forgotten. */
    public void logoutFromServer(FragmentActivity activity, String tag) {
        new StringBuilder(tag).append(": logout of ").append(ownUsername);
        // Order: the server is told with the stored password, the stored password is blanked, the
        // service stops, the local state is reset with the logon screen started, then the calling
        // activity closes.
        ConnectionService.getConnection().heartbeat.sendLogoutAndClose(loginPassword);
        setLogonCredentials(loginName, "");
        saveLogonSettings();
        getContext().stopService(new Intent(getContext(), ConnectionService.class));
        logout();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Encrypts with the server's RSA key (onKeysReceived), Base64 encoded. */
    public String encryptUsername(String text) {
        try {
            // Rebuilds the public key from modulus and exponent on every call; any failure returns
            // the empty string instead of throwing.
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsaModulus, rsaExponent));
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, e.g. 245
            // bytes of UTF-8 for a 2048 bit key; longer text fails and gives the empty string.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Preloads the picture of the last logged on user, so that it is cached once the user list
     * arrives.
     */
    public class LoadProfileImages implements Runnable {
        /**
         * Used to post the result back to its UI thread.
         */
        private final Activity activity;

        public LoadProfileImages(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Read once, so the download and the later map update use the same name even if
            // loginName changes meanwhile.
            final String name = loginName;
            if (name == null || name.length() == 0) {
                return;
            }
            try {
                // The random number makes each request URL differ, so no cached answer is reused.
                final InputStream in = new URL("http://gallery.northwind.example/upload/skins/get_image.php?gallery=northwind&android=1&user_name="
                        + urlEncode(name) + "&g=1&thumb50=true&random=" + Math.abs(random.nextInt())).openStream();
                // The download runs on whatever thread calls run; only the map update below is
                // posted to the UI thread.
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    // The user map is changed only on the UI thread, where the rest of the
                    // unsynchronized state is handled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            User user = getUserByName(name);
                            if (user == null) {
                                user = createNewUser2(name);
                            }
                            user.firstImage = bitmap;
                        }
                    });
                }
            } catch (Exception e) {
                new StringBuilder("LoadProfileImages: ").append(e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // own account

    public User getCurrentUser() {
        // Creates and registers the own user on first request, so the result is not null.
        User user = getUserByName(ownUsername);
        if (user == null) {
            user = createNewUser2(ownUsername);
        }
        return user;
    }

    /** An inhabitant: has the inhabitant rights from the logon or since paying. */
    public boolean isInvisible() {
        // True for guests or when ownFlags has the bit of value 4, e.g. flags 6 give true and
        // flags 3 give false.
        return ownGuest || (ownFlags & 4) != 0;
    }

    /** A guest with a paid access that still runs (protected until a later day). */
    public boolean isRegularUser() {
        // True while lastSeenTime lies in the future; with the initial value it is false.
        return lastSeenTime.getTimeInMillis() > System.currentTimeMillis();
    }

    public boolean isPremiumStatus() {
        return ownPremium;
    }

    public boolean hasDialogHistoryAccess() {
        return isInvisible() || isRegularUser();
    }

    /** In the game portals guests may write to players. */
    public boolean canMessagePlayers() {
        return isGameApp();
    }

    /** Stores the own visiting card and sends it with the location, as the logon does. */
    public void saveVisitingCard(User user) {
        if (user == null) {
            return;
        }
        // The preference keys differ from the User fields they read, e.g. "gender" is stored from
        // ranking and "height" from depth; code that loads the card has to use the same pairs.
        getContext().getSharedPreferences("vksettings", Context.MODE_PRIVATE).edit()
                .putString("name", user.name)
                .putString("text", user.countryName != null ? user.countryName : "")
                .putInt("gender", user.ranking)
                .putInt("age", user.previousRanking)
                .putString("location", user.getStatusText())
                .putInt("locationmode", user.badgeCount)
                .putString("countrycode", user.getCountryCode())
                .putInt("family", user.weight)
                .putInt("height", user.depth)
                .putInt("weight", user.offset)
                .putInt("eyecolor", user.friendCount)
                .putInt("haircolor", user.startX)
                .putInt("search", user.startY)
                .putInt("searchfor", user.endX)
                .putInt("hobbies", user.endY)
                .putFloat("latitude", (float) latitude)
                .putFloat("longitude", (float) longitude)
                .putInt("markguestasvip", markGuestAsVip ? 1 : 0)
                .commit();
        ConnectionService.getConnection().heartbeat.sendVkProfile(user);
        // The radian values are sent as degrees, e.g. 0.9 rad as about 51.57; the first argument
        // is true only when badgeCount is 2.
        ConnectionService.getConnection().heartbeat.setMobileLocation(user.badgeCount == 2, (latitude / Math.PI) * 180.0d, (longitude / Math.PI) * 180.0d, user.getCountryCode(), user.getStatusText());
    }

    /**
     * Changes one bit of ownSettingFlags and sends the whole value, so the server gets every bit
     * on each change.
     */
    private void setSettingFlag(int flag, boolean set) {
        if (set) {
            ownSettingFlags |= flag;
        } else {
            // Clearing uses the complement, e.g. flags 5 with flag 4 cleared give 1.
            ownSettingFlags &= ~flag;
        }
        ConnectionService.getConnection().heartbeat.sendSetValue(ownSettingFlags);
    }

    public void setMarkGuestAsVip(boolean mark) {
        markGuestAsVip = mark;
        setSettingFlag(1, mark);
    }

    public void setStealthFlag(boolean stealth) {
        setSettingFlag(4, stealth);
    }

    /** The kind of dates (1..3) lives in bits 4-5 of the setting flags. */
    public void setSenderColorMode(int mode) {
        senderColor = mode;
        // Clears bits 4 and 5 (mask 0x30) and writes the low two bits of mode there, e.g. flags
        // 0x13 with mode 2 give 0x23; higher bits of mode are cut off.
        ownSettingFlags = (ownSettingFlags & ~0x30) | ((mode & 3) << 4);
        ConnectionService.getConnection().heartbeat.sendSetValue(ownSettingFlags);
    }

    public void saveSettings() {
        // Only these four settings are written here; the other sound and notification fields are
        // not stored by this method.
        getContext().getSharedPreferences("generalsettings", Context.MODE_PRIVATE).edit()
                .putBoolean("chatjoinleavelog", chatJoinLeaveLog)
                .putBoolean("soundingames", soundInGames)
                .putBoolean("hidedialogautomatic", hideDialogAutomatic)
                .putBoolean("countrymatch", countryMatchEnabled)
                .commit();
    }

    public void setCountryMatchEnabled(boolean enabled) {
        // Field, preferences and server are updated in that order.
        countryMatchEnabled = enabled;
        saveSettings();
        ConnectionService.getConnection().heartbeat.sendEnableCountryMatch(enabled);
    }

    // ---------------------------------------------------------------------------------------
    // money

    /** Balance plus credit line, in cents. */
    public int getTotalUnread() {
        // Sum of the unread private and group counts; unreadSystemCount is not part of it.
        return unreadPrivateCount + unreadGroupCount;
    }

    /** Price of a day invitation, in cents. */
    public static int getMaxUsersDefault() {
        return 100;
    }

    /** Price of a month invitation, in cents. */
    public static int getMaxUsersLarge() {
        return 1000;
    }

    /** Cents as Euro, e.g. 1299 as "12,99 €". */
    public static String formatCredits(int cents) {
        return formatCents(cents) + " \u20ac";
    }

    /** Cents as credits, e.g. 1299 as "12,99 Cr". */
    public static String formatCreditsCr(int cents) {
        return formatCents(cents) + " Cr";
    }

    private static String formatCents(int cents) {
        final int amount = Math.abs(cents);
        // Works on the absolute value so the sign appears once in front, with German thousands
        // dots on the whole part, e.g. -123456 gives "-1.234,56" and 5 gives "0,05".
        return (cents < 0 ? "-" : "") + String.format(Locale.GERMANY, "%,d", amount / 100) + "," + String.format("%02d", amount % 100);
    }

    public AmazonIapManager getBillingHelper() {
        // Created on first use and kept from then on.
        if (amazonIapManager == null) {
            amazonIapManager = new AmazonIapManager();
        }
        return amazonIapManager;
    }

    public void clearPendingLists() {
        newsItems.clear();
        pollItems.clear();
        offerItems.clear();
    }

    // ---------------------------------------------------------------------------------------
    // advertising

    public AdRequest buildAdRequest() {
        // A plain request without targeting extras, built anew on each call.
        return new AdRequest.Builder().build();
    }

    /** The ad network of the user list, the first one of the server's list that is present. */
    public AdProvider getAdProvider() {
        // Follows the server's order and skips a named network whose provider was never created;
        // with none available the result is null, which callers have to handle.
        for (String provider : userlistAdNetworks) {
            if (provider.equalsIgnoreCase("appnext") && appnextAds != null) {
                return appnextAds;
            }
            if (provider.equalsIgnoreCase("applovin") && appLovinAds != null) {
                return appLovinAds;
            }
        }
        return null;
    }

    public static InterstitialManager getInterstitialManager(Activity activity) {
        // Rebuilt when a different activity asks, since each manager loads its ads for its own
        // activity; the previous manager and its loaded ads are dropped.
        if (interstitialManager == null || interstitialManager.activity != activity) {
            interstitialManager = new InterstitialManager(activity);
        }
        return interstitialManager;
    }

    /** The full screen ad is an activity of its own; the connection must not park meanwhile. */
    public void prepareAdMob() {
        MainApplication.requestSkipNextParkConnection();
    }

    // ---------------------------------------------------------------------------------------
    // users

    public User getUserByName(String name) {
        // Lowercased with Locale.GERMANY to match the map keys; a null name throws.
        return usersByName.get(name.toLowerCase(Locale.GERMANY));
    }

    /**
     * Linear scan over all known users; ids of 0 or below return null at once, so a user whose id
     * is still 0 is never found this way.
     */
    public User getUserById(int id) {
        if (id > 0) {
            for (User user : usersByName.values()) {
                if (user.id == id) {
                    return user;
                }
            }
        }
        return null;
    }

    /** A user object for a name; known users keep their object. A new one for an ignored name is marked (premium). */
    public User createNewUser2(String name) {
        User user = getUserByName(name);
        if (user == null) {
            user = new User(name);
            // premium marks ignored users here; addToIgnored and removeFromIgnored update the same
            // field later.
            user.premium = isIgnored(name);
            // Stored under lowerName, the key getUserByName looks up.
            usersByName.put(user.lowerName, user);
        }
        return user;
    }

    /**
     * The user with this id, or else with this name. With create, an unknown name gets a new user
     * that takes the id; without, the user leaves the online lists (logged off).
     */
    public User getOrCreateUser(int id, String name, boolean create) {
        User user = getUserById(id);
        // The name is tried only when the id is unknown and the name is not empty; an empty name
        // neither finds nor creates a user.
        if (user == null && name.length() > 0) {
            user = getUserByName(name);
        }
        if (create) {
            if (user == null && name.length() > 0) {
                user = createNewUser2(name);
            }
            if (user != null) {
                // With create, the user's id is set to the given one, also when the user was found
                // by name.
                user.id = id;
            }
        } else if (user != null) {
            // Lists 0..8 except 6, so the user stays among the newest logons; removal from list 0
            // also lowers moderatorCount for a moderator.
            for (int list = 0; list <= 8; list++) {
                if (list != 6) {
                    removeUserFromList(user, list);
                }
            }
        }
        return user;
    }

    /** The user of a skat player; a new user gets the player's id, level and state. */
    public User getOrCreateUserById(int id, String name, int level, int state) {
        // Found by name only; an existing user keeps its id and state, while level is set in both
        // cases.
        User user = getUserByName(name);
        if (user == null) {
            user = createNewUser2(name);
            user.id = id;
            user.setState(state);
        }
        user.level = level;
        return user;
    }

    /** Distance to the own location in km, or -1 while either location is unknown. */
    public int distanceTo(User user) {
        // Both coordinates exactly zero, on either side, mean an unknown position and give -1.
        if ((latitude == 0.0 && longitude == 0.0) || (user.latitude == 0.0 && user.longitude == 0.0)) {
            return -1;
        }
        // own position in radians, the user's in degrees
        final double lat = Math.toRadians(user.latitude);
        // Spherical law of cosines; Math.min keeps rounding from pushing the value above 1, where
        // acos would return NaN.
        final double cos = Math.sin(latitude) * Math.sin(lat) + Math.cos(latitude) * Math.cos(lat) * Math.cos(Math.toRadians(user.longitude) - longitude);
        // The angle in radians times the earth radius of 6371 km, rounded, e.g. 0.01 rad gives 64
        // km.
        return (int) Math.round(Math.acos(Math.min(1.0, cos)) * 6371.0);
    }

    public void updateDistances() {
        for (User user : usersByName.values()) {
            // maxMessages holds the distance; the own user gets 0, and isInRadius leaves it out of
            // the radius list anyway.
            user.maxMessages = user.lowerName.equalsIgnoreCase(ownLowerName) ? 0 : distanceTo(user);
        }
        // Rebuilt from allUsers, because a new own location can change every user's distance.
        favoriteUsers.clear();
        for (User user : allUsers) {
            // Appends unsorted and sorts once below, instead of a binary insert per user.
            placeUser(favoriteUsers, user, isInRadius(user), false, DISTANCE_ORDER);
        }
        Collections.sort(favoriteUsers, DISTANCE_ORDER);
        chatStateManager.notifyConnectionClosed();
    }

    private boolean isInRadius(User user) {
        // Unknown distance (-1) and the own user are left out; e.g. with a limit of 100, 100 km is
        // in and 101 km out.
        return user.maxMessages >= 0 && user.maxMessages <= distanceLimit && !user.lowerName.equalsIgnoreCase(ownLowerName);
    }

    private boolean isInOwnRegion(User user) {
        for (String country : ownCountryRegion) {
            // Compares the user's note with each code of the region, ignoring case.
            if (country.equalsIgnoreCase(user.note)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings one list in line with membership: a non-member is removed; a member is appended when
     * unsorted or put at its ordered place when sorted. With sorted, a member already present is
     * taken out and reinserted, so a changed sort key takes effect.
     */
    private static void placeUser(List<User> list, User user, boolean member, boolean sorted, Comparator<User> order) {
        final int index = list.indexOf(user);
        if (!member) {
            if (index >= 0) {
                list.remove(index);
            }
            return;
        }
        if (index >= 0) {
            // Unsorted and already present: left where it is, so the list gets no duplicate.
            if (!sorted) {
                return;
            }
            list.remove(index);
        }
        if (sorted) {
            // binarySearch needs the list sorted by order; a miss returns minus the insertion
            // point minus one, e.g. -3 means index 2.
            int position = Collections.binarySearch(list, user, order);
            list.add(position < 0 ? -position - 1 : position, user);
        } else {
            list.add(user);
        }
    }

    /**
     * Puts an online user into the user lists it belongs to: all users, women, men, couples, with
     * pictures, favorites, own country region and radius. Unsorted inserts are sorted later by
     * sortUserList.
     */
    public void insertUser(User user, boolean sorted) {
        // Registering under lowerName replaces any other object held for that name.
        usersByName.put(user.lowerName, user);
        // Counted only when the user is new to allUsers, so repeated updates of one moderator do
        // not raise the count.
        if (user.isModerator() && !allUsers.contains(user)) {
            moderatorCount++;
        }
        // Each list below gets the user or loses it depending on its test, so an update also
        // removes the user from lists it no longer qualifies for.
        placeUser(allUsers, user, true, sorted, USER_ORDER);
        placeUser(countryUsers, user, user.isFollowing(), sorted, USER_ORDER);
        placeUser(distanceUsers, user, user.isFollower(), sorted, USER_ORDER);
        placeUser(guestUsers, user, user.isMutual(), sorted, USER_ORDER);
        placeUser(videoUsers, user, user.isAdult(), sorted, USER_ORDER);
        placeUser(onlineUsers, user, favoriteNames.contains(user.lowerName), sorted, USER_ORDER);
        placeUser(vipUsers, user, isInOwnRegion(user), sorted, USER_ORDER);
        placeUser(favoriteUsers, user, isInRadius(user), sorted, DISTANCE_ORDER);
        for (EventListener listener : gameClients()) {
            listener.onUserUpdated(user);
        }
    }

    public void sortUserList() {
        // Sorts all lists except 4 (favoriteUsers, sorted by distance below) and 6 (newUsers, kept
        // in logon order).
        for (int list = 0; list <= 8; list++) {
            if (list != 4 && list != 6) {
                Collections.sort(userList(list), USER_ORDER);
            }
        }
        Collections.sort(favoriteUsers, DISTANCE_ORDER);
    }

    /** The newest logons, newest first. */
    public void insertUserInNewUserList(User user) {
        // Removing first keeps each user once, e.g. a second logon moves the user back to index 0.
        newUsers.remove(user);
        newUsers.add(0, user);
    }

    /**
     * Maps list numbers to lists; any number not listed, including negative ones, gives
     * distanceUsers.
     */
    private ArrayList<User> userList(int list) {
        switch (list) {
            case 0: return allUsers;
            case 1: return onlineUsers;
            case 2: return countryUsers;
            case 3: return guestUsers;
            case 4: return favoriteUsers;
            case 5: return vipUsers;
            case 6: return newUsers;
            case 7: return videoUsers;
            default: return distanceUsers;
        }
    }

    /** Lists: 0 all, 1 favorites, 2 women, 3 couples, 4 radius, 5 country, 6 newest, 7 pictures, 8 men. */
    public void removeUserFromList(User user, int list) {
        // moderatorCount drops only when the user was really removed from list 0 and the count is
        // above zero.
        if (userList(list).remove(user) && list == 0 && user.isModerator() && moderatorCount > 0) {
            moderatorCount--;
        }
    }

    public void clearUserLists(boolean withNewUsers) {
        // newUsers (list 6) stays unless withNewUsers is set; moderatorCount goes to 0 because
        // allUsers is now empty.
        for (int list = 0; list <= 8; list++) {
            if (list != 6 || withNewUsers) {
                userList(list).clear();
            }
        }
        moderatorCount = 0;
    }

    /** Messages keep pointing at the current object of their sender. */
    public void assignNewUserToMessages2(User user) {
        for (Dialog2 dialog : allDialogs) {
            for (Message message : dialog.messages) {
                // Matches the sender's name ignoring case, so messages created with an older
                // object for the same name point at the new one.
                if (message.senderName != null && message.senderName.equalsIgnoreCase(user.name)) {
                    message.user = user;
                }
            }
        }
    }

    /** Whether a picture checker (moderator) is online. */
    public boolean hasOnlineBuddies() {
        return moderatorCount > 0;
    }

    // ---------------------------------------------------------------------------------------
    // favorites, buddies, ignore list, visitors

    private User knownUser(String name, int permissionBits, int state, int kind) {
        // The extra values apply only to a newly created user; a known user keeps its own.
        User user = getUserByName(name);
        if (user == null) {
            user = createNewUser2(name);
            user.permissionBits = permissionBits;
            user.setState(state);
            user.kind = kind;
        }
        return user;
    }

    public void addFavorite(String name, int permissionBits, int state, int kind) {
        final User user = knownUser(name, permissionBits, state, kind);
        // The name list is kept free of duplicates.
        if (!favoriteNames.contains(user.lowerName)) {
            favoriteNames.add(user.lowerName);
        }
        // Only a user in allUsers goes into onlineUsers, at its sorted position.
        if (allUsers.contains(user)) {
            placeUser(onlineUsers, user, true, true, USER_ORDER);
        }
    }

    public void removeFavorite(String name) {
        final String lowerName = name.toLowerCase(Locale.GERMANY);
        // Works on the lowercased name, so the case of the argument does not matter.
        favoriteNames.remove(lowerName);
        final User user = usersByName.get(lowerName);
        if (user != null) {
            onlineUsers.remove(user);
        }
    }

    /** A buddy of the own user. */
    public void addToBlockList(String name, int permissionBits, int state, int kind) {
        // Only the name list changes; no user list is touched.
        final User user = knownUser(name, permissionBits, state, kind);
        if (!blockedUsers.contains(user.lowerName)) {
            blockedUsers.add(user.lowerName);
        }
    }

    public void removeFromBlockList(String name) {
        blockedUsers.remove(name.toLowerCase(Locale.GERMANY));
    }

    public boolean hasDateRequest(String name) {
        for (User user : invitingDates) {
            // Compares names of the users in invitingDates, ignoring case.
            if (user.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isIgnored(String name) {
        return ignoredUsers.contains(name.toLowerCase(Locale.GERMANY));
    }

    public void addToIgnored(String name) {
        final String lowerName = name.toLowerCase(Locale.GERMANY);
        // No duplicate names; the user's premium flag is set even when the name was listed
        // already.
        if (!ignoredUsers.contains(lowerName)) {
            ignoredUsers.add(lowerName);
        }
        final User user = usersByName.get(lowerName);
        if (user != null) {
            user.premium = true;
        }
    }

    public void removeFromIgnored(String name) {
        final String lowerName = name.toLowerCase(Locale.GERMANY);
        ignoredUsers.remove(lowerName);
        final User user = usersByName.get(lowerName);
        if (user != null) {
            user.premium = false;
        }
    }

    /**
     * The whole list is stored and sent after each toggle.
     */
    public void toggleIgnoreStatus(String name) {
        if (isIgnored(name)) {
            removeFromIgnored(name);
        } else {
            addToIgnored(name);
        }
        saveIgnoredUsers();
    }

    /** The ignore list is kept on the device and given to the server. */
    public void saveIgnoredUsers() {
        final StringBuilder names = new StringBuilder();
        for (String name : ignoredUsers) {
            // A tab follows every name, e.g. "anna\tbert\t"; loadIgnoredUsers splits on tabs and
            // skips the empty parts.
            names.append(name).append('\t');
        }
        // Stored under the own lowercase name, so each account on the device keeps its own list.
        getContext().getSharedPreferences("ignoredusers", Context.MODE_PRIVATE).edit().putString(ownLowerName, names.toString()).commit();
        // The heartbeat gets a copy, so later changes to ignoredUsers do not change what it holds.
        ConnectionService.getConnection().heartbeat.sendIgnoredUsers2(new ArrayList<>(ignoredUsers));
    }

    public void loadIgnoredUsers() {
        ignoredUsers.clear();
        // ownLowerName has to name the logged in account before this runs, since it is the key
        // read here.
        for (String name : getContext().getSharedPreferences("ignoredusers", Context.MODE_PRIVATE).getString(ownLowerName, "").split("\t")) {
            if (name.length() > 0) {
                // Goes through addToIgnored, so users already known get their premium flag.
                addToIgnored(name);
            }
        }
        ConnectionService.getConnection().heartbeat.sendIgnoredUsers2(new ArrayList<>(ignoredUsers));
    }

    public void removeFromRecentList(String name) {
        // Walks backwards so a removal does not skip the next entry; every match is removed,
        // ignoring case.
        for (int i = newVisitors.size() - 1; i >= 0; i--) {
            if (newVisitors.elementAt(i).equalsIgnoreCase(name)) {
                newVisitors.remove(i);
            }
        }
    }

    /** A visitor of the own card, newest visit first; the visit text shows under the name. */
    public void insertLastVisitor(String name, int permissionBits, int state, int kind, String text, long since) {
        final User user = knownUser(name, permissionBits, state, kind);
        user.nickname = text;
        user.lastSeen = since;
        // Taken out first so the user appears once.
        lastVisitors.remove(user);
        int index = 0;
        // Inserts before the first entry that is not newer, keeping lastSeen descending; e.g.
        // times 30, 20, 10 with since 20 give index 1, before the existing 20.
        while (index < lastVisitors.size() && lastVisitors.get(index).lastSeen > since) {
            index++;
        }
        lastVisitors.add(index, user);
        for (EventDispatcher.ResetListener listener : chatStateManager.resetListeners) {
            listener.onDataChanged();
        }
    }

    // ---------------------------------------------------------------------------------------
    // dialogs

    /** A dialog by its id; ids of two users ("a\tb") match in either order. */
    private Dialog2 findDialog(String dialogId) {
        // A two name id also matches its reverse, e.g. "anna\tbert" finds a dialog titled
        // "bert\tanna"; ids with another number of parts match only as given.
        final String[] names = dialogId.split("\t");
        final String swapped = names.length == 2 ? names[1] + "\t" + names[0] : dialogId;
        for (Dialog2 dialog : allDialogs) {
            final String title = dialog.getTitle();
            if (title.equalsIgnoreCase(dialogId) || title.equalsIgnoreCase(swapped)) {
                return dialog;
            }
        }
        return null;
    }

    private boolean isUnread(Dialog2 dialog) {
        for (Message message : dialog.messages) {
            // Status 1 on a message from someone else makes the dialog unread; sendMessageToUser
            // also gives own messages status 1, which the sender check leaves out.
            if (message.status == 1 && message.senderName != null && !message.senderName.equalsIgnoreCase(ownUsername)) {
                return true;
            }
        }
        return false;
    }

    public int countUnreadDialogs() {
        int count = 0;
        for (Dialog2 dialog : unreadDialogs) {
            // The dialog open on screen is not counted.
            if (dialog != activeDialog && isUnread(dialog)) {
                count++;
            }
        }
        return count;
    }

    /** The newest dialog with an unread message, for the message button of the games. */
    public Dialog2 getFirstPendingDialog() {
        // unreadDialogs is newest first, so the first match is the newest dialog.
        for (Dialog2 dialog : unreadDialogs) {
            if (dialog != activeDialog && isUnread(dialog)) {
                return dialog;
            }
        }
        return null;
    }

    /** The dialog open in DialogActivity. */
    public void setActiveDialog(Dialog2 dialog) {
        activeDialog = dialog;
        refreshMessageUi();
    }

    public int nextRequestId() {
        return ++requestId;
    }

    /** Whether the user is writing to the own user right now. */
    public boolean isWriting(String name) {
        for (String writer : writingUsers) {
            if (writer.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private void showDialogOnTop(Dialog2 dialog) {
        // onDialogAdded fires only when the dialog joins allDialogs, not on each later move to the
        // top.
        if (!allDialogs.contains(dialog)) {
            allDialogs.add(dialog);
            for (EventListener listener : gameClients()) {
                listener.onDialogAdded(dialog);
            }
        }
        // Moved to the front without a duplicate entry.
        unreadDialogs.remove(dialog);
        unreadDialogs.add(0, dialog);
    }

    private void dialogsChanged(Dialog2 dialog) {
        // Updates the dialog's timestamp first, then the list screens, then the drawer counters.
        dialog.notifyTimestampChanged();
        chatStateManager.notifyCleanup();
        refreshMessageUi();
    }

    /**
     * A message or mail from the server. A message already known by its number in the dialog is
     * updated, any other one is added to its dialog, which moves to the top of the list.
     */
    public void insertTypedMessage(String dialogId, int messageNumber, long sortValue, int messageId, int senderId, int kind,
                                   int receiverRef, int senderRef, int dialogFlags, String senderName, int userColor, String text,
                                   String attachmentId, String dateText, int protectType, int readStatus, int value, int gameId,
                                   int tableId, String audioId, Date date, boolean countsAsMessage, double latitude, double longitude,
                                   boolean updateDialog, int senderIdentification, String senderPseudo, int videoReceived,
                                   int videoStatus, String twilioIdentity, String twilioRoomName, boolean mediaAssumed) {
        // Finds the dialog, reuses a known message by its number, overwrites the message fields,
        // attaches the sender, inserts a new message in number order and brings the dialog to the
        // top.
        Dialog2 dialog = findDialog(dialogId);
        Message message = null;
        // A number of 0 or below matches nothing, so such a message is always added as a new one.
        if (dialog != null && messageNumber > 0) {
            for (Message known : dialog.messages) {
                if (known.serverId == messageNumber) {
                    message = known;
                    break;
                }
            }
        }
        final boolean isNew = message == null;
        if (isNew) {
            message = new Message();
        }
        // Several parameters land in Message fields with other names, e.g. attachmentId in
        // quotedText, readStatus in status and audioId in imageUrl; code reading Message depends
        // on this mapping.
        message.recipientIds = dialogId;
        message.serverId = messageNumber;
        message.sentTime = sortValue;
        message.messageId = messageId;
        message.kind = kind;
        message.senderName = senderName;
        message.text = text;
        message.subject = text;
        message.quotedText = attachmentId;
        message.category = dialogFlags;
        message.priority = protectType;
        message.status = readStatus;
        message.roomId = value;
        message.count = gameId;
        message.imageUrl = audioId;
        // Runs after kind and imageUrl are set, since it reads both.
        readVoiceLength(message);
        // Without a date, the sort value is taken as seconds, e.g. 60 becomes 60000 ms since the
        // epoch.
        message.date = date != null ? date : new Date(sortValue * 1000L);
        message.latitude = latitude;
        message.longitude = longitude;
        message.read = mediaAssumed;
        message.retryCount = senderIdentification;
        message.maxLength = videoStatus;
        message.roomName = twilioRoomName;
        // The sender is looked up by id first, else by name, and created if unknown.
        User sender = getUserById(senderId);
        if (sender == null) {
            sender = createNewUser2(senderName);
        }
        message.user = sender;
        if (isNew) {
            if (dialog == null) {
                // A new dialog is built from its first message.
                dialog = new Dialog2(message);
            } else {
                int index = dialog.messages.size();
                // Walks back past messages with a higher number, e.g. numbers 1, 2, 5 with a new 3
                // give 1, 2, 3, 5; a number of 0 or below is appended at the end.
                while (index > 0 && messageNumber > 0 && dialog.messages.get(index - 1).serverId > messageNumber) {
                    index--;
                }
                dialog.messages.add(index, message);
                message.dialog = dialog;
            }
        }
        // A new message, an explicit update or a dialog not yet listed brings it to the top; edits
        // of known messages leave the order as it was.
        if (isNew || updateDialog || !allDialogs.contains(dialog)) {
            showDialogOnTop(dialog);
        }
        dialogsChanged(dialog);
    }

    /** Sends a message. It joins its dialog (a new one for a new partner) and waits for the server's answer. */
    public Dialog2 sendMessageToUser(Message message, boolean addToDialog) {
        Dialog2 dialog = message.dialog;
        if (addToDialog) {
            // Local time in seconds, the unit insertTypedMessage also uses, until
            // setPendingMessageDialog puts in the server's value.
            message.sentTime = System.currentTimeMillis() / 1000L;
            message.date = new Date();
            message.status = 1;
            message.subject = message.text;
            readVoiceLength(message);
            if (dialog == null) {
                dialog = new Dialog2(message);
            } else if (!dialog.messages.contains(message)) {
                dialog.messages.add(message);
                message.dialog = dialog;
            }
            showDialogOnTop(dialog);
            dialogsChanged(dialog);
        }
        // Queued in send order, since the receipt handler takes the oldest entry.
        pendingMessages.add(message);
        // Sent also when addToDialog is false; the message then waits for a receipt without being
        // shown in a dialog.
        ConnectionService.getConnection().heartbeat.sendMessage(message.user, message);
        return dialog;
    }

    /** A voice message's id line is followed by its length in seconds, which the dialog shows. */
    private static void readVoiceLength(Message message) {
        // Only kind 41 with an id of one line, a newline and digits; e.g. "abc\n12" stores 12 in
        // height, and any other form leaves height unchanged.
        if (message.kind == 41 && message.imageUrl != null && message.imageUrl.matches("[^\n]*\n\\d+")) {
            message.height = Integer.parseInt(message.imageUrl.substring(message.imageUrl.indexOf('\n') + 1));
        }
    }

    /**
     * The server took the oldest pending message: it gets its dialog id, number and time. A new
     * dialog that the server already knows under this id is merged into the known one.
     */
    public void setPendingMessageDialog(String dialogId, int messageNumber, int sortValue) {
        // Without a pending message the receipt is dropped.
        if (pendingMessages.size() == 0) {
            return;
        }
        final Message message = pendingMessages.remove(0);
        message.recipientIds = dialogId;
        message.serverId = messageNumber;
        message.sentTime = sortValue;
        final Dialog2 dialog = message.dialog;
        if (dialog != null) {
            final Dialog2 known = findDialog(dialogId);
            // The local dialog and the one known under the server's id are different objects: the
            // local messages move over and the local dialog leaves both lists.
            if (known != null && known != dialog) {
                for (Message moved : dialog.messages) {
                    moved.dialog = known;
                    // Moved messages are appended at the end, not ordered by number.
                    known.messages.add(moved);
                }
                allDialogs.remove(dialog);
                unreadDialogs.remove(dialog);
                showDialogOnTop(known);
                dialogsChanged(known);
            } else {
                dialogsChanged(dialog);
            }
        }
    }

    /** Removes the dialog of the message from the lists. */
    public void deleteMessage(Message message) {
        final Dialog2 dialog = message.dialog;
        if (dialog == null) {
            return;
        }
        // The whole dialog is removed, not only this message.
        allDialogs.remove(dialog);
        unreadDialogs.remove(dialog);
        // Clears the open dialog reference, since it no longer names a listed dialog.
        if (dialog == activeDialog) {
            activeDialog = null;
        }
        chatStateManager.notifyCleanup();
        notifyMessageHandled(dialog);
    }

    /** The dialog is gone; the games drop it. */
    public void notifyMessageHandled(Dialog2 dialog) {
        for (EventListener listener : gameClients()) {
            listener.onDialogRemoved(dialog);
        }
        refreshMessageUi();
    }

    /** The answer of the partner to an own video chat invitation (message kind 47). */
    public void handleTwilioInvitationAnswer(int status, String dialogId, int senderId, String roomName, String text) {
        final Dialog2 dialog = findDialog(dialogId);
        if (dialog != null) {
            for (int i = dialog.messages.size() - 1; i >= 0; i--) {
                // Only the newest kind 47 message of the dialog gets the status.
                if (dialog.messages.get(i).kind == 47) {
                    dialog.messages.get(i).maxLength = status;
                    break;
                }
            }
            dialogsChanged(dialog);
        }
        final User partner = getUserById(senderId);
        // Status 20 with a known partner joins the video room; any other case shows the text as a
        // toast when it is not empty.
        if (status == 20 && partner != null) {
            getVideoChatManager().joinRoom(partner, roomName);
        } else if (text.length() > 0) {
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------------------------------------------------------------------
    // games

    private ArrayList<EventListener> gameClients() {
        final ArrayList<EventListener> clients = new ArrayList<>();
        // Fixed order: skat, holdem, the three phoenix clients, canasta; null entries and ones
        // that are not EventListener fail instanceof and are skipped.
        final Object[] games = {skatGame, holdemGame, phoenixGameA, phoenixGameB, phoenixGameC, canastaGame};
        for (Object game : games) {
            if (game instanceof EventListener) {
                clients.add((EventListener) game);
            }
        }
        return clients;
    }

    /** A service packet goes to the first game client that takes it. */
    public void dispatchServiceRequest(int type, int command, int channel, byte[] data, String service) {
        for (EventListener listener : gameClients()) {
            // The first client that returns true ends the dispatch; if none does, the packet is
            // dropped.
            if (listener.onServiceRequest(type, command, channel, data, service)) {
                return;
            }
        }
    }

    /** The names of the players in a player list of the game server (the user's title names it). */
    public Vector<String> getPlayerOutList(String listName) {
        // A new name gets an empty list that is stored at once, so the caller can add to the
        // returned vector directly.
        Vector<String> names = playerOutLists.get(listName);
        if (names == null) {
            names = new Vector<>();
            playerOutLists.put(listName, names);
        }
        return names;
    }

    private boolean removeFromPlayerOutLists(String name) {
        boolean removed = false;
        for (Vector<String> names : playerOutLists.values()) {
            // Backwards removal of every match, ignoring case, in every list.
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.elementAt(i).equalsIgnoreCase(name)) {
                    names.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /** A user's title changed: the user moves to the player list named by it (none when empty). */
    public void updatePlayerOut(int userId, String name, String listName, int flags) {
        // Without a name the id must belong to a known user, otherwise nothing changes.
        if (name == null) {
            final User user = getUserById(userId);
            if (user == null) {
                return;
            }
            name = user.name;
        }
        removeFromPlayerOutLists(name);
        // An empty list name only takes the player out of all lists.
        if (listName.length() > 0) {
            getPlayerOutList(listName).add(name);
        }
        // Game clients hear of it on every call that gets past the name lookup, even when nothing
        // changed.
        for (EventListener listener : gameClients()) {
            listener.onGamesChanged();
        }
    }

    public void removeFromPlayerOutList(String name) {
        // Here clients are told only when a name was actually removed.
        if (removeFromPlayerOutLists(name)) {
            for (EventListener listener : gameClients()) {
                listener.onGamesChanged();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // party and video

    /** Empties the party with this id; the server sends it anew. */
    public void resetRoom(int partyId) {
        // Backwards, because matches are removed in place.
        for (int i = roomList.size() - 1; i >= 0; i--) {
            if (roomList.elementAt(i).sequence == partyId) {
                roomList.remove(i);
            }
        }
        // The partyRoom object stays; only its members and listeners are cleared before its
        // observers are notified.
        if (partyId == partyRoom.sequence) {
            partyRoom.members.clear();
            partyRoom.listeners.clear();
            partyRoom.notifyObservers();
        }
    }

    public VideoChatManager getVideoChatManager() {
        if (videoChatManager == null) {
            videoChatManager = new VideoChatManager();
        }
        return videoChatManager;
    }

    public Stream findVideoStream(String roomName) {
        for (Stream stream : videoStreams) {
            // equals, so room names match only with the same case.
            if (stream.roomName.equals(roomName)) {
                return stream;
            }
        }
        return null;
    }

    public void insertVideoStream(Stream stream) {
        final Stream known = findVideoStream(stream.roomName);
        if (known != null) {
            // A known room's stream object is replaced at the same list position.
            videoStreams.set(videoStreams.indexOf(known), stream);
        } else {
            videoStreams.add(stream);
        }
        // The owner is resolved by name and is null when the owner is not a known user.
        stream.ownerUser = getUserByName(stream.owner);
    }

    public void updateVideoStream(Stream stream) {
        final Stream known = findVideoStream(stream.roomName);
        // An unknown room is inserted whole.
        if (known == null) {
            insertVideoStream(stream);
            return;
        }
        known.setParticipantsCount(stream.participantsCount);
        known.setOwnerRanking(stream.ownerRanking);
        known.maxParticipants = stream.maxParticipants;
        known.isLive = stream.isLive;
        // An update without a preview keeps the old one.
        if (stream.preview != null) {
            known.preview = stream.preview;
        }
    }

    public void removeVideoStream(String roomName) {
        final Stream known = findVideoStream(roomName);
        if (known != null) {
            videoStreams.remove(known);
        }
    }

    /** Uploads a picture of a video partner as a report against him. */
    public void uploadReportedPicture(final Bitmap picture, final String partnerName) {
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The picture is compressed on the calling thread, and name and session id are copied,
        // before the worker starts, so the worker reads no shared fields.
        picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        final String sender = ownUsername.toLowerCase(Locale.GERMANY);
        final int session = sessionId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The timestamp boundary separates the form parts and must not occur inside
                    // them.
                    final String boundary = "*****" + System.currentTimeMillis() + "*****";
                    connection = (HttpURLConnection) new URL("http://media.chatapp.example/upload_media.php").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    final DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    try {
                        dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"username\"\r\n\r\n" + urlEncode(sender) + "\r\n");
                        dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"sessionID\"\r\n\r\n" + session + "\r\n");
                        dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"reported\"\r\n\r\n" + urlEncode(partnerName) + "\r\n");
                        dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\"reported.jpg\"\r\n\r\n");
                        dos.write(jpeg.toByteArray());
                        // The closing boundary ends with two dashes, as the multipart format
                        // requires.
                        dos.writeBytes("\r\n--" + boundary + "--\r\n");
                    } finally {
                        // Closed in finally, so the request body ends even when a write fails.
                        dos.close();
                    }
                    // Reading the response code sends the request and waits for the answer.
                    new StringBuilder("uploadReportedPicture: ").append(connection.getResponseCode());
                } catch (Exception e) {
                    Log.w(className, "uploadReportedPicture", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------------------------------
    // dates and texts

    /** "dd.mm.yyyy hh:mm". */
    public static String formatDateDotted(int minute, int hour, int day, int month, int year) {
        // Parameters come minute first but print day first, e.g. minute 5, hour 14, day 3, month
        // 7, year 12 give "03.07.0012 14:05".
        return String.format(Locale.GERMANY, "%02d.%02d.%04d %02d:%02d", day, month, year, hour, minute);
    }

    /** "dd.mm.yyyy". */
    public String formatDate(int minute, int hour, int day, int month, int year) {
        // Minute and hour are not used here.
        return String.format(Locale.GERMANY, "%02d.%02d.%04d", day, month, year);
    }

    /** "hh:mm" for a time of the server's current day, else the dotted date and time. */
    public String formatTime(int minute, int hour, int day, int month, int year) {
        // Compares with the server time fields, not with the device clock.
        if (day == currentDay && month == currentMonth && year == currentYear) {
            return String.format(Locale.GERMANY, "%02d:%02d", hour, minute);
        }
        return formatDateDotted(minute, hour, day, month, year);
    }

    public static String urlEncode(String text) {
        try {
            // Spaces become "+", e.g. "a b&c" gives "a+b%26c"; on failure the text comes back
            // unchanged.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String escapeHtml(String text) {
        // "&" is replaced first, so the entities added after it are not escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Each longer code comes before its short form, so ":-)" is matched before ":)" can take part
     * of it; each pair shares one picture.
     */
    private static final String[] SMILEY_CODES = {":-)", ":)", ";-)", ";)", ":-(", ":(", ":-D", ":D", ":-P", ":P", ":-O", ":O"};

    /** Chat text with the smiley codes the writer typed as pictures of the party page; the rest is escaped. */
    public static String replaceSmileysWithImages(String text) {
        StringBuilder html = new StringBuilder();
        // The label lets a match skip the rest of the code list and go on with the next text
        // position.
        next:
        for (int at = 0; at < text.length(); at++) {
            for (int i = 0; i < SMILEY_CODES.length; i++) {
                if (text.startsWith(SMILEY_CODES[i], at)) {
                    // A pair maps to picture i / 2 + 1, e.g. ";)" at index 3 gives smiley2.gif.
                    html.append("<img src=\"smiley").append(i / 2 + 1).append(".gif\">");
                    // Skips the rest of the code; the loop's own at++ adds the last step.
                    at += SMILEY_CODES[i].length() - 1;
                    continue next;
                }
            }
            // Characters outside a code are escaped one at a time.
            html.append(escapeHtml(text.substring(at, at + 1)));
        }
        return html.toString();
    }

    public static String stripSmileyCodes(String text) {
        for (String code : SMILEY_CODES) {
            // Codes are removed in array order; spaces left at either end are trimmed.
            text = text.replace(code, "");
        }
        return text.trim();
    }

    /** Lets long words of chat text break at the line end. */
    public static String wrapHtmlText(String html) {
        return "<span style=\"word-wrap:break-word\">" + html + "</span>";
    }
}
