package de.jaltavik.mobile.android.base.application;

import java.util.ArrayList;
import java.util.Vector;

import de.jaltavik.mobile.android.base.newspaper.NewsArticle;

/**
 * The Class EventDispatcher.
 */
public class EventDispatcher {
    
    /** The Constant TAG. */
    private static final String TAG = EventDispatcher.class.getName();

    /** The connection listeners. */
    public final ArrayList<ConnectionListener> connectionListeners =
        new ArrayList<>();

    /** The network listener. */
    public OnlineListener networkListener = null;

    /** The ready listener. */
    public ReadyListener readyListener;

    /** The room listeners. */
    public final ArrayList<ObserverListener> roomListeners = new ArrayList<>();

    /** The room state listener. */
    public RoomStateListener roomStateListener;

    /** The poll listener. */
    public PollListener pollListener;

    /** The user listener. */
    public RoomListener userListener;

    /** The stream listener. */
    public StreamListener streamListener;

    /** The presence listener. */
    public PresenceListener presenceListener;

    /** The text listener. */
    public TextListener textListener;

    /** The reset listeners. */
    public final ArrayList<ResetListener> resetListeners = new ArrayList<>();
    
    /** The message listeners. */
    public final ArrayList<TickListener> messageListeners = new ArrayList<>();
    
    /** The tick listeners. */
    public final ArrayList<TickListener> tickListeners = new ArrayList<>();
    
    /** The volume listener. */
    public VolumeListener volumeListener;
    
    /** The chat listeners. */
    public final Vector<ChatListener>chatListeners = new Vector<>();
    
    /** The newspaper listeners. */
    public final Vector<NewspaperListener> newspaperListeners = new Vector<>();
    
    /** The lifecycle listeners. */
    public final Vector<LifecycleListener> lifecycleListeners = new Vector<>();
    
    /** The dialog listeners. */
    public final Vector<DialogChangeListener> dialogListeners = new Vector<>();
    
    /** The polling listeners. */
    public final Vector<TripleStringListener>pollingListeners = new Vector<>();
    
    /** The selection listeners. */
    private final Vector<SelectionListener>selectionListeners = new Vector<>();

    /** The error listeners. */
    public final Vector<ErrorListener> errorListeners = new Vector<>();
    
    /** The content listeners. */
    public final ArrayList<ContentListener> mediaListeners = new ArrayList<>();
    
    /** The media listener. */
    public VideoStreamListener mediaListener = null;

    /** The typing listener. */
    public TypingListener typingListener;
    
    /** The user info listener. */
    public  UserInfoListener userInfoListener = null;
    
    /**
     * The Interface UserInfoListener.
     */
    public interface UserInfoListener {
        
        /**
         * On video stream message.
         *
         * @param profileInfo the profile info
         */
        void onVideoStreamMessage(ProfileInfo profileInfo);

        /**
         * On available time updated.
         *
         * @param key the key
         * @param value the value
         */
        void onAvailableTimeUpdated(String key,
                                    int value);

        /**
         * On viewer inserted.
         *
         * @param key the key
         * @param value the value
         */
        void onViewerInserted(String key,
                              String value);

        /**
         * On stream ended.
         */
        void onStreamEnded();

        /**
         * On list order changed.
         *
         * @param key the key
         * @param value the value
         */
        void onListOrderChanged(String key,
                                int value);
        
        /**
         * On viewer removed.
         *
         * @param key the key
         * @param value the value
         */
        void onViewerRemoved(String key,
                             String value);
        
    }

    /**
     * The Interface ErrorListener.
     */
    public interface ErrorListener {
        
        /**
         * Notify partner left.
         */
        void notifyPartnerLeft();
        
        /**
         * Notify video dating room.
         *
         * @param errorTitle the error title
         * @param errorMessage the error message
         * @param positionStart the position start
         */
        void notifyVideoDatingRoom(String errorTitle,
                                   String errorMessage,
                                   int positionStart);
    }

    /**
     * The Interface SelectionListener.
     */
    public interface SelectionListener {
        
        /**
         * Connect to room.
         */
        void connectToRoom();
        
        /**
         * On enter room rejected.
         *
         * @param selection the selection
         */
        void onEnterRoomRejected(String selection);
    }

    /**
     * Listener for the polling events, each carrying three strings.
     */
    public interface TripleStringListener {

