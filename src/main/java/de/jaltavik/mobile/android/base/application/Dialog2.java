/*
 * Holds one conversation as an ordered list of messages, plus listeners that are told when the
 * newest message time moves. notifyTimestampChanged compares the last message's sentTime with the
 * value stored on the previous call. getMinServerId and getTitle scan the messages. getPartner
 * looks for the other participant first among message users and sender names, then among the
 * tab-separated recipientIds of the last message, and otherwise falls back to the current user
 * from DataManager. The Message constructor links the message back to this dialog.
 */
package de.jaltavik.mobile.android.base.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Class Dialog2.
 */
public class Dialog2 {
    
    /** The Constant TAG. */
    private static final String TAG = Dialog2.class.getName();
    
    /** The listeners. */
    public final Vector<DialogListener> listeners = new Vector<>();
    
    /** The messages. */
    public final ArrayList<Message> messages = new ArrayList<>();
    
    /** The title. */
    private String title = "unkown dialogid";
    
    /** The unread count. */
    public int unreadCount;
    
    /** The last message time. */
    private long lastMessageTime;

    /**
     * Instantiates a new dialog 2.
     *
     * @param title the title
     */
    public Dialog2(String title) {
        this.title = title;
    }

    /**
     * Adds the listener.
     *
     * @param listener the listener
     */
    public final void addListener(DialogListener listener) {
        // Duplicates are skipped by equals, so a listener added twice still gets one onChanged per
        // call.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Notify timestamp changed.
     */
    public final void notifyTimestampChanged() {
        // -1 marks an empty dialog. Example: a new dialog holds 0, so the first call on an empty
        // list reports true (0 != -1) and stores -1; a second call then reports false.
        long lastMessageTime = -1;
        if (this.messages.size() > 0) {
            // Takes the sentTime of the last message in list order, not the largest sentTime.
            lastMessageTime = (this.messages
                                   .get(this.messages.size() - 1)).sentTime;
        }
        for (DialogListener dialogListener : this.listeners) {
            dialogListener
                .onChanged(this.lastMessageTime != lastMessageTime);
        }
        this.lastMessageTime = lastMessageTime;
    }

    /**
     * Instantiates a new dialog 2.
     *
     * @param message the message
     */
    public Dialog2(Message message) {
        this.messages.add(message);
        message.dialog = this;
    }

    /**
     * Gets the min server id.
     *
     * @return the min server id
     */
    public final int getMinServerId() {
        // 100000000 is returned when no message has a positive serverId. Example: serverIds 0, 7,
        // 3 give 3, and the 0 is ignored.
        int messageId = 100000000;
        int i = this.messages.size() - 1;
        while (i >= 0) {
            Message message = this.messages.get(i);
            if (message.serverId > 0 && message.serverId < messageId) {
                messageId = message.serverId;
            }
            i--;
        }
        return messageId;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public final String getTitle() {
        String str = this.title;
        for (Message message : this.messages) {
            // The first message in list order with non-empty recipientIds wins, and its raw value
            // replaces the title; getPartner treats that value as tab-separated names.
            if (message.recipientIds != null && message.recipientIds.length() > 0) {
                str = message.recipientIds;
                break;
            }
        }        
        return str;
    }

    /**
     * Gets the partner.
     *
     * @return the partner
     */
    public final User getPartner() {
        int length;
        int i = 0;
        // ownUsername must be non-null, since every comparison below calls equalsIgnoreCase on it.
        String currentUsername = DataManager.getInstance().ownUsername;
        User partner = null;
        
        new StringBuilder("getPartner for DialogActivity: dialog(")
            .append(getTitle()).append("), has messages(")
            .append(this.messages.size()).append(")");

        Iterator<Message> it = this.messages.iterator();
        while (it.hasNext()) {
            Message message = it.next();
            String sid = message.user != null ? message.user.name : "";
            new StringBuilder("getPartner for DialogActivity: msg.getUser(")
                .append(sid).append("), senderName(")
                .append(message.senderName).append("), text(")
                .append(message.text).append(")");
            // A message without a named user, or whose user has the own name, can only reveal the
            // partner through senderName. Any other user is taken as the partner at once.
            if (message.user == null
                || message.user.name == null
                || currentUsername.equalsIgnoreCase(message.user.name)) {
                // A null or own senderName leaves partner null, and the scan moves on to the next
                // message.
                if (message.senderName != null
                    && !currentUsername.equalsIgnoreCase(message.senderName)) {
                    partner = DataManager.getInstance().getUserByName(message.senderName);
                    if (partner == null) {
                        partner = DataManager.getInstance().createNewUser2(message.senderName);
                    } else {
                        new StringBuilder("getPartner for DialogActivity: found SenderName(")
                            .append(partner.name).append("), id(").append(partner.id).append(")");
                    }
                    break;
                }
            } else {
                partner = message.user;
                new StringBuilder("getPartner for DialogActivity: found partner(")
                    .append(partner.name).append("), id(").append(partner.id).append(")");
                break;
            }
        }
        if (partner == null) {
            // This line is also reached when messages is empty, where get(size() - 1) throws
            // IndexOutOfBoundsException.
            Message lastMessage = this.messages.get(this.messages.size() - 1);
            if (lastMessage.recipientIds != null) {
                // Example: with own name me and recipientIds of me, a tab, then anna, the name me
                // raises cnt2 to 1. Then anna is looked up or created, and the loop stops.
                String[] names = lastMessage.recipientIds.split("\t");
                length = names.length;
                int cnt2 = 0;
                // i is still 0 from its declaration, so the loop walks every name from the first.
                for (int j = length;  i < j; i++) {
                    String name = names[i];
                    if (name.equalsIgnoreCase(currentUsername)) {
                        cnt2++;
                    } else {
                        partner = DataManager.getInstance().getUserByName(name);
                        if (partner == null) {
                            partner = DataManager.getInstance().createNewUser2(name);
                        }
                        break;
                    }
                }
                // a dialog with only the own name (twice) is a dialog with oneself
                if (partner == null && cnt2 == 2) {
                    partner = DataManager.getInstance().getCurrentUser();
                }
            }
        }
        if (partner != null) {
            return partner;
        }
        // Reached when nothing matched, for example when recipientIds is null or holds three
        // copies of the own name.
        return DataManager.getInstance().getCurrentUser();
    }

    /**
     * Listener that is notified when the messages of a dialog change.
     */
    public interface DialogListener {
        
        /**
         * On changed.
         *
         * @param newMessages whether the time of the last message changed
         */
        void onChanged(boolean newMessages);
    }
}
