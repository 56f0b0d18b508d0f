package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;

/**
 * The Class UserFirstImageUpdater.
 */
public final class UserFirstImageUpdater implements Runnable {

    /** The bitmap. */
    final Bitmap bitmap;
    
    /** The user. */
    final User user;

    /**
     * Instantiates a new user first image updater.
     *
     * @param user the user
     * @param bitmap the bitmap
     */
    public UserFirstImageUpdater(User user, Bitmap bitmap) {
        this.user = user;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        String tag = User.TAG;
        new StringBuilder("setFirstImageFromLoader: running first image for: ").append(this.user.name);
        // Touches the ImageView, so it must run on the main thread. firstImageView must be
        // non-null, and it is cleared below, so a second run throws.
        this.user.firstImageView.setImageBitmap(this.bitmap);
        // The adapter is optional; without one only the view is updated.
        if (this.user.firstImageAdapter != null) {
            this.user.firstImageAdapter.notifyDataSetChanged();
            String tag2 = User.TAG;
            new StringBuilder("setFirstImageFromLoader: loaded first image for: ").append(this.user.name);
        }
        // Dropping both references lets the next setFirstImageInView set new targets and avoids
        // holding views after use.
        this.user.firstImageView = null;
        this.user.firstImageAdapter = null;
    }
}
