/*
 * Plays the video named by the "url" extra in a VideoView with media controls, on a black
 * background, and closes at once if the extra is missing. Each resume first checks the connection
 * and then open invites, and the video plays only if neither takes over.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnectionThread;

/**
 * this class is to play the video given by the "url" extra
 *
 */
public class DialogPlayVideoActivity  extends Activity
{
    private static final String TAG = DialogPlayVideoActivity.class.getName();

    /**
     * URL of the video to show
     */
    private String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);

        final Intent info = getIntent();
        // Without a url there is nothing to play, so the activity ends.
        videoUrl = info.getStringExtra("url");
        if (videoUrl == null)
        {
            finish();
        }


    }

    @Override
    public void onResume()
    {
        final DataManager dm = DataManager.getInstance();
        dm.setCurrentActivity(this);
        final EdenConnectionThread cs = ConnectionService.getConnection();

        // A lost connection logs out, open invites open the payment screen, and only otherwise
        // does the video play. Each resume sets the URI again.
        if (cs.isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else if (DataManager.getInstance().hasOpenInvites())
        {
            DataManager.getInstance().showPaymentActivity((Context) this);
        }
        else
        {
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_Layout);
            mainLayout.setBackgroundColor(Color.BLACK);

            showVideo(videoUrl);
        }
        super.onResume();
    }

    /**
     * plays the video in the video view
     *
     * @param url
     *            internet URL of video to show
     */
    private void showVideo(final String url)
    {
        // The MediaController adds playback controls to the view; focus is requested before start.
        Uri Video = Uri.parse(url);

        VideoView mediaView = (VideoView) findViewById(R.id.play_video_view);
        mediaView.setVisibility(View.VISIBLE);
        MediaController mc = new MediaController(this);
        mediaView.setMediaController(mc);
        mediaView.setVideoURI(Video);
        mediaView.requestFocus();
        mediaView.start();
    }

}
