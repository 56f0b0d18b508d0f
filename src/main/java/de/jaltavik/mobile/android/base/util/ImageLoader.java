/*
 * Fetches an image over HTTP on a plain background thread and delivers it to an ImageView, a User,
 * or both. load picks one of three paths from the fields the constructor set. With an activity it
 * installs a placeholder on the UI thread first; with only a view it installs the placeholder on
 * the calling thread; with only a user it stores the result on that user. The LoaderDrawable
 * placeholder records its loader, so a result is applied only while the view still shows this
 * loader's placeholder. A later load on the same view therefore makes an earlier one drop its
 * result. A view tag that is a User or a BitmapCallback also receives the bitmap.
 */
package de.jaltavik.mobile.android.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.application.UserFirstImageUpdater;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

    private final static String LOG_TAG = ImageLoader.class.getName();
    /**
     * Target view. It stays null for the user-only and no-argument constructors.
     */
    private ImageView imageView = null;
    private Activity activity;
    private User user;
    /**
     * Key under which the result is put into user.imageCache.
     */
    private int position;

    // placeholder drawable that remembers which loader currently owns the image view
    private final class LoaderDrawable extends BitmapDrawable {
        /**
         * Compared by reference after the download to decide whether this loader still owns the
         * view.
         */
        final ImageLoader loader;

        LoaderDrawable( ImageLoader loader ) {
            // Decodes the dummy photo through the DataManager singleton's context, so that
            // singleton must hold a context before any load that uses a view.
            super( BitmapFactory.decodeResource( DataManager.getInstance().getContext().getResources(), R.drawable.app_icon_fotodummy ) );
            this.loader = loader;
        }
    }

    /**
     * Without an activity, load sets the placeholder on the calling thread, which must then be the
     * UI thread.
     */
    public ImageLoader( ImageView v ) {
        imageView = v;
    }

    public ImageLoader( ImageView v, Activity activity ) {
        imageView = v;
        this.activity = activity;
    }

    /**
     * A user-only loader has no view of its own; it delivers through the user's firstImageView
     * instead.
     */
    public ImageLoader( User user ) {
        this.user = user;
    }

    public ImageLoader( User user, int position, ImageView v, Activity activity ) {
        imageView = v;
        this.user = user;
        this.position = position;
        this.activity = activity;
    }

    /**
     * With no view, user or activity set, load matches no branch and does nothing.
     */
    public ImageLoader() {
        imageView = null;
    }

    /**
     * loads a bitmap in a background thread and sets it on the image view or the user
     *
     * @param url the url of the bitmap to load
     */
    public final void load( final String url ) {
        // Activity path: the placeholder is set inside runOnUiThread, and the download thread is
        // started from there. The caller's thread is therefore never touched.
        if ( activity != null ) {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    imageView.setImageDrawable( new LoaderDrawable( ImageLoader.this ) );
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = downloadBitmap( url );
                            // Read on the worker thread after the download, to check that no other
                            // loader has replaced the placeholder meanwhile.
                            Drawable d = imageView.getDrawable();

                            // Unlike the view-only path, this branch runs even when downloadBitmap
                            // returned null. The null result is then passed to the view and to the
                            // tag.
                            if ( d != null && d instanceof LoaderDrawable && ( (LoaderDrawable)d ).loader == ImageLoader.this ) {
                                if ( activity != null ) {
                                    activity.runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap( bitmap );
                                        }
                                    } );
                                } else {
                                    imageView.post( new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap( bitmap );
                                        }
                                    } );
                                }

                                new StringBuilder( "excute imageloader finished: " ).append( url );
                                // The view update is only posted, so a BitmapCallback tag may be
                                // called before the view shows the image. The callback runs on
                                // this worker thread, not the UI thread.
                                if ( imageView.getTag() != null ) {
                                    if ( imageView.getTag() instanceof User ) {
                                        ( (User)imageView.getTag() ).firstImage = bitmap;
                                    } else if ( imageView.getTag() instanceof BitmapCallback ) {
                                        ( (BitmapCallback)imageView.getTag() ).onBitmapLoaded( bitmap );
                                    }
                                }
                            } else {
                                if ( d != null ) {
                                    new StringBuilder( "coudn't set Image on drawable: " ).append( d != null ).append( ", " ).append( d instanceof LoaderDrawable );
                                }
                                if ( imageView.getTag() != null ) {
                                    // When the view was taken over, this clears firstImage on this
                                    // loader's own user, not on the User found in the tag.
                                    if ( user != null && imageView.getTag() instanceof User ) {
                                        user.firstImage = null;
                                    }
                                }
                            }

                            // The result is cached under position whether or not the view was
                            // still owned, including a null result.
                            if ( user != null ) {
                                user.imageCache.put( position, bitmap );
                            }
                        }
                    } ).start();
                }
            } );
        } else if ( imageView != null ) {
            // No UI-thread hop here, so load must have been called on the UI thread.
            imageView.setImageDrawable( new LoaderDrawable( ImageLoader.this ) );
            new Thread( new Runnable() {
                public void run() {
                    final Bitmap bitmap = downloadBitmap( url );
                    // A failed download leaves the placeholder in place and skips the view, the
                    // tag and the cache.
                    if ( bitmap != null ) {
                        new StringBuilder( "excute imageloader loaded: " ).append( url ).append( " with width:" ).append( bitmap.getWidth() ).append( ", height:" ).append( bitmap.getHeight() );
                        Drawable d = imageView.getDrawable();
                        if ( d != null && d instanceof LoaderDrawable && ( (LoaderDrawable)d ).loader == ImageLoader.this ) {
                            if ( activity != null ) {
                                activity.runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap( bitmap );
                                    }
                                } );
                            } else {
                                imageView.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap( bitmap );
                                    }
                                } );
                            }

                            // The tag check runs right after posting the view update, so a User
                            // tag's firstImage is set from this worker thread.
                            if ( imageView.getTag() != null ) {
                                if ( imageView.getTag() instanceof User ) {
                                    ( (User)imageView.getTag() ).firstImage = bitmap;
                                    new StringBuilder( "setting firstImage for user " ).append( ( (User)imageView.getTag() ).name );
                                } else if ( imageView.getTag() instanceof BitmapCallback ) {
                                    ( (BitmapCallback)imageView.getTag() ).onBitmapLoaded( bitmap );
                                }
                            }
                        } else {
                            new StringBuilder( "coudn't set Image on drawable: " ).append( d != null ).append( ", " ).append( d instanceof LoaderDrawable );
                        }
                        // Cached even if another loader took over the view, as long as the
                        // download succeeded.
                        if ( user != null ) {
                            user.imageCache.put( position, bitmap );
                        }
                    } else {
                        new StringBuilder( "coudn't load Image url: " ).append( url );
                    }
                }
            } ).start();
        } else if ( user != null ) {
            // User-only path: no placeholder is shown, and delivery goes through the user's own
            // view and adapter references.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = downloadBitmap( url );
                    if ( bitmap != null ) {
                        new StringBuilder( "excute imageloader by user: loaded image for user: " ).append( user.name ).append( " with width:" ).append( bitmap.getWidth() ).append( ", height:" ).append( bitmap.getHeight() );
                        // Set on the worker thread before any UI update is posted.
                        user.firstImage = bitmap;
                        if ( user.firstImageView != null && user.firstImageView.getTag() != null ) {
                        	new StringBuilder( "setFirstImageFromLoader: user is " ).append( ( (User)user.firstImageView.getTag() ).name ).append( " <-> " ).append( user.name );
                        } else if ( user.firstImageView == null ) {
                        	new StringBuilder( "setFirstImageFromLoader: firstImageView == null    for " ).append( user.name );
                        }
                        // Delivers only if the user's view is still tagged with this very User
                        // object, compared by reference. Otherwise the user's view and adapter
                        // references are cleared.
                        if ( user.firstImageView != null && user.firstImageView.getTag() == user ) {
                            new StringBuilder( "setFirstImageFromLoader: posting first image for: " ).append( user.name );
                            // post runs the updater on the view's UI thread.
                            user.firstImageView.post( new UserFirstImageUpdater( user, bitmap ) );
                        } else {
                            user.firstImageView = null;
                            user.firstImageAdapter = null;
                        }
                        // Cleared only after a successful download; after a failure the user's
                        // imageLoader reference stays set.
                        user.imageLoader = null;
                        new StringBuilder( "setting firstImage for user " ).append( user.name );
                    } else {
                        new StringBuilder( "coudn't load Image for user: " ).append( user.name );
                    }
                }
            } ).start();

        }
    }

    /**
     * downloads a new bitmap from the given url and returns it
     *
     * @param url the url of the bitmap to download
     * @return the bitmap, or null if it couldn't be loaded
     */
    public static Bitmap downloadBitmap( String url ) {
        Bitmap bitmap = null;
        // A null or empty URL returns null without creating a client.
        if ( url != null && url.length() > 0 ) {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet( url );
            InputStream input_stream = null;
            try {
                HttpResponse response = client.execute( request );
                int response_code = response.getStatusLine().getStatusCode();
                // Any status other than 200, including other 2xx codes, returns null.
                if ( response_code != 200 ) {
                    new StringBuilder( "Error " ).append( response_code )
                            .append( " while retrieving bitmap from " ).append( url );
                    return bitmap;
                }
                HttpEntity entity = response.getEntity();
                if ( entity == null ) {
                    return bitmap;
                }
                Bitmap decoded;
                try {
                    input_stream = entity.getContent();
                    // An 8192-byte buffer sits in front of the raw entity stream for decoding.
                    BufferedInputStream bufstream = new BufferedInputStream( input_stream, 8192 );
                    // decodeStream returns null for data it cannot decode, and that null is
                    // returned to the caller.
                    decoded = BitmapFactory.decodeStream( bufstream );

                    if ( decoded != null ) {
                        int size = decoded.getWidth() * decoded.getHeight() * 4;
                        new StringBuilder( "received image with " ).append( size )
                                .append( " avaible bytes" );
                    }
                } finally {
                    // Closing the stream and consuming the entity here releases the connection
                    // before the decoded bitmap is returned.
                    if ( input_stream != null ) {
                        input_stream.close();
                    }
                    entity.consumeContent();
                }
                return decoded;

            } catch ( IOException e ) {
                // Each exception aborts the request and falls through to return null.
                request.abort();
            } catch ( IllegalStateException e ) {
                request.abort();
            } catch ( Exception e ) {
                request.abort();
            } finally {
                // Runs on every exit, including the early returns, so the per-call client is
                // always shut down.
                client.getConnectionManager().shutdown();
            }
        }
        return bitmap;
    }

    /**
     * Set as an ImageView tag to receive the loaded bitmap. It is called on the loader's worker
     * thread, and in the activity path it can receive null.
     */
    public interface BitmapCallback {
        public void onBitmapLoaded( Bitmap bitmap );
    }

}