        /**
         * On amazon payment received.
         *
         * @param first the first value
         * @param second the second value
         * @param third the third value
         */
        void onAmazonPaymentReceived(String first,
                                     String second,
                                     String third);
    }

    /**
     * Listener for dialog changes.
     */
    public interface DialogChangeListener {
        
        /**
         * On user state changed.
         */
        void onUserStateChanged();
    }

    /**
     * Listener for lifecycle events.
     */
    public interface LifecycleListener {
        
        /**
         * On balance changed.
         */
        void onBalanceChanged();
        
        /**
         * On message.
         *
         * @param dataKey the data key
         */
        void onMessage(String dataKey);
        
        /**
         * On button entries changed.
         */
        void onButtonEntriesChanged();
    }

    /**
     * Listener for newspaper events.
     */
    public interface NewspaperListener {
        
        /**
         * On newspaper changed.
         */
        void onNewspaperChanged();

        /**
         * On new article.
         *
         * @param newsArticle the news article
         */
        void onNewArticle(NewsArticle newsArticle);
    }

    /**
     * Listener for stream events.
     */
    public interface StreamListener {
        
        /**
         * Show error.
         *
         * @param owner the owner
         * @param participants the participants
         */
        void showError(String owner,
                       int participants);

        /**
         * On password accepted.
         */
        void onPasswordAccepted();
    }

    /**
     * Listener for room events.
     */
    public interface RoomListener {
        
        /**
         * On payment result.
         *
         * @param success the success
         * @param roomName the room name
         */
        void onPaymentResult(boolean success,
                             String roomName);

        /**
         * On credit card data.
         */
        void onCreditCardData();

        /**
         * On redirect.
         *
         * @param message the message
         */
        void onRedirect(String message);
    }
    

    
    /**
     * Listener for chat messages.
     */
    public interface ChatListener {
        
        /**
         * On purchase error.
         *
         * @param userName the user name
         * @param text the text
         */
        void onPurchaseError(String userName,
                            String text);
    }


    
    /**
     * Listener for volume changes.
     */
    public interface VolumeListener {
        
        /**
         * Refresh image.
         *
         * @param level the level
         * @param isPlaying the is playing
         */
        void refreshImage(int level,
                          boolean isPlaying);
    }

    /**
     * Listener for the ready event.
     */
    public interface ReadyListener {
        
        /**
         * On data changed.
         */
        void onDataChanged();
    }

    /**
     * Listener for the poll event.
     */
    public interface PollListener {
        
        /**
         * On dating list changed.
         */
        void onDatingListChanged();
    }

    /**
     * Listener for room state events.
     */
    public interface RoomStateListener {
        
        /**
         * On registered.
         */
        void onRegistered();

        /**
         * On registration failed.
         *
         * @param message the message
         */
        void onRegistrationFailed(String message);
    }

    /**
     * Listener for presence events.
     */
    public interface PresenceListener {
        
        /**
         * On inhabitant registration failed.
         *
         * @param userName the user name
         */
        void onInhabitantRegistrationFailed(String userName);

        /**
         * On inhabitant registered.
         */
        void onInhabitantRegistered();
    }

    /**
     * Listener for text events.
     */
    public interface TextListener {

        /**
         * On text.
         *
         * @param text the text
         */
        void onText(String text);

        /**
         * On text updated.
         *
         * @param text the text
         */
        void onTextUpdated(String text);
    }

    /**
     * Listener for connection events.
     */
    public interface ConnectionListener {
        
        /**
         * User list loaded.
         *
         * @param online the online
         */
        void userListLoaded(boolean online);

        /**
         * Scroll to saved user.
         */
        void scrollToSavedUser();

        /**
         * Refresh lists.
         */
        void refreshLists();
    }

    /**
     * Listener for online state changes.
     */
    public interface OnlineListener {
        
        /**
         * On online changed.
         *
         * @param isOnline the is online
         */
        void onOnlineChanged(boolean isOnline);
    }

    /**
     * Listener for cleanup events.
     */
    public interface ObserverListener {
        
        /**
         * On messages changed.
         */
        void onMessagesChanged();
    }

    /**
     * Listener for reset events.
     */
    public interface ResetListener {
        
        /**
         * On data changed.
         */
        void onDataChanged();
    }

    /**
     * Listener for tick events.
     */
    public interface TickListener {
        
        /**
         * Refresh subscription.
         */
        void refreshSubscription();
    }

    /**
     * Listener for content events.
     */
    public interface ContentListener {
        
