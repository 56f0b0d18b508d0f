package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;

import de.jaltavik.mobile.android.base.util.ImageLoader;

/**
 * Bitmap stays null until onBitmapLoaded runs. A later callback replaces the previous bitmap.
 */
public final class PhotoInfo implements ImageLoader.BitmapCallback {
    
    /** The avatar url. */
    public String avatarUrl;
    
    /** The bitmap. */
    public Bitmap bitmap;
    
    /** The nickname. */
    public String nickname;
    
    /** The city. */
    public String city;
    
    /** The country. */
    public String country;
    
    /** The status text. */
    public String statusText;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
