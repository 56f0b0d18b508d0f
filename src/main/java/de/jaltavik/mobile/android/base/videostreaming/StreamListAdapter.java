/*
 * Binds Stream objects to rows of a stream list, drawing the owner's name, status icons, viewer
 * count and ranking, and fetching each stream's preview image in the background. getView starts an
 * ImageLoadTask when a row has no preview or is marked changed; the task downloads the image over
 * HTTP, stores it in Stream.preview and asks the UserListFragment to refresh, which leads to
 * getView drawing it. Stream.isLive is shared between getView and the task as an in-progress flag,
 * so one stream has at most one download started from getView at a time. Tapping a row checks the
 * connection, open invites and access before asking the server to enter the stream.
 */
package de.jaltavik.mobile.android.base.videostreaming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.UserListFragment;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamListAdapter extends ArrayAdapter<Stream> {

    private static final String LOG_TAG = StreamListAdapter.class.getName();
    private final int layoutResId;
    private final UserListFragment listener;

    /**
     * The UserListFragment is both the refresh target for finished downloads and the source of the
     * activity and context used by the click handlers.
     */
    public StreamListAdapter(final Context context, final int textViewResourceId,
                             final List<Stream> objects, UserListFragment listener) {
        super(context, textViewResourceId, objects);

        this.layoutResId = textViewResourceId;
        this.listener = listener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    ;

    /**
     * Downloads one preview image for a single Stream on an AsyncTask worker thread; the
     * constructor marks the stream busy, and doInBackground clears that mark only after the
     * preview is stored and the refresh requested.
     */
    private final class ImageLoadTask extends AsyncTask<String, String, String> {

        private Stream item;
        private UserListFragment listener;

        protected final String doInBackground(String... params) {
            // Only a call with exactly one URL does any work; with any other argument count isLive
            // stays true, so getView starts no further load for that stream.
            if (params.length == 1) {
                String url = params[0];
                // load the preview image into the stream
                item.preview = downloadBitmap(url);
                // refresh stream list
                listener.refreshStreams();

                // stop blocking other load tasks
                item.isLive = false;
            }
            return null;
        }

        /**
         * Setting isLive here marks the stream busy even when the caller has not already done so.
         */
        public ImageLoadTask(Stream item, UserListFragment listener) {
            this.item = item;
            this.listener = listener;
            // block the image for other load tasks
            this.item.isLive = true;
        }

        /**
         * Returns the decoded bitmap for a 200 response, null for any other status or an
         * undecodable body, and the transparent drawable for a null or empty URL, a missing entity
         * or any exception. A null result leaves stream.preview null, so a later getView starts
         * another download.
         */
        private Bitmap downloadBitmap(String url) {
            if (url != null && url.length() > 0) {
                final HttpClient client = new DefaultHttpClient();
                final HttpGet getRequest = new HttpGet(url);

                try {

                    HttpResponse response = client.execute(getRequest);
                    final int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_OK) {
                        return null;
                    }

                    final HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();

                            // The 8192-byte buffer wraps the raw entity stream; the bitmap is
                            // fully decoded before the inner finally closes the stream and
                            // consumes the entity.
                            final Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream, 8192));

                            return bitmap;

                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    // Aborting releases the request's connection; the outer finally then shuts
                    // down the client's connection manager on every path, including the early
                    // returns.
                    getRequest.abort();
                } catch (IllegalStateException e) {
                    getRequest.abort();
                } catch (Exception e) {
                    getRequest.abort();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
            // no image available --> show transparent
            return BitmapFactory.decodeResource(DataManager.getInstance().getContext().getResources(), R.drawable.transparent);
        }
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;

        // Positions at or past getCount() get a fresh row with only the cell background and no
        // data.
        if (position >= this.getCount()) {
            // this will will add the last cell for a footer view
            view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
            view.setBackgroundResource(R.drawable.cell);
        } else {
            final Stream stream = this.getItem(position);
            final User user = stream.ownerUser;

            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);

            }

            view.setTag(stream);
            view.setClickable(true);
            view.setFocusable(true);

            // watch stream on click
            final OnClickListener clickListener = new OnClickListener() {
                // The checks run in order: a lost connection logs out, open invites lead to the
                // payment screen, and only regular users or those with loginAttempts above zero
                // ask the server to enter the room; everyone else gets the advantages screen for
                // watching streams.
                public final void onClick(final View v) {
                    if (ConnectionService.getConnection().isDisconnected()) {
                        DataManager.getInstance().logout();
                    } else if (DataManager.getInstance().hasOpenInvites()) {
                        DataManager.getInstance().showPaymentActivity(listener.getActivity());
                    } else if (DataManager.getInstance().isRegularUser() || DataManager.getInstance().loginAttempts > 0) {
                        ConnectionService.getConnection().heartbeat.sendVideoStreamCanEnter2(stream.roomName);
                    } else {
                        DataManager.getInstance().openAdvantages(R.string.Advantage_VideoStreamWatch, listener.getContext());
                    }
                }
            };

            final OnClickListener profileClickListener = new OnClickListener() {
                public final void onClick(final View v) {
                    Intent showProfileIntent = new Intent(getContext(), ReadCardActivity.class);
                    showProfileIntent.putExtra("username", user.name);
                    DataManager.getInstance().selectedUser = user;
                    listener.getContext().startActivity(showProfileIntent);
                }
            };

            // user name string
            final TextView name = (TextView) view.findViewById(R.id.streamlist_entry_name);
            name.setText(user.name);
            name.setTextColor(user.getNameColor());

            // preview image
            final ImageButton ib = (ImageButton) view.findViewById(R.id.streamlist_entry_image);
            Bitmap preview = stream.preview;
            if (preview != null) {
                ib.setImageBitmap(preview);
            } else {
                ib.setImageBitmap(null);
            }

            // renew preview
            if ((preview == null || stream.changed) && !stream.isLive) {
                // A download starts when there is no preview or the stream is marked changed, but
                // never while isLive is set. Setting isLive and clearing changed here, before the
                // task runs, keeps the refresh the task triggers from starting a second download
                // for the same stream.
                stream.isLive = true;
                stream.changed = false;
                String streamId = stream.roomName;
                int sessionid = DataManager.getInstance().sessionId;
                String encodedOwnUsername = DataManager.urlEncode(DataManager.getInstance().ownUsername);
                String encodedOwner = DataManager.urlEncode(stream.owner);
                // The room name and the two user names are URL-encoded.
                String imageUrl = new StringBuilder().append("https://media.videoapp.example/get_room_image.php?room=")
                        .append(DataManager.urlEncode(streamId))
                        .append("&sessionid=")
                        .append(sessionid)
                        .append("&username=")
                        .append(encodedOwnUsername)
                        .append("&owner=")
                        .append(encodedOwner).toString();

                // execute returns at once, so the row keeps the blank image set above until the
                // task's refresh redraws it.
                new ImageLoadTask(stream, listener).execute(imageUrl);
            }

            // Bit 0 of maxParticipants turns off both tap targets: for example 3 (binary 11)
            // removes the listeners, while 4 (binary 100) attaches the watch handler to the row
            // and the image.
            if ((stream.maxParticipants & 1) > 0) {
                view.setOnClickListener(null);
                ib.setOnClickListener(null);
            } else {
                view.setOnClickListener(clickListener);
                ib.setOnClickListener(clickListener);
            }

            // follow relation
            ImageView follow = (ImageView) view.findViewById(R.id.streamlist_entry_gender);
            follow.setVisibility(View.VISIBLE);
            // The checks run in order, so isFollower() wins over isFollowing() and isMutual().
            if (user.isFollower()) {
                follow.setImageResource(R.drawable.icon_male);
            } else if (user.isFollowing()) {
                follow.setImageResource(R.drawable.icon_female);
            } else if (user.isMutual()) {
                follow.setImageResource(R.drawable.icon_couple);
            } else {
                follow.setImageBitmap(null);
                follow.setVisibility(View.GONE);
            }

            // status icon
            ImageView vip = (ImageView) view.findViewById(R.id.streamlist_entry_vip);
            vip.setVisibility(View.VISIBLE);
            // The status icon shows only if isMuted() or hasAccount() is true. The first matching
            // check among isStaff, isBasic, isPartner, isSupport and isBanned picks the drawable,
            // with place_vip as the default, and a user who is muted and not offline gets
            // place_vip whatever those checks say.
            if (user.isMuted() || user.hasAccount()) {

                int place_vip = R.drawable.place_vip;

                if (user.isStaff()) {
                    place_vip = R.drawable.icon_playknobel;
                } else if (user.isBasic()) {
                    place_vip = R.drawable.icon_playskat;
                } else if (user.isPartner()) {
                    place_vip = R.drawable.icon_playcanasta;
                } else if (user.isSupport()) {
                    place_vip = R.drawable.bg_icon_playbackgammon;
                } else if (user.isBanned()) {
                    place_vip = R.drawable.maumau_icon_playmaumau;
                }

                if (!user.isOffline() && user.isMuted()) {
                    place_vip = R.drawable.place_vip;
                }

                vip.setImageResource(place_vip);

            } else {
                vip.setImageBitmap(null);
                vip.setVisibility(View.GONE);
            }

            // user is online via mobile
            ImageView mobile = (ImageView) view.findViewById(R.id.streamlist_entry_mobile);
            mobile.setVisibility(View.VISIBLE);
            if (user.online) {
                mobile.setImageResource(R.drawable.icon_iphone);
            } else {
                mobile.setImageBitmap(null);
                mobile.setVisibility(View.GONE);
            }

            // certified icon
            ImageView certified = (ImageView) view.findViewById(R.id.streamlist_entry_certified_image);
            certified.setVisibility(View.VISIBLE);
            if (user.isHidden()) {
                certified.setImageResource(R.drawable.icon_ok);
            } else {
                certified.setImageBitmap(null);
                certified.setVisibility(View.GONE);
            }

            // blocked icon
            ImageView blocked = (ImageView) view.findViewById(R.id.streamlist_entry_blocked);
            blocked.setVisibility(View.VISIBLE);
            if (user.premium) {
                blocked.setImageResource(R.drawable.icon_ignore);
            } else {
                blocked.setImageBitmap(null);
                blocked.setVisibility(View.GONE);
            }

            // country note
            ImageView country = (ImageView) view.findViewById(R.id.streamlist_entry_country);
            country.setVisibility(View.VISIBLE);
            // A null, empty or "de" note hides the flag; otherwise a note such as "CH" is looked
            // up as the drawable country_ch in this package.
            if (user.note != null && user.note.length() > 0
                    && !user.note.equalsIgnoreCase("de")) {
                // country code defined within user note
                int icon_country_resource = parent.getResources().getIdentifier("country_" + user.note.toLowerCase(Locale.US),
                        "drawable", parent.getContext().getPackageName());
                country.setImageResource(icon_country_resource);
            } else {
                country.setImageBitmap(null);
                country.setVisibility(View.GONE);
            }

            // viewers count
            TextView viewerCount = (TextView) view.findViewById(R.id.streamlist_entry_viewers);
            // For example 12 viewers yield "12 " followed by the video_stream_viewers text; a zero
            // or negative count clears the field, so a recycled row shows no leftover number.
            if (stream.participantsCount > 0) {
                // update viewer count string
                String viewerTitle;
                viewerTitle = new StringBuilder().append(stream.participantsCount)
                        .append(" ")
                        .append(parent.getResources().getString(R.string.video_stream_viewers))
                        .toString();
                viewerCount.setText(viewerTitle);

            } else {
                viewerCount.setText("");
            }

            // profile button
            ImageButton showVk = (ImageButton) view.findViewById(R.id.streamlist_button_show_vk);
            // The profile button stays INVISIBLE rather than GONE when neither isPublic() nor
            // isAdult() holds, which leaves the row's layout unchanged; its tag is set to the User
            // as well.
            showVk.setVisibility(user.isPublic() || user.isAdult() ? View.VISIBLE : View.INVISIBLE);
            showVk.setTag(user);
            showVk.setOnClickListener(profileClickListener);

            // owner ranking
            RelativeLayout positiveBg = (RelativeLayout) view.findViewById(R.id.streamlist_owner_ranking_positive_layout);
            final TextView positiveText = (TextView) view.findViewById(R.id.streamlist_owner_ranking_positive_text);
            RelativeLayout negativeBg = (RelativeLayout) view.findViewById(R.id.streamlist_owner_ranking_negative_layout);
            final TextView negativeText = (TextView) view.findViewById(R.id.streamlist_owner_ranking_negative_text);

            // A non-zero ranking shows exactly one badge: 7 shows the positive badge with "7", and
            // -3 shows the negative badge with "3" through Math.abs. Zero hides both, the negative
            // one as INVISIBLE so it keeps its space.
            if (stream.ownerRanking > 0) {
                // user has positive ranking
                positiveBg.setVisibility(View.VISIBLE);
                positiveText.setText(stream.ownerRanking + "");
                negativeBg.setVisibility(View.GONE);
            } else if (stream.ownerRanking < 0) {
                // has negative ranking
                negativeBg.setVisibility(View.VISIBLE);
                negativeText.setText(Math.abs(stream.ownerRanking) + "");
                positiveBg.setVisibility(View.GONE);
            } else {
                negativeBg.setVisibility(View.INVISIBLE);
                positiveBg.setVisibility(View.GONE);
            }
            view.requestLayout();
        }

        return view;
    }
}
