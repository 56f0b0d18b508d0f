package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The Class User.
 */
public class User {
    
    /** The Constant TAG. */
    static final String TAG = User.class.getName();
    
    /** The listeners. */
    public final ArrayList<UserListener> listeners = new ArrayList<>();
    
    /** The image cache. */
    public final HashMap<Integer, Bitmap> imageCache = new HashMap<>();
    
    /** The last seen. */
    long lastSeen;
    
    /** The colors. */
    int[] colors = new int[9];
    
    /** The dialogs. */
    public Vector<Option> dialogs;

    /** The image loader. */
    public ImageLoader imageLoader = null;
    
    /**
     * The account type.
     */
    public short accountType;
    public short rank;
    public boolean verified;
    public boolean blocked;
    public boolean selected;
    public ArrayList<Integer> friendIds;

    /** The premium. */
    public boolean premium;
    
    /** The id. */
    public int id;
    
    /** The end z. */
    public int endZ;
    
    /** The state. */
    public int state;
    
    /** The previous state. */
    public int previousState;
    
    /** The flags (muted, pinned, hidden). */
    public int flags;
    
    /** The kind (offline, away). */
    public int kind;
    
    /** The previous ranking. */
    public int previousRanking;
    
    /** The weight. */
    public int weight;
    
    /** The ranking. */
    public int ranking;
    
    /** The rankingChange. */
    public int rankingChange;
    
    /** The depth. */
    public int depth;
    
    /** The permissionBits. */
    public int permissionBits;
    
    /** The points. */
    public int points;
    
    /** The rating given to this user, with its comment in sessionToken. */
    public int rating;
    
    /** The rank value (crown). */
    public int rankValue;
    
    /** The online flag (mobile icon). */
    public boolean online;
    
    /** The score. */
    public int score;
    
    /** The badgeCount. */
    public int badgeCount;
    
    /** The friendCount. */
    public int friendCount;
    
    /** The hint constants */
    public int clientVersion, heightHint, sizeHint;
    public int position;

    /** The offset. */
    public int offset;
    
    /** The max messages. */
    public int maxMessages;
    
    /** The start y. */
    public int startY;
    
    /** The end y. */
    public int endY;
    
    /** The count. */
    public int count;
    
    /** The start x. */
    public int startX;
    
    /** The end x. */
    public int endX;
    
    /** The first image. */
    public Bitmap firstImage;
    
    /** The level. */
    public int level;
    
    /** The latitude. */
    public double latitude;
    
    /** The longitude. */
    public double longitude;
    
    /** The country name. */
    public String countryName;
    
    /** The name */
    public String name;
    
    /** The note. */
    public String note;
    
    /** The ping time. */
    public long pingTime;
    
    /** The created at. */
    public long createdAt;     // time
    
    /** The updated at. */
    public long updatedAt;     // time
    
    /** The login time. */
    public long loginTime;     // time
    
    /** The expires at. */
    public long expiresAt;
    
    /** The title. */
    public String title;
    
    /** The nickname. */
    public  String nickname;
    
    /** The lower name. */
    public  String lowerName;
    
    /** The bio. */
    public  String bio;
    
    /** The session token. */
    public String sessionToken;
    
    /** The first image view. */
    public volatile ImageView firstImageView;
    
    /** The first image adapter. */
    public volatile BaseAdapter firstImageAdapter;
    
    /** The country code. */
    private String countryCode;

    /** The status text. */
    private String statusText;
    
    /**
     * Instantiates a new user.
     *
     * @param name the name
     */
    public User(String name) {
        // name must be non-null, because setName lowercases it. The -1 values below mark fields as
        // not yet set.
        setName(name);
        this.ranking = -1;
        this.previousRanking = -1;
        this.weight = -1;
        this.depth = -1;
        this.offset = -1;
        // The state is still 0 at this point, so previousState becomes 0.
        setState(-1);
        this.startX = -1;
        this.startY = -1;
        this.endX = -1;
        this.endY = -1;
        this.endZ = -1;
        this.maxMessages = 100000;
        this.note = "";
        // 16 sets bit 0x10, so a new user is not public, not adult, and neither follower,
        // following nor mutual.
        this.permissionBits = 16;
    }

