package de.jaltavik.mobile.android.base.application;

/**
 * Profile information about a user.
 */
public final class ProfileInfo {
    
    /** The verified and online flags. */
    public boolean verified, online;
    
    /** The display name. */
    public String displayName;
    
    /** The avatar. */
    public String avatar;
    
    /** The location. */
    public String location;
    
    /** The age. */
    public int age;
    
    /** The bio. */
    public String bio;
    
    /** The user. */
    public User user;
}
