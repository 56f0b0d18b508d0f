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
    public MediaListener mediaListener = null;
    
    /** The user info listener. */
    public  UserInfoListener userInfoListener = null;
    
    /**
     * The Interface UserInfoListener.
     */
    public interface UserInfoListener {
        
        /**
         * On profile loaded.
         *
         * @param profileInfo the profile info
         */
        void onProfileLoaded(ProfileInfo profileInfo);

        /**
         * On int value set.
         *
         * @param key the key
         * @param value the value
         */
        void onIntValueSet(String key,
                           int value);

        /**
         * On string value set.
         *
         * @param key the key
         * @param value the value
         */
        void onStringValueSet(String key,
                              String value);

        /**
         * On refresh.
         */
        void onRefresh();

        /**
         * On int value updated.
         *
         * @param key the key
         * @param value the value
         */
        void onIntValueUpdated(String key,
                               int value);
        
        /**
         * On string value updated.
         *
         * @param key the key
         * @param value the value
         */
        void onStringValueUpdated(String key,
                                  String value);
        
    }

    /**
     * The Interface ErrorListener.
     */
    public interface ErrorListener {
        
        /**
         * On error.
         */
        void onError();
        
        /**
         * On error details.
         *
         * @param errorTitle the error title
         * @param errorMessage the error message
         * @param positionStart the position start
         */
        void onErrorDetails(String errorTitle,
                            String errorMessage,
                            int positionStart);
    }

    /**
     * The Interface SelectionListener.
     */
    public interface SelectionListener {
        
        /**
         * On selection cleared.
         */
        void onSelectionCleared();
        
        /**
         * On selection changed.
         *
         * @param selection the selection
         */
        void onSelectionChanged(String selection);
    }

    /**
     * Listener for the polling events, each carrying three strings.
     */
    public interface TripleStringListener {

        /**
         * On values.
         *
         * @param first the first value
         * @param second the second value
         * @param third the third value
         */
        void onValues(String first,
                      String second,
                      String third);
    }

    /**
     * Listener for dialog changes.
     */
    public interface DialogChangeListener {
        
        /**
         * On dialog changed.
         */
        void onDialogChanged();
    }

    /**
     * Listener for lifecycle events.
     */
    public interface LifecycleListener {
        
        /**
         * On resumed.
         */
        void onResumed();
        
        /**
         * On event.
         *
         * @param dataKey the data key
         */
        void onEvent(String dataKey);
        
        /**
         * On paused.
         */
        void onPaused();
    }

    /**
     * Listener for newspaper events.
     */
    public interface NewspaperListener {
        
        /**
         * On newspaper cleared.
         */
        void onNewspaperCleared();

        /**
         * On newspaper changed.
         *
         * @param newsArticle the news article
         */
        void onNewspaperChanged(NewsArticle newsArticle);
    }

    /**
     * Listener for stream events.
     */
    public interface StreamListener {
        
        /**
         * On stream participants.
         *
         * @param owner the owner
         * @param participants the participants
         */
        void onStreamParticipants(String owner,
                                  int participants);

        /**
         * On stream changed.
         */
        void onStreamChanged();
    }

    /**
     * Listener for room events.
     */
    public interface RoomListener {
        
        /**
         * On room updated.
         *
         * @param success the success
         * @param roomName the room name
         */
        void onRoomUpdated(boolean success,
                           String roomName);

        /**
         * On room opened.
         */
        void onRoomOpened();

        /**
         * On room changed.
         *
         * @param message the message
         */
        void onRoomChanged(String message);
    }
    

    
    /**
     * Listener for chat messages.
     */
    public interface ChatListener {
        
        /**
         * On chat message.
         *
         * @param userName the user name
         * @param text the text
         */
        void onChatMessage(String userName,
                           String text);
    }


    
    /**
     * Listener for volume changes.
     */
    public interface VolumeListener {
        
        /**
         * On volume changed.
         *
         * @param level the level
         * @param isPlaying the is playing
         */
        void onVolumeChanged(int level,
                             boolean isPlaying);
    }

    /**
     * Listener for the ready event.
     */
    public interface ReadyListener {
        
        /**
         * On ready.
         */
        void onReady();
    }

    /**
     * Listener for the poll event.
     */
    public interface PollListener {
        
        /**
         * On poll stopped.
         */
        void onPollStopped();
    }

    /**
     * Listener for room state events.
     */
    public interface RoomStateListener {
        
        /**
         * On room state changed.
         */
        void onRoomStateChanged();

        /**
         * On room state message.
         *
         * @param message the message
         */
        void onRoomStateMessage(String message);
    }

    /**
     * Listener for presence events.
     */
    public interface PresenceListener {
        
        /**
         * On user presence.
         *
         * @param userName the user name
         */
        void onUserPresence(String userName);

        /**
         * On online users changed.
         */
        void onOnlineUsersChanged();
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
         * On connection state changed.
         *
         * @param online the online
         */
        void onConnectionStateChanged(boolean online);

        /**
         * On connection opened.
         */
        void onConnectionOpened();

        /**
         * On connection closed.
         */
        void onConnectionClosed();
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
         * On cleanup.
         */
        void onCleanup();
    }

    /**
     * Listener for reset events.
     */
    public interface ResetListener {
        
        /**
         * On reset.
         */
        void onReset();
    }

    /**
     * Listener for tick events.
     */
    public interface TickListener {
        
        /**
         * On tick.
         */
        void onTick();
    }

    /**
     * Listener for content events.
     */
    public interface ContentListener {
        
        /**
         * On content item.
         *
         * @param roomId the room id
         * @param roomName the room name
         */
        void onContentItem(int roomId,
                           String roomName);

        /**
         * On content count.
         *
         * @param contentKey the content key
         * @param contentValue the content value
         */
        void onContentCount(String contentKey,
                            int contentValue);

        /**
         * On content changed.
         */
        void onContentChanged();
    }
    
    /**
     * Listener for media events.
     */
    public interface MediaListener {
        
        /**
         * On media started.
         *
         * @param name the name
         */
        void onMediaStarted(String name);
        
        /**
         * On media progress.
         *
         * @param url the url
         * @param max the max
         */
        void onMediaProgress(String url, int max);
        
        /**
         * On media stopped.
         *
         * @param path the path
         */
        void onMediaStopped(String path);
        
        /**
         * On media paused.
         *
         * @param path the path
         * @param total the total
         */
        void onMediaPaused(String path, int total);
        
        /**
         * On media ended.
         */
        void onMediaEnded();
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
            connectionListener.onConnectionOpened();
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
            connectionListener.onConnectionClosed();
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
            connectionListener.onConnectionStateChanged(online);
        }
    }

    /**
     * Notify cleanup.
     */
    public final void notifyCleanup() {
        // roomListeners only receive cleanup. Changing the list from inside onCleanup throws
        // ConcurrentModificationException.
        for (ObserverListener observerListener : this.roomListeners) {
            observerListener.onCleanup();
        }
    }

    /**
     * Notify room state changed.
     */
    public final void notifyRoomStateChanged() {
        // Single listener; with none assigned the change is silently dropped.
        if (this.roomStateListener != null) {
            this.roomStateListener.onRoomStateChanged();
        }
    }

    /**
     * Notify typing stopped.
     */
    public final void notifyTypingStopped() {
        // Delivered as onPollStopped to the single poll listener. Nothing else is called.
        if (this.pollListener != null) {
            this.pollListener.onPollStopped();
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
            newspaperListener.onNewspaperChanged(newsArticle);
        }
    }

    /**
     * Notify lifecycle resumed.
     */
    public final void notifyLifecycleResumed() {
        // Listeners are called in registration order. Changing lifecycleListeners from inside the
        // callback throws ConcurrentModificationException.
        for (LifecycleListener lifecycleListener : this.lifecycleListeners) {
            lifecycleListener.onResumed();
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
            lifecycleListener.onEvent(newEvent);
        }
    }

    /**
     * Notify lifecycle paused.
     */
    public final void notifyLifecyclePaused() {
        // Same iteration rule as for resume; pause and resume are not paired or counted here.
        for (LifecycleListener lifecycleListener : this.lifecycleListeners) {
            lifecycleListener.onPaused();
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
            selectionListener.onSelectionChanged(name);
        }
    }

    /**
     * Notify selection cleared.
     */
    public final void notifySelectionCleared() {
        // Same iteration rule as for a selection change.
        for (SelectionListener selectionListener : this.selectionListeners) {
            selectionListener.onSelectionCleared();
        }
    }
    
    /**
     * Notify media ended.
     */
    public final void notifyMediaEnded() {
        // With no media listener assigned, the end event is dropped.
        if (this.mediaListener != null) {
            mediaListener.onMediaEnded();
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
            userInfoListener.onRefresh();
        }
        return userInfoListener != null;
    }
}