    /**
     * Sets the first image in view.
     *
     * @param imageview the imageview
     * @param adapter the adapter
     */
    public final void setFirstImageInView(ImageView imageview,
                                          BaseAdapter adapter) {
        imageview.setTag(this);
        // Three cases: a cached image is shown at once; without a loader, one load starts; while a
        // load runs, only the target view and adapter are swapped, so the latest view gets the
        // image.
        if (this.firstImage != null) {
            imageview.setImageBitmap(this.firstImage);
        } else if (this.imageLoader == null) {
            this.firstImageAdapter = adapter;
            this.firstImageView = imageview;
            DataManager.getInstance();
            // The name is URL-encoded, and each call appends a fresh random number to the query.
            String str = "http://gallery.northwind.example/upload/skins/get_image.php?gallery=northwind&android=1&user_name="
                         + DataManager.urlEncode(this.name)
                         + "&g=1&thumb50=true&random=" + Math.abs(DataManager.getInstance().random.nextInt());
            new StringBuilder("setFirstImageInView: loading first image for: ").append(this.name);
            // imageLoader is never reset here, so this method starts at most one load per user.
            this.imageLoader = new ImageLoader(this);
            this.imageLoader.load(str);
        } else {
            this.firstImageAdapter = adapter;
            this.firstImageView = imageview;
            new StringBuilder("setFirstImageInView: overriding first image adapter for: ").append(this.name);
        }
    }
   
    /**
     * Notify listeners.
     */
    public final void notifyListeners() {
        // Listeners are one-shot: the list is cleared after each notification. A listener calling
        // addListener inside onUserUpdated throws ConcurrentModificationException.
        for (UserListener listener : this.listeners) {
            listener.onUserUpdated(this);
        }
        this.listeners.clear();
    }

