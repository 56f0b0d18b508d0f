/*
 * Shows one user's images in a swipeable Gallery, where the user is found by the "username" intent
 * extra. onCreate resolves the user and attaches the adapter. Each onResume rebuilds one zoomable
 * view per id in user.friendIds, showing a cached bitmap or starting an ImageLoader, and then
 * refreshes the adapter. The selection listener records the current position, which reportImage
 * uses to choose the image id handed on to ReportImageActivity. onDestroy drops the user's bitmap
 * cache.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ZoomAbleImageView;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.ArrayList;

public class GalleryActivity extends Activity {
    private static final String TAG = GalleryActivity.class.getName();
    private GalleryAdapter adapter;
    private Gallery gallery;
    /**
     * The adapter reads this list directly, so it has to be refilled before notifyDataSetChanged
     * is called.
     */
    private final ArrayList<ZoomAbleImageView> images = new ArrayList<ZoomAbleImageView>();
    /**
     * Starts at 0 and is updated only by the selection listener.
     */
    private int selectedIndex;
    private User user;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        final String username = getIntent().getStringExtra("username");
        user = DataManager.getInstance().getUserByName(username);
        // With no matching user the activity finishes before any view is set up, which is why
        // onDestroy checks user for null.
        if (user == null) {
            finish();
            return;
        }
        adapter = new GalleryAdapter(this);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(adapter);
        gallery.setSpacing(1);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View v, final int pos, final long id) {
                final String tag = GalleryActivity.TAG;
                // Views are added in friendIds order, so pos also indexes friendIds in
                // reportImage.
                selectedIndex = pos;
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> arg0) {

            }
        });
    }

    @Override
    protected void onResume() {
        DataManager.getInstance().setCurrentActivity(this);
        // A dropped connection logs the user out, and otherwise pending invites open the payment
        // screen; the gallery is still rebuilt in both cases.
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        } else if (DataManager.getInstance().hasOpenInvites()) {
            DataManager.getInstance().showPaymentActivity((Context) this);
        }
        // Without clearing, every resume would append duplicates: three ids resumed twice would
        // give six items.
        images.clear();

        final ArrayList<Integer> imageIds = user.friendIds;
        if (imageIds != null) {
            for (final int id : imageIds) {
                final ZoomAbleImageView image = new ZoomAbleImageView(this, gallery);
                final Gallery.LayoutParams layoutParam = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
                image.setLayoutParams(layoutParam);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The cache is keyed by image id; a hit shows at once, while a miss leaves the
                // view empty until its loader runs.
                final Bitmap bitmap = user.imageCache.get(id);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                } else {
                    DataManager.getInstance();
                    // image not cached yet, load the large version from the server
                    final String url = "http://gallery.example/upload/skins/get_image.php?gallery=eden&user_name="
                            + DataManager.urlEncode(user.name) + "&big=1&android=1&num=" + id
                            + "&random=" + Math.abs(DataManager.getInstance().random.nextInt());
                    // Each missing image gets its own loader, bound to this view and id; the
                    // random query value makes each request URL differ.
                    final ImageLoader imageLoader = new ImageLoader(user, id, image, this);
                    imageLoader.load(url);
                }
                images.add(image);
            }
        }

        // Makes the Gallery query getCount and getView again for the new views.
        adapter.notifyDataSetChanged();

        // The lock is cleared only for users who are not regular; regular users keep it.
        if (DataManager.getInstance().gameLocked) {
            if (!DataManager.getInstance().isRegularUser()) {
                DataManager.getInstance().gameLocked = false;
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The next visit reloads every image from the server.
        if (user != null && user.imageCache != null) {
            user.imageCache.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        final MainApplication application = (MainApplication) this.getApplication();
        application.trackScreen("GalleryActivity");
        super.onStart();
    }

    public void reportImage(final View arg0) {
        // Stops an index past the end, e.g. an empty friendIds list with selectedIndex 0.
        if (user.friendIds.size() > selectedIndex) {
            final Intent intent = new Intent(this, ReportImageActivity.class);
            // The selected image id travels through user.heightHint, because the intent carries
            // only the username.
            user.heightHint = user.friendIds.get(selectedIndex).intValue();
            intent.putExtra("username", user.name);
            this.startActivity(intent);
        } else {
            new StringBuilder("reportImage: size(").append(user.friendIds.size()).append(") is not greater than index(")
                    .append(selectedIndex).append(")");
        }
    }

    /**
     * Every view is built ahead of time in onResume; getView ignores convertView and returns the
     * stored view, and getItem and getItemId simply echo the position.
     */
    public final class GalleryAdapter extends BaseAdapter {
        private final Context context;

        public GalleryAdapter(final Context con) {
            this.context = con;
        }

        @Override
        public final int getCount() {
            return images.size();
        }

        @Override
        public final Object getItem(final int position) {
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            return images.get(position);
        }

    }

}