        /**
         * On logon error.
         *
         * @param roomId the room id
         * @param roomName the room name
         */
        void onLogonError(int roomId,
                          String roomName);

        /**
         * On login name checked.
         *
         * @param contentKey the content key
         * @param contentValue the content value
         */
        void onLoginNameChecked(String contentKey,
                                int contentValue);

        /**
         * On logon success.
         */
        void onLogonSuccess();
    }
    
    /**
     * Listener for video stream events.
     */
    public interface VideoStreamListener {
        
        /**
         * On video stream entered.
         *
         * @param name the name
         */
        void onVideoStreamEntered(String name);
        
        /**
         * On video stream created.
         *
         * @param url the url
         * @param max the max
         */
        void onVideoStreamCreated(String url, int max);
        
        /**
         * On video stream enter failed.
         *
         * @param path the path
         */
        void onVideoStreamEnterFailed(String path);
        
        /**
         * On video stream creation failed.
         *
         * @param path the path
         * @param total the total
         */
        void onVideoStreamCreationFailed(String path, int total);
        
        /**
         * Refresh streams.
         */
        void refreshStreams();
    }

    /**
     * Listener for the payment url and payment error events.
     */
    public interface TypingListener {

        /**
         * On payment url.
         *
         * @param url the url
         */
        void onPaymentUrl(String url);

        /**
         * On payment error.
         *
         * @param message the message
         */
        void onPaymentError(String message);
    }

    /**
     * Notify online changed.
     *
     * @param isOnline the is online
     */
    public final void notifyOnlineChanged(boolean isOnline) {
        // Only one network listener is held; assigning the field replaces the previous one. With
        // none set, the event is dropped.
        if (this.networkListener != null) {
            this.networkListener.onOnlineChanged(isOnline);
        }
    }

    /**
     * Adds the connection listener.
     *
     * @param listener the listener
     */
    public final void addConnectionListener(ConnectionListener listener) {
        // Registration is idempotent by equals. Listeners are called in the order they were added.
        if (!this.connectionListeners.contains(listener)) {
            this.connectionListeners.add(listener);
        }
    }

    /**
     * Notify connection opened.
     */
    public final void notifyConnectionOpened() {
        // Fail-fast iteration: a listener that adds to or removes from connectionListeners inside
        // this callback causes ConcurrentModificationException.
        for (ConnectionListener connectionListener : this.connectionListeners) {
            connectionListener.scrollToSavedUser();
        }
    }

    /**
     * Flush connection events.
     */
    public final void flushConnectionEvents() {
        // walks the listeners without notifying them
        for (ConnectionListener connectionListener : this.connectionListeners) {
        }
    }

    /**
     * Notify connection closed.
     */
    public final void notifyConnectionClosed() {
        // Same iteration rule as for opened: the list must not change during the callbacks.
        for (ConnectionListener connectionListener : this.connectionListeners) {
            connectionListener.refreshLists();
        }
    }

    /**
     * Notify connection state changed.
     *
     * @param online the online
     */
    public final void notifyConnectionStateChanged(boolean online) {
        // Every listener gets the same flag. There is no deduplication of repeated identical
        // states.
        for (ConnectionListener connectionListener : this.connectionListeners) {
            connectionListener.userListLoaded(online);
        }
    }

    /**
     * Notify cleanup.
     */
    public final void notifyCleanup() {
        // roomListeners only receive onMessagesChanged. Changing the list from inside it throws
        // ConcurrentModificationException.
        for (ObserverListener observerListener : this.roomListeners) {
            observerListener.onMessagesChanged();
        }
    }

    /**
     * Notify room state changed.
     */
    public final void notifyRoomStateChanged() {
        // Single listener; with none assigned the change is silently dropped.
        if (this.roomStateListener != null) {
            this.roomStateListener.onRegistered();
        }
    }

    /**
     * Notify typing stopped.
     */
    public final void notifyTypingStopped() {
        // Delivered as onDatingListChanged to the single poll listener. Nothing else is called.
        if (this.pollListener != null) {
            this.pollListener.onDatingListChanged();
        }
    }

    /**
     * Adds the chat listener.
     *
     * @param chatListener the chat listener
     */
    public final void addChatListener(ChatListener chatListener) {
        // Duplicates are ignored. The Vector's iterator is fail-fast too, so adding during a chat
        // notification throws.
        if (!this.chatListeners.contains(chatListener)) {
            this.chatListeners.add(chatListener);
        }
    }

