/*
 * Binds User objects to rows of a participant list, showing the name, an optional preview image, a
 * follow-relation icon and a country flag, plus invite and kick buttons forwarded to a
 * ChatListAdapter.ChatListener. getView reuses or inflates the row, tags it with the User and
 * rebinds every handler and icon on each call, so a recycled row keeps nothing from an earlier
 * entry. Unlike ChatListAdapter it changes no state on its entries; clicks only pass the User to
 * the listener or open the profile screen.
 */
package de.jaltavik.mobile.android.base.videostreaming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.List;
import java.util.Locale;

public class ParticipantListAdapter extends ArrayAdapter<User> {

    private static final String LOG_TAG = ParticipantListAdapter.class.getName();
    private final int layoutResId;
    private final ChatListAdapter.ChatListener listener;

    /**
     * The listener may be null; invite and kick clicks then do nothing.
     */
    public ParticipantListAdapter(final Context context, final int textViewResourceId,
                                  final List<User> objects, ChatListAdapter.ChatListener listener) {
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
     * @see ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        // Positions at or past getCount() get a freshly inflated row with no data bound to it.
        if (position >= this.getCount()) {
            // this will will add the last cell for a footer view
            view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        } else {
            final User user = this.getItem(position);

            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
            }

            view.setTag(user);

            // invite participant button
            final ImageButton inviteButton = (ImageButton) view.findViewById(R.id.video_stream_participants_list_entry_invite_button);
            inviteButton.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.inviteToVideoDialog(user);
                    }
                }
            });

            // kick participant Button
            final ImageButton kickButton = (ImageButton) view.findViewById(R.id.video_stream_participants_list_entry_terminate_button);
            kickButton.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onTerminate(user);
                    }
                }
            });
            // Kick is shown only when DataManager.isInvisible() is true or the user is offline;
            // otherwise GONE takes it out of the layout.
            boolean showKick = DataManager.getInstance().isInvisible() || user.isOffline();
            kickButton.setVisibility(showKick ? View.VISIBLE : View.GONE);

            final OnClickListener profileClickListener = new OnClickListener() {
                public final void onClick(final View v) {
                    Intent showProfileIntent = new Intent(getContext(), ReadCardActivity.class);
                    showProfileIntent.putExtra("username", user.name);
                    // The User goes into DataManager.selectedUser and its name into the username
                    // extra before ReadCardActivity starts.
                    DataManager.getInstance().selectedUser = user;
                    getContext().startActivity(showProfileIntent);
                }
            };

            // user name string
            final TextView name = (TextView) view.findViewById(R.id.video_stream_participants_list_entry_name);
            name.setText(user.name);
            name.setTextColor(user.getNameColor());

            // preview image
            final RelativeLayout iBorder = (RelativeLayout) view.findViewById(R.id.video_stream_participants_list_entry_image_border);
            final ImageButton ib = (ImageButton) view.findViewById(R.id.video_stream_participants_list_entry_image);
            if (user.isAdult()) {

                // show bordered image button
                iBorder.setVisibility(View.VISIBLE);
                ib.setVisibility(View.VISIBLE);

                // A cached firstImage is drawn at once; otherwise setFirstImageInView receives the
                // button and this adapter.
                Bitmap preview = user.firstImage;
                if (preview != null) {
                    ib.setImageBitmap(preview);
                } else {
                    user.setFirstImageInView(ib, this);
                }

                // open user profile by click on image
                ib.setOnClickListener(profileClickListener);

            } else {

                // hide bordered image button
                iBorder.setVisibility(View.INVISIBLE);
                ib.setVisibility(View.INVISIBLE);
            }

            // follow relation
            ImageView follow = (ImageView) view.findViewById(R.id.video_stream_participants_list_entry_gender);
            // The icon is made visible first and hidden only in the last branch, so a recycled row
            // that hid it for another user shows it again. The checks run in order, so a user for
            // whom isFollower() is true gets icon_male even if isMutual() also holds.
            follow.setVisibility(View.VISIBLE);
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

            // country note
            ImageView country = (ImageView) view.findViewById(R.id.video_stream_participants_list_entry_country);
            country.setVisibility(View.VISIBLE);
            // A null, empty or "de" note (in any case) hides the flag; any other note, for example
            // "AT", is lower-cased with Locale.US, independent of the device locale, and looked up
            // as the drawable country_at in this package.
            if (user.note != null && user.note.length() > 0
                    && !user.note.equalsIgnoreCase("de")) {
                // country code defined within user note
                int icon_country_resource = parent.getResources().getIdentifier("country_" + user.note.toLowerCase(Locale.US),
                        "drawable", parent.getContext().getPackageName());
                // getIdentifier yields 0 when no drawable of that name exists, and that value is
                // passed on as it is.
                country.setImageResource(icon_country_resource);
            } else {
                country.setImageBitmap(null);
                country.setVisibility(View.GONE);
            }

            view.requestLayout();
        }

        return view;
    }
}
