package de.jaltavik.mobile.android.base.application;

/**
 * The Class Attendee.
 */
public final class Attendee {
    
    /** The id. */
    public int id;
    /**
     * All fields are public and unset until assigned; user may stay null.
     */
    public int count;
    
    /** The active flag. */
    public boolean active;
    
    /** The name. */
    public String name;
    
    /** The url. */
    public String url;
    
    /** The text. */
    public String text;
    
    /** The user. */
    public User user;

}
