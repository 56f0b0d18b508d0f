package de.jaltavik.mobile.android.base.application;

import java.util.Date;

/**
 * The Class Message.
 */
public final class Message {
    
    /** The retry count. */
    public int retryCount;
    
    /** The server id. */
    public int serverId;
    
    /** The kind. */
    public int kind                  = 47;
    
    /** The message id. */
    public int messageId             = -1;
    
    /** The last viewed. */
    public int lastViewed            = -1;
    
    /** The count. */
    public int count;
    
    /** The height. */
    public int height;
    
    /** The maximum length. */
    public int maxLength;
    
    /** The status. */
    public int status;
    
    /** The latitude. */
    public double latitude;
    
    /** The longitude. */
    public double longitude;
    
    /** The sent time. */
    public long sentTime;
    
    /** The date. */
    public Date date;
    
    /** The text. */
    public String text               = "";
    
    /** The sender name. */
    public String senderName;
    
    /** The quoted text. */
    public String quotedText;
    
    /** The image url. */
    public String imageUrl;
    
    /** The subject. */
    public String subject;
    
    /** The caption. */
    public String caption;
    
    /** The read. */
    public boolean read;
    
    /** The user. */
    public User user;
    public int roomId;
    public int category;
    public int priority;
    
    
    /** The dialog. */
    public Dialog2 dialog;
    
    /** The hidden. */
    public boolean hidden;
    /**
     * Dialog2 splits this on tabs to find partner names, and uses it as the dialog title when it
     * is non-empty.
     */
    public String recipientIds;

    /** The video chat room name (kind 47). */
    public String roomName;

    /** The recipient id handed on to the next message, -1 until set. */
    public int recipient             = -1;

    /** The dialog id. */
    int dialogId;
    /** The attachment url. */
    String attachmentUrl;
    /** The send state. */
    int sendState;
    /** The sender note. */
    String senderNote;
    int retries;
    int extra;

    /**
     * Instantiates a new message.
     */
    public Message() {
        // Only maxLength is set here. The field defaults remain: kind 47, messageId and lastViewed
        // -1, and text empty.
        this.maxLength = 40;
    }

    /**
     * Instantiates a new message.
     *
     * @param dialogId the dialog id
     * @param kind the kind
     * @param messageId the message id
     * @param lastViewed the last viewed
     * @param senderName the sender name
     * @param text the text
     * @param user the user
     * @param dialog the dialog
     */
    public Message(int dialogId,
                   int kind,
                   int messageId,
                   int lastViewed,
                   String senderName,
                   String text,
                   User user,
                   Dialog2 dialog) {
        this.dialogId = dialogId;
        this.kind = kind;
        this.messageId = messageId;
        this.lastViewed = lastViewed;
        this.senderName = senderName;
        this.text = text;
        this.user = user;
        this.dialog = dialog;
        // This constructor does not touch maxLength, so it stays 0, unlike the no-argument
        // constructor's 40.
        this.quotedText = "";
        this.attachmentUrl = "";
    }
    
    /**
     * Instantiates a new message.
     *
     * @param original the original
     */
    public Message(Message original) {
        // Shallow copy: user and dialog are shared with the original. Fields not listed (serverId,
        // sentTime, recipientIds, maxLength and others) get their defaults, not the original's
        // values.
        this.dialogId = original.dialogId;
        this.kind = original.kind;
        this.messageId = original.messageId;
        this.lastViewed = original.lastViewed;
        this.senderName = original.senderName;
        this.text = original.text;
        this.user = original.user;
        this.dialog = original.dialog;
        this.quotedText = original.quotedText;
        this.attachmentUrl = original.attachmentUrl;
        this.status = original.status;
    }

}