    /**
     * Removes the chat listener.
     *
     * @param chatListener the chat listener
     */
    public final void removeChatListener(ChatListener chatListener) {
        // Removing a listener that was never added is a no-op.
        this.chatListeners.remove(chatListener);
    }

    /**
     * Notify newspaper changed.
     *
     * @param newsArticle the news article
     */
    public final void notifyNewspaperChanged(NewsArticle newsArticle) {
        // All listeners receive the same article instance, so one listener's changes to it are
        // visible to the rest.
        for (NewspaperListener newspaperListener : this.newspaperListeners) {
            newspaperListener.onNewArticle(newsArticle);
        }
    }

    /**
     * Notify lifecycle resumed.
     */
    public final void notifyLifecycleResumed() {
        // Listeners are called in registration order. Changing lifecycleListeners from inside the
        // callback throws ConcurrentModificationException.
        for (LifecycleListener lifecycleListener : this.lifecycleListeners) {
            lifecycleListener.onBalanceChanged();
        }
    }

    /**
     * Notify lifecycle event.
     *
     * @param newEvent the new event
     */
    public final void notifyLifecycleEvent(String newEvent) {
        // The event string is passed unchanged and may be null if the caller passes null.
        for (LifecycleListener lifecycleListener : this.lifecycleListeners) {
            lifecycleListener.onMessage(newEvent);
        }
    }

    /**
     * Notify lifecycle paused.
     */
    public final void notifyLifecyclePaused() {
        // Same iteration rule as for resume; pause and resume are not paired or counted here.
        for (LifecycleListener lifecycleListener : this.lifecycleListeners) {
            lifecycleListener.onButtonEntriesChanged();
        }
    }

    /**
     * Adds the dialog listener.
     *
     * @param dialogListener the dialog listener
     */
    public final void addDialogListener(DialogChangeListener dialogListener) {
        // Duplicates by equals are ignored, so a repeated add needs only one remove.
        if (!this.dialogListeners.contains(dialogListener)) {
            this.dialogListeners.add(dialogListener);
        }
    }

    /**
     * Removes the dialog listener.
     *
     * @param dialogListener the dialog listener
     */
    public final void removeDialogListener(DialogChangeListener dialogListener) {
        // Removing an unknown listener is a no-op.
        this.dialogListeners.remove(dialogListener);
    }

    /**
     * Adds the selection listener.
     *
     * @param selectionListener the selection listener
     */
    public final void addSelectionListener(SelectionListener selectionListener) {
        // This list is private, so these add and remove methods are the only way to change it.
        if (!this.selectionListeners.contains(selectionListener)) {
            this.selectionListeners.add(selectionListener);
        }
    }

    /**
     * Removes the selection listener.
     *
     * @param selectionListener the selection listener
     */
    public final void removeSelectionListener(SelectionListener
                                                  selectionListener) {
        this.selectionListeners.remove(selectionListener);
    }

    /**
     * Notify selection changed.
     *
     * @param name the name
     */
    public final void notifySelectionChanged(String name) {
        // Every selection listener gets the same name. None may add or remove selection listeners
        // during the call.
        for (SelectionListener selectionListener : this.selectionListeners) {
            selectionListener.onEnterRoomRejected(name);
        }
    }

    /**
     * Notify selection cleared.
     */
    public final void notifySelectionCleared() {
        // Same iteration rule as for a selection change.
        for (SelectionListener selectionListener : this.selectionListeners) {
            selectionListener.connectToRoom();
        }
    }
    
    /**
     * Notify media ended.
     */
    public final void notifyMediaEnded() {
        // With no media listener assigned, the end event is dropped.
        if (this.mediaListener != null) {
            mediaListener.refreshStreams();
        }
    }
    
    /**
     * Clear user info listener.
     *
     * @param listener the listener
     */
    public final void clearUserInfoListener(UserInfoListener listener) {
        // Clears the field only while the given listener is still the current one. A stale
        // listener detaching therefore cannot remove a newer replacement.
        if (this.userInfoListener == listener) {
            this.userInfoListener = null;
        }
    }
    
    /**
     * Refresh user info.
     *
     * @return true, if a user info listener is set
     */
    public final boolean refreshUserInfo() {
        // The return value tells the caller whether a refresh was delivered at all.
        if (this.userInfoListener != null) {
            userInfoListener.onStreamEnded();
        }
        return userInfoListener != null;
    }
}
