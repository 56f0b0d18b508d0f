/*
 * Shows the photos of one Facebook album in a grid and returns the chosen photo's full-size URL to
 * the caller. onCreate reads the album id, name and photo count from intent extras and binds
 * photoViews to the grid. It then starts a thread that pages through the album with blocking Graph
 * requests. Each page adds a placeholder ImageView, tagged with the photo's "source" URL, to
 * photoViews and the photo's "picture" URL to photoUrls at the same index. Once the last page is
 * in, another thread downloads every picture and swaps them into the views on the UI thread.
 * Tapping a cell returns that view's tag in the "image" extra with RESULT_OK.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectImageFromFacebookActivity extends Activity
{
    static final String logTag = SelectImageFromFacebookActivity.class.getName();

    /**
     * Taken from the "album_count" extra, or 0 when it is missing or is not a number; paging stops
     * once offset reaches it.
     */
    int totalImages;
    /**
     * The index of the next photo to request; it grows after every page.
     */
    int offset;
    String albumId;
    private final int pageSize = 20;

    /**
     * photoViews and photoUrls are filled together, so entry i of one belongs to entry i of the
     * other. The bitmap download relies on this.
     */
    final List<ImageView> photoViews = new Vector<ImageView>();
    final Vector<String> photoUrls = new Vector<String>();

    ImageViewListAdapter adapter;

    /**
     * Posts the toast to the UI thread because the callers run on background threads.
     */
    private static void showLoadError(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                Toast.makeText(activity, "Fotos konnten nicht geladen werden.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // requests the next page of album images; calls itself until all pages are loaded,
    // then downloads the thumbnails
    static void loadAlbumImages(final SelectImageFromFacebookActivity activity)
    {
        try
        {
            final Bundle params = new Bundle();
            // The last page asks only for what is left. With 45 photos the requests are 20 at
            // offset 0, 20 at offset 20 and 5 at offset 40.
            params.putString("limit", "" + Math.min(activity.pageSize, (activity.totalImages - activity.offset)));
            params.putString("offset", "" + activity.offset);
            params.putString("fields", "source, picture");
            final GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                activity.albumId + "/photos",
                new GraphRequest.Callback()
                {
                    @Override
                    public final void onCompleted(final GraphResponse response)
                    {
                        response.toString();
                        try
                        {
                            final JSONObject json = response.getJSONObject();
                            if (json == null)
                            {
                                showLoadError(activity);
                                return;
                            }
                            final JSONArray fotoArray = json.getJSONArray("data");
                            // An empty page still moves offset on by pageSize. For example, with
                            // totalImages 0 the first empty reply sets offset to 20, and paging
                            // ends.
                            activity.offset += (fotoArray.length() > 0 ? fotoArray.length() : activity.pageSize);

                            new StringBuilder("showAlbumImages ").append(activity.albumId).append(" has ").append(fotoArray.length())
                                .append(" photos");
                            for (int i=0;i<fotoArray.length();i++)
                            {
                                final JSONObject foto = fotoArray.getJSONObject(i);
                                foto.getString("source");
                                final String url = foto.getString("picture");

                                final ImageView imageView = new ImageView(activity);
                                // Each cell starts with the dummy photo icon and keeps it if its
                                // download later fails.
                                imageView.setImageResource(R.drawable.app_icon_fotodummy);
                                // The full-size "source" URL is kept on the view and read back by
                                // the grid click listener; the smaller "picture" URL goes to
                                // photoUrls for the thumbnail download.
                                imageView.setTag(foto.getString("source"));
                                final int size = 100;
                                // Every cell is a fixed 100 by 100 square, cropped from the
                                // center.
                                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setPadding(0, 0, 0, 0);
                                activity.photoUrls.add(url);
                                activity.photoViews.add(imageView);
                            }
                            // The placeholders appear in the grid after each page, before any
                            // thumbnail is downloaded.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    activity.adapter.notifyDataSetChanged();
                                }
                            });
                            if (activity.offset < activity.totalImages)
                            {
                                // The next page is requested from inside this callback, so paging
                                // ends only when offset reaches totalImages.
                                loadAlbumImages(activity);
                            }
                            else if (activity.photoUrls.size() > 0)
                            {
                                // Update all ImageViews
                                new Thread(new Runnable()
                                {
                                    final ImageLoader loader = new ImageLoader();
                                    final Vector<Bitmap> bitmaps = new Vector<Bitmap>();

                                    public void run()
                                    {
                                        // Thumbnails are downloaded one at a time, in the same
                                        // order as photoViews.
                                        for (int i=0;i<activity.photoUrls.size();i++)
                                        {
                                            final Bitmap modifiedBitmap = ImageLoader.downloadBitmap(activity.photoUrls.get(i));
                                            // A failed download is stored as a 1×1 bitmap so that
                                            // bitmaps stays aligned with photoViews by index.
                                            bitmaps.add(modifiedBitmap != null ? modifiedBitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                                            // Calling showBitmaps after each download lets
                                            // thumbnails appear one by one instead of all at the
                                            // end.
                                            showBitmaps();
                                        }
                                        showBitmaps();
                                    }

                                    private void showBitmaps()
                                    {
                                        activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public final void run()
                                            {
                                                for (int i=0;i<bitmaps.size();i++)
                                                {
                                                    final Bitmap bitmap = bitmaps.get(i);
                                                    if (bitmap.getWidth() > 1)
                                                    {
                                                        activity.photoViews.get(i).setImageBitmap(bitmap);
                                                    }
                                                }
                                                activity.adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                        catch (final JSONException e)
                        {
                            showLoadError(activity);
                        }
                    }
                }
            );
            request.setParameters(params);
            // Blocks the calling background thread until the callback has run, so the next page's
            // request also runs on that thread.
            request.executeAndWait();
        }
        catch (Exception e)
        {
            // Any exception while building or running the request shows the load-error toast
            // instead of ending the thread.
            showLoadError(activity);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_facebook_foto);

        final GridView grid = (GridView)findViewById(R.id.gridview);
        adapter = new ImageViewListAdapter(this, photoViews);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
            {
                final Intent intent = new Intent();
                // The tag set during paging is the full-size "source" URL; it is returned as
                // "image" and the activity closes.
                intent.putExtra("image", (String)photoViews.get(position).getTag());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        albumId = getIntent().getStringExtra("album_id");
        try
        {
        	totalImages = Integer.parseInt(getIntent().getStringExtra("album_count"));
        }
        catch (Exception e)
        {
        	totalImages = 0;
        }
        new StringBuilder("onCreate: totalImages: ").append(totalImages);
        ((TextView)findViewById(R.id.select_facebook_header)).setText(getIntent().getStringExtra("album_name"));

        // Without an album id nothing is requested, and the activity closes right away.
        if (albumId == null)
        {
            finish();
        }
        else
        {
            // request album images
            final Thread t = new Thread(new Runnable() 
            {
                @Override
                public final void run()
                {
                    loadAlbumImages(SelectImageFromFacebookActivity.this);
                }
            });
            t.start();
        }
    }

    @Override
    protected void onResume()
    {
        DataManager.getInstance().setCurrentActivity(this);

        // The same resume checks as the other screens: logout when disconnected, otherwise the
        // payment activity when invites are open, then the backdrop.
        if (ConnectionService.getConnection().isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else if (DataManager.getInstance().hasOpenInvites())
        {
        	DataManager.getInstance().showPaymentActivity(this);
        }

        ((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));

        super.onResume();
    }

    @Override
    public void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("SelectImageFromFacebookActivity");
        super.onStart();
    }
}
