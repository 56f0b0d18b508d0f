/*
 * Binds ProfileInfo entries to rows of a chat list, each showing the user's name, a text line, an
 * optional preview image and buttons that report actions to a ChatListener. getView reuses or
 * inflates the row, tags it with its ProfileInfo and attaches fresh click handlers that close over
 * that entry, so a recycled row acts on the entry it now shows. Several handlers change flags on
 * the ProfileInfo itself (verified, online) before calling the listener, and those flags decide
 * what the next getView call draws. With a null listener the action buttons do nothing.
 */
package de.jaltavik.mobile.android.base.videostreaming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.List;

public final class ChatListAdapter extends ArrayAdapter<ProfileInfo> {

    private static final String LOG_TAG = StreamListAdapter.class.getName();
    private final int layoutResId;
    private final ChatListener listener;
    private final boolean chatButtonsEnabled;

    /**
     * textViewResourceId is used as the whole row layout for inflation, not as a TextView id
     * inside it; chatButtonsEnabled decides whether tapping a row can reveal the chat buttons.
     */
    public ChatListAdapter(final Context context, final int textViewResourceId,
                           final List<ProfileInfo> objects, ChatListener listener, boolean chatButtonsEnabled) {
        super(context, textViewResourceId, objects);

        this.layoutResId = textViewResourceId;
        this.listener = listener;
        this.chatButtonsEnabled = chatButtonsEnabled;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    ;

    /**
     * @see ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {

        // Positions at or past getCount() get a freshly inflated row with no data bound to it.
        if (position >= this.getCount()) {
            // this will will add the last cell for a footer view
            view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        } else {
            final ProfileInfo profile = this.getItem(position);
            final User user = profile.user;

            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
            }

            view.setTag(profile);

            // flip visibility of chat buttons
            view.setClickable(true);
            view.setFocusable(true);

            final LinearLayout chatButtonLayout = (LinearLayout) view.findViewById(R.id.video_stream_chat_button_layout);
            // Hiding the chat buttons on every bind resets a recycled row that was left expanded
            // for another entry.
            chatButtonLayout.setVisibility(View.GONE);
            // When chat buttons are disabled the row listener is cleared, so a recycled row does
            // not keep a toggle handler from an earlier bind.
            if (chatButtonsEnabled)
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Rows marked verified and the row of the user's own name (compared
                        // ignoring case) never expand; once invite or terminate has been pressed,
                        // verified is true and later taps leave the row collapsed.
                        if (profile.verified || DataManager.getInstance().ownUsername.equalsIgnoreCase(user.name))
                            return;

                        if (chatButtonLayout.getVisibility() == View.GONE)
                            chatButtonLayout.setVisibility(View.VISIBLE);
                        else
                            chatButtonLayout.setVisibility(View.GONE);
                    }
                });
            else
                view.setOnClickListener(null);

            // invite to video dialog
            final ImageButton inviteButton = (ImageButton) view.findViewById(R.id.video_stream_chat_invite);
            inviteButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // Setting verified before notifying the listener makes the row-tap handler
                        // refuse to reopen the buttons for this entry.
                        profile.verified = true;
                        listener.inviteToVideoDialog(user);
                    }
                }
            });

            // terminate chat
            final ImageButton terminateButton = (ImageButton) view.findViewById(R.id.video_stream_chat_terminate);
            terminateButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        profile.verified = true;
                        listener.onTerminate(user);
                    }
                }
            });
            // The terminate button shows when DataManager.isInvisible() is true or the user is
            // offline; otherwise GONE removes it from the layout.
            boolean showKick = DataManager.getInstance().isInvisible() || user.isOffline();
            terminateButton.setVisibility(showKick ? View.VISIBLE : View.GONE);

            // show invitation dialog
            LinearLayout dialogButtons = (LinearLayout) view.findViewById(R.id.video_stream_video_dialog_buttons);
            // profile.online drives the accept/reject pair: while it is true both are shown, and
            // either button sets it back to false before calling the listener, so the pair
            // disappears at the next bind.
            if (profile.online) {
                dialogButtons.setVisibility(View.VISIBLE);

                // accept invite
                Button acceptButton = (Button) view.findViewById(R.id.video_stream_video_dialog_accept_button);
                acceptButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            profile.online = false;
                            // The entry's avatar string is what the listener receives as the room
                            // id.
                            listener.onAccept(profile.avatar);
                        }
                    }
                });

                // reject invite
                Button rejectButton = (Button) view.findViewById(R.id.video_stream_video_dialog_reject_button);
                rejectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            profile.online = false;
                            listener.onReject();
                        }
                    }
                });

            } else {
                dialogButtons.setVisibility(View.GONE);
            }

            final OnClickListener profileClickListener = new OnClickListener() {
                public final void onClick(final View v) {
                    Intent showProfileIntent = new Intent(getContext(), ReadCardActivity.class);
                    showProfileIntent.putExtra("username", user.name);
                    // ReadCardActivity receives the name as the username extra, while the User
                    // object itself is left in DataManager.selectedUser before the start.
                    DataManager.getInstance().selectedUser = user;
                    getContext().startActivity(showProfileIntent);
                }
            };

            // user name string
            final TextView name = (TextView) view.findViewById(R.id.video_stream_chat_entry_name);
            name.setText(user.name);
            name.setTextColor(user.getTextColor());

            // entry text
            final TextView text = (TextView) view.findViewById(R.id.video_stream_chat_entry_text);
            text.setText(profile.bio);
            // show entries of types 1, 4, 5 and 6 in yellow
            boolean isPrivate = profile.age == 1 || profile.age == 4 || profile.age == 5 || profile.age == 6;
            // For example a value of 5 gives yellow text, while 0 or 2 give white.
            text.setTextColor(isPrivate ? Color.YELLOW : Color.WHITE);

            // preview image
            final RelativeLayout iBorder = (RelativeLayout) view.findViewById(R.id.video_stream_chat_entry_image_border);
            final ImageButton ib = (ImageButton) view.findViewById(R.id.video_stream_chat_entry_image);
            // Only users for which isAdult() is true get a visible image; others use INVISIBLE
            // rather than GONE, so the row keeps the image's space.
            if (user.isAdult()) {

                // show bordered image button
                iBorder.setVisibility(View.VISIBLE);
                ib.setVisibility(View.VISIBLE);

                Bitmap preview = user.firstImage;
                if (preview != null) {
                    ib.setImageBitmap(preview);
                } else {
                    // Without a cached firstImage, setFirstImageInView is handed both the button
                    // and this adapter.
                    user.setFirstImageInView(ib, this);
                }

                // open user profile by click on image
                ib.setOnClickListener(profileClickListener);

            } else {

                // hide bordered image button
                iBorder.setVisibility(View.INVISIBLE);
                ib.setVisibility(View.INVISIBLE);
            }

            view.requestLayout();
        }

        return view;
    }

    /**
     * Row action callbacks; implementations receive the row's User, or for onAccept the string
     * taken from ProfileInfo.avatar.
     */
    public interface ChatListener {
        public void onTerminate(User user);
        public void onAccept(String roomId);
        public void onReject();
        public void inviteToVideoDialog(User user);
    }
}
