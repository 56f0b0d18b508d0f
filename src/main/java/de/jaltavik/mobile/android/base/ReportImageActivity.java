/*
 * Shows one of a user's images, chosen by user.heightHint, and lets the viewer report it. The user
 * is looked up once in onCreate from the "username" extra. Each onResume draws the image from
 * user.imageCache, or starts an ImageLoader download when the cache has no entry. report() sends
 * the report through the connection heartbeat, drops the image from the user's local data and
 * closes the screen.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class ReportImageActivity extends Activity
{
    private static final String logTag = ReportImageActivity.class.getName();

    /**
     * Set only in onCreate and read by onResume and report(); heightHint on this object picks
     * which image is shown and reported.
     */
    private User user = null;
    private ImageLoader imageLoader = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_image);

        final String username = getIntent().getStringExtra("username");
        // If no user matches the "username" extra, the activity finishes right away.
        user = DataManager.getInstance().getUserByName(username);

        if (user == null)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        // Each resume runs the payment-activity check, logs out if the connection has dropped, and
        // then repaints the backdrop and the image.
        DataManager.getInstance().showPaymentActivity(this);

        if (ConnectionService.getConnection().isDisconnected())
        {
            DataManager.getInstance().logout();
        }

        ((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));

        final ImageView imageView = (ImageView)findViewById(R.id.report_image_imageView);

        // use the cached image if there is one, else load it from the gallery
        final Bitmap bmp = user.imageCache.get(user.heightHint);
        // The cache is keyed by heightHint, so a hit is shown at once with no network request.
        if (bmp != null)
        {
            new StringBuilder("assigning image: ").append(user.heightHint);
            imageView.setImageBitmap(bmp);
        }
        else
        {
            final DataManager dm = DataManager.getInstance();
            // The URL carries the URL-encoded user name, heightHint as the image number and a
            // random number, so no two requests use the same URL.
            final String apiUrl = "http://gallery.app.example/upload/skins/get_image.php?gallery=eden&user_name="
                + DataManager.urlEncode(user.name) + "&big=1&android=1&num=" + user.heightHint + "&random=" + Math.abs(dm.random.nextInt());
            // The loader gets the user, the image index and the target view, so it can put the
            // downloaded bitmap into the view itself.
            imageLoader = new ImageLoader(user, user.heightHint, imageView, this);
            imageLoader.load(apiUrl);
        }

        super.onResume();
    }

    @Override
    public void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("ReportImageActivity");
        super.onStart();
    }

    public void report(final View view)
    {
        Toast.makeText(this, R.string.reported_image, Toast.LENGTH_LONG).show();

        ConnectionService.getConnection().heartbeat.reportImage(user.name, user.heightHint);

        // After reporting, the image is dropped from firstImage, from the cache entry under
        // heightHint and from friendIds, so this copy no longer shows it.
        user.firstImage = null;
        if (user.imageCache != null)
        {
            user.imageCache.remove(user.heightHint);
        }
        if (user.friendIds != null)
        {
            for (int i = 0; i < user.friendIds.size(); i++)
            {
                // Only the first entry that equals heightHint is removed, and the break ends the
                // loop before the shifted indices are visited.
                if (user.friendIds.get(i) == user.heightHint)
                {
                    user.friendIds.remove(i);
                    break;
                }
            }
        }

        finish();
    }
}
