/*
 * Lists the current Facebook account's photo albums so one can be picked. onCreate binds the
 * shared albums list to a FacebookAlbumAdapter and either starts a Facebook login asking for
 * "user_photos" or, when a token already exists, loads the albums. loadAlbums() sends an async
 * Graph request for "me/albums" and turns each album into a PhotoInfo before refreshing the list
 * on the UI thread. onActivityResult forwards results to the Facebook CallbackManager, passes an
 * OK result for request 200 back to this activity's caller, and otherwise reloads albums once a
 * token exists.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.PhotoInfo;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAlbumFromFacebookActivity extends Activity
{
    private static final String logTag = SelectAlbumFromFacebookActivity.class.getName();

    private ListView listView;
    /**
     * Bound to the albums list, so adding to albums and calling notifyDataSetChanged is enough to
     * update the list view.
     */
    private FacebookAlbumAdapter adapter;
    private CallbackManager callbackManager;
    /**
     * Filled only by loadAlbums() and never cleared, so each call appends to what is already
     * there.
     */
    private final ArrayList<PhotoInfo> albums = new ArrayList<PhotoInfo>();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_facebook_album);

        listView = (ListView) findViewById(R.id.select_facebook_image_album_listView);
        adapter = new FacebookAlbumAdapter(this, R.layout.userlist_entry, albums);

        listView.setAdapter(adapter);

        // Must be created before any login result can reach onActivityResult, which forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
        {
            // Called just before the login flow leaves this activity; albums are then loaded from
            // onActivityResult once a token exists.
            MainApplication.requestSkipNextParkConnection();

            // start facebook login with specific scopes
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
        }
        else
        {
            loadAlbums();
        }
    }

    @Override
    protected void onResume()
    {
        // The same resume checks as the other screens: logout when disconnected, otherwise the
        // payment activity when invites are open, then the backdrop.
        DataManager.getInstance().setCurrentActivity(this);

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
        ((MainApplication)getApplication()).trackScreen("SelectAlbumFromFacebookActivity");
        super.onStart();
    }

    private void loadAlbums()
    {
        try
        {
            final Bundle params = new Bundle();
            // Asks for each album's id, name, photo count and type, plus the picture of its first
            // photo only, which serves as the album thumbnail.
            params.putString("fields", "id,name,count,type,photos.limit(1).fields(picture)");
            final GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/albums",
                new GraphRequest.Callback() 
                {
                	@Override
                    public final void onCompleted(final GraphResponse response)
                    {
                        response.toString();

                        try
                        {
                            final JSONObject json = response.getJSONObject();
                            // When the response has no JSON body the loop runs over an empty
                            // array, and the list is still refreshed with its current contents.
                            final JSONArray albumArray = json != null ? json.getJSONArray("data") : new JSONArray();
                            new StringBuilder("facebook: loadAlbums ").append(albumArray.length()).append(" albums found.");
                            
                            for (int i=0;i<albumArray.length();i++)
                            {
                                // A failure on one album is caught inside the loop, so a malformed
                                // entry is skipped and the other albums still load.
                                final JSONObject album = albumArray.getJSONObject(i);
                                final PhotoInfo albumObj = new PhotoInfo();
                                try
                                {
                                    album.toString(5);
                                    // PhotoInfo fields are reused for album data: nickname holds
                                    // the name, country the id, statusText the type and city the
                                    // photo count.
                                    albumObj.nickname = album.getString("name");
                                    albumObj.country = album.getString("id");
                                    albumObj.statusText = album.getString("type");
                                    albumObj.city = album.getString("count");
                                    // An album without photos throws here, so it is skipped and
                                    // never added to the list.
                                    albumObj.avatarUrl = album.getJSONObject("photos").getJSONArray("data").getJSONObject(0).getString("picture");
                                    new StringBuilder("facebook: name(").append(albumObj.nickname).append("), id(").append(albumObj.country)
                                        .append("), type(").append(albumObj.statusText).append("), fotos(").append(albumObj.city)
                                        .append("), url(").append(albumObj.avatarUrl).append(")");
                                    albums.add(albumObj);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        catch (final JSONException e)
                        {
                        }
                        // The adapter is refreshed on the UI thread whatever the outcome,
                        // including after a JSONException.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            );
            request.setParameters(params);            
            // Runs in the background; the method returns before any album is parsed.
            request.executeAsync();
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        new StringBuilder("SelectAlbumFromFacebookActivity: onActivityResult requestCode: ").append(requestCode)
            .append(", resultCode: ").append(resultCode);
    	// Every result goes to the Facebook CallbackManager first, so a finished login can update
    	// the current access token before the checks below.
    	callbackManager.onActivityResult(requestCode, resultCode, data);

    	// For request code 200, an OK result is passed on unchanged to this activity's caller and
    	// the activity closes. Any other result for that code is ignored.
    	if (requestCode == 200)
    	{
            if (resultCode == RESULT_OK)
        	{
            	setResult(RESULT_OK, data);
            	finish();
        	}
    	}
    	else if (AccessToken.getCurrentAccessToken() != null)
    	{
    	    // For any other request code, such as the return from login, albums are loaded only
    	    // when a token now exists.
    	    loadAlbums();
    	}

        super.onActivityResult(requestCode, resultCode, data);
    }     

}