    /**
     * Adds the listener.
     *
     * @param listener the listener
     */
    public final void addListener(UserListener listener) {
        // A null or duplicate listener is not stored, but registerUser still runs on every call.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
        ConnectionService.getConnection().heartbeat.requestExtendedCard(this);
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public final String getStatus() {
        // Returns countryName, not statusText; null becomes "".
        return this.countryName != null ? this.countryName : "";
    }

    /**
     * Checks for account.
     *
     * @return true, if successful
     */
    public final boolean hasAccount() {
        // Any positive account type counts, including banned (9).
        return this.accountType > 0;
    }

    /**
     * Gets the status text.
     *
     * @return the status text
     */
    public final String getStatusText() {
        return this.statusText != null ? this.statusText : "";
    }   

    /**
     * Sets the status text.
     *
     * @param statusText the new status text
     */
    public final void setStatusText(String statusText) {
        // null is stored as "", so getStatusText never returns null after this.
        this.statusText = statusText == null ? "" : statusText;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Checks if is guest.
     *
     * @return true, if successful
     */
    public final boolean isGuest() {
        // State 0 is an inhabitant, 2 crew, 3 favorite and 4 friend; any other state is a guest.
        return this.state != 0 && this.state != 2 && this.state != 3 && this.state != 4;
    }

    /**
     * Checks if is moderator.
     *
     * @return true, if successful
     */
    public final boolean isModerator() {
        // State 2 also gives the yellow name color and base icon 0.
        return this.state == 2;
    }

    /**
     * Checks if is muted.
     *
     * @return true, if successful
     */
    public final boolean isMuted() {
        // Flag bits are independent: 1 muted, 0x80 pinned, 0x40 hidden. For example, flags 0xC1
        // means all three are set.
        return (this.flags & 1) > 0;
    }

    /**
     * Checks if is pinned.
     *
     * @return true, if successful
     */
    public final boolean isPinned() {
        return (this.flags & 0x80) > 0;
    }

    /**
     * Checks if is hidden.
     *
     * @return true, if successful
     */
    public final boolean isHidden() {
        return (this.flags & 0x40) > 0;
    }

    /**
     * Checks if is offline.
     *
     * @return true, if successful
     */
    public final boolean isOffline() {
        return this.kind == 0;
    }

    /**
     * Checks if is away.
     *
     * @return true, if successful
     */
    public final boolean isAway() {
        return this.kind == 1;
    }

    /**
     * Checks if is follower.
     *
     * @return true, if successful
     */
    public final boolean isFollower() {
        // Bits 2 and 4 together mean mutual and exclude both follower and following. Example: bits
        // 6 gives mutual only, bits 2 gives follower only.
        return ((this.permissionBits & 6) != 6)
               && (this.permissionBits & 2) == 2;
    }

    /**
     * Checks if is following.
     *
     * @return true, if successful
     */
    public final boolean isFollowing() {
        return ((this.permissionBits & 6) != 6)
               && (this.permissionBits & 4) == 4;
    }

    /**
     * Checks if is mutual.
     *
     * @return true, if successful
     */
    public final boolean isMutual() {
        return (this.permissionBits & 6) == 6;
    }

    /**
     * Checks if is adult.
     *
     * @return true, if successful
     */
    public final boolean isAdult() {
        // Bit 1 marks adult. Bit 0x10 set means not public, and the constructor's 16 sets it.
        return (this.permissionBits & 1) > 0;
    }

    /**
     * Checks if is public.
     *
     * @return true, if successful
     */
    public final boolean isPublic() {
        return (this.permissionBits & 0x10) == 0;
    }

    /**
     * Checks for unread.
     *
     * @return true, if successful
     */
    public final boolean hasUnread() {
        // hasUnread and hasNoUnread are exact complements on id, with the split at 0.
        return this.id > 0;
    }

    /**
     * Checks for no unread.
     *
     * @return true, if successful
     */
    public final boolean hasNoUnread() {
        return this.id <= 0;
    }

    /**
     * Gets the name color.
     *
     * @return the name color
     */
    public final int getNameColor() {
        // premium wins over every state. State 1 and unknown states fall back to black.
        return this.premium ? Color.RED :
               this.state == 0 ? Color.WHITE :
               this.state == 2 ? Color.YELLOW :
               this.state == 3 ? Color.BLUE :
               this.state == 4 ? Color.GREEN :
               Color.BLACK;
    }

    /**
     * Gets the text color.
     *
     * @return the text color
     */
    public final int getTextColor() {
        // Same mapping as the name color, except that the fallback is gray.
        return this.premium ? Color.RED :
               this.state == 0 ? Color.WHITE :
               this.state == 2 ? Color.YELLOW :
               this.state == 3 ? Color.BLUE :
               this.state == 4 ? Color.GREEN :
               Color.GRAY;
    }

    /**
     * Gets the icon index.
     *
     * @return the icon index
     */
    public final int getIconIndex() {
        // The result is the state base (2→0, 4→3, 3→6, 0→9, others→12) plus 0 for adult, 1 for
        // public or 2 for private. Example: state 3 and public gives 7; the range is 0 to 14.
        int iconIndex = 3;
        if (this.state == 2) {
            iconIndex = 0;
        } else if (this.state == 4) {
            iconIndex = 3;
        } else if (this.state == 3) {
            iconIndex = 6;
        } else if (this.state == 0) {
            iconIndex = 9;
        } else {
            iconIndex = 12;
        }
        if (isAdult()) {
            iconIndex += 0;  //adult icon
        } else if (isPublic()) {
            iconIndex += 1;  //public icon
        } else {
            iconIndex += 2;  //private icon
        }
        return iconIndex;
    }

    /**
     * Sets the state.
     *
     * @param state the new state
     */
    public final void setState(int state) {
        // While the current state is 3 or 4, previousState is kept. Example: 0→4→3→1 leaves
        // previousState at 0.
        if (this.state != 4 && this.state != 3) {
            this.previousState = this.state;
        }
        this.state = state;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public final void setName(String name) {
        this.name = name;
        // A fixed locale gives the same lowerName on every device; a null name throws here.
        this.lowerName = name.toLowerCase(Locale.GERMANY);
    }

    /**
     * Checks if is premium.
     *
     * @return true, if successful
     */
    public final boolean isPremium() {
        return this.premium;
    }

    /**
     * Gets the country code.
     *
     * @return the country code
     */
    public final String getCountryCode() {
        return this.countryCode != null ? this.countryCode : "";
    }

    /**
     * Sets the country code.
     *
     * @param code the new country code
     */
    public final void setCountryCode(String code) {
        new StringBuilder().append(this.name).append(" got new countryCode: ").append(code);
        // Uses the default locale, unlike setName. A null code throws here.
        this.countryCode = code.toLowerCase();
    }

    /**
     * Gets the session token.
     *
     * @return the session token
     */
    public final String getSessionToken() {
        return this.sessionToken != null ? this.sessionToken : "";
    }

    /**
     * Checks if is basic.
     *
     * @return true, if successful
     */
    public final boolean isBasic() {
        // Each type check is an exact match: 1 basic, 3 support, 4 partner, 8 staff, 9 banned.
        return this.accountType == 1;
    }

    /**
     * Checks if is staff.
     *
     * @return true, if successful
     */
    public final boolean isStaff() {
        return this.accountType == 8;
    }

    /**
     * Checks if is partner.
     *
     * @return true, if successful
     */
    public final boolean isPartner() {
        return this.accountType == 4;
    }

    /**
     * Checks if is support.
     *
     * @return true, if successful
     */
    public final boolean isSupport() {
        return this.accountType == 3;
    }

    /**
     * Checks if is banned.
     *
     * @return true, if successful
     */
    public final boolean isBanned() {
        return this.accountType == 9;
    }

    /**
     * Listener for user events.
     */
    public interface UserListener {
        
        /**
         * On user updated.
         *
         * @param user the user
         */
        void onUserUpdated(User user);

        /**
         * On user removed.
         *
         * @param user the user
         */
        void onUserRemoved(User user);
    }
}
