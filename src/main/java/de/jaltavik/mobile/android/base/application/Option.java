package de.jaltavik.mobile.android.base.application;

/**
 * The Class Option.
 */
public final class Option {
    
    /**
     * Plain holder; every field stays null or zero until a caller assigns it.
     */
    public String hint;
    
    /** The label. */
    public String label;
    
    /** The value. */
    public String value;
    
    /** The width. */
    public int width;
    
    /** The height. */
    public int height;
    
    /** The type. */
    public int type;
}
