package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.ArrayList;

/**
 * Dating page. It shows the greeting chooser until a kind of dates is set. After that it either
 * proposes candidates one at a time or shows one of three user lists. The proposed candidate is
 * always the head of DataManager's possibleDates.
 */
public class DatingFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage, EventDispatcher.PollListener {
    private static final String TAG = DatingFragment.class.getName();

    private MainDrawerActivity drawerActivity;

    /**
     * Static, so it outlives the view and can be read by the static resetCurrentUser. It indexes
     * selectorTexts, so it must stay in 0..2 once set.
     */
    private static int datingKind;

    private LinearLayout greetingLayout;
    private LinearLayout mainLayout;
    private TextView headerText;
    private ListView mainListView;
    private RelativeLayout proposeLayout;
    private LinearLayout proposeButtonsLayout;

    /**
     * Static and either null or the user last taken from possibleDates index 0. Its imageCache is
     * cleared whenever it is replaced, reset or the page stops, so only one candidate's bitmaps
     * are held.
     */
    private static User currentUser;

    private TextView usernameText;
    private ImageView onlineStatusImage;
    private Gallery gallery;
    private PhotoAdapter photoAdapter;
    private TextView imageCountText;
    private ImageView invitingImage;

    private UserListAdapter entryAdapter;
    private UserListAdapter invitationAdapter;
    private UserListAdapter requestAdapter;

    /**
     * Both flags are cleared on every resume.
     */
    private boolean pendingRefresh;
    private boolean pendingUpdate;

    private TextView noCandidatesText;
    private LinearLayout userLayout;

    private String[] selectorTexts;

    /**
     * Page states kept in mode. NONE shows the greeting, PROPOSE the candidate card, and each
     * LIST_ mode the list with its own adapter (see refreshLayout).
     */
    private static final class DatingMode {
        public static final int NONE = 1;
        public static final int PROPOSE = 2;
        public static final int LIST_ENTRIES = 3;
        public static final int LIST_INVITATIONS = 4;
        public static final int LIST_REQUESTS = 5;

        private static final int[] VALUES = new int[]{NONE, PROPOSE, LIST_ENTRIES, LIST_INVITATIONS, LIST_REQUESTS};

        private DatingMode() {
        }
    }

    private int mode = DatingMode.NONE;

    private int selectedGender;

    private ImageButton dateButton;
    private ImageButton noButton;

    private RelativeLayout menuButton0;
    private RelativeLayout menuCounter0;
    private TextView menuCounterText0;
    private RelativeLayout menuButton1;
    private RelativeLayout menuCounter1;
    private TextView menuCounterText1;

    private View rootView;

    /**
     * The host must be a MainDrawerActivity; any other host fails here with a clearer message. The
     * drawer is closed so the page opens uncovered.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            drawerActivity = (MainDrawerActivity)activity;
            drawerActivity.closeDrawer();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dating, container, false);

        selectorTexts = getResources().getStringArray(R.array.dating_selector);
        greetingLayout = (LinearLayout)rootView.findViewById(R.id.dating_greeting_Layout);
        mainLayout = (LinearLayout)rootView.findViewById(R.id.dating_main_Layout);
        headerText = (TextView)rootView.findViewById(R.id.dating_main_header);
        mainListView = (ListView)rootView.findViewById(R.id.dating_main_listView);
        proposeLayout = (RelativeLayout)rootView.findViewById(R.id.dating_main_propose_layout);
        usernameText = (TextView)rootView.findViewById(R.id.dating_main_username);
        onlineStatusImage = (ImageView)rootView.findViewById(R.id.dating_main_online_status);
        proposeButtonsLayout = (LinearLayout)rootView.findViewById(R.id.dating_main_propose_buttons_layout);
        imageCountText = (TextView)rootView.findViewById(R.id.dating_image_count);
        invitingImage = (ImageView)rootView.findViewById(R.id.dating_main_is_inviting_image);
        invitingImage.setVisibility(View.GONE);

        noCandidatesText = (TextView)rootView.findViewById(R.id.dating_main_no_candidates);
        userLayout = (LinearLayout)rootView.findViewById(R.id.dating_main_userlayout);

        photoAdapter = new PhotoAdapter(getActivity());
        gallery = (Gallery)rootView.findViewById(R.id.dating_main_gallery);

        // Ten fixed views, one per gallery position. PhotoAdapter returns these same views instead
        // of recycling, and loadPhotos fills them by index, so a user's photo positions must stay
        // below ten.
        for (int i = 0; i < 10; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(Color.TRANSPARENT);
            photoViews.add(iv);
        }
        gallery.setAdapter(photoAdapter);
        gallery.setBackgroundColor(Color.TRANSPARENT);

        selectButtons[0] = (Button)rootView.findViewById(R.id.dating_select0);
        selectButtons[0].setOnClickListener(this);
        selectButtons[1] = (Button)rootView.findViewById(R.id.dating_select1);
        selectButtons[1].setOnClickListener(this);

        genderButtons[0] = (Button)rootView.findViewById(R.id.dating_gender_select0);
        genderButtons[0].setOnClickListener(this);
        genderButtons[1] = (Button)rootView.findViewById(R.id.dating_gender_select1);
        genderButtons[1].setOnClickListener(this);
        genderButtons[2] = (Button)rootView.findViewById(R.id.dating_gender_select2);
        genderButtons[2].setOnClickListener(this);

        greetingButton = (Button)rootView.findViewById(R.id.dating_greeting_button);
        greetingButton.setOnClickListener(this);

        menuButton0 = (RelativeLayout)rootView.findViewById(R.id.side_menu_button0);
        menuButton0.setOnClickListener(this);
        menuCounter0 = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter0);
        menuCounterText0 = (TextView)rootView.findViewById(R.id.side_menu_counter_text0);

        menuButton1 = (RelativeLayout)rootView.findViewById(R.id.side_menu_button1);
        menuButton1.setOnClickListener(this);
        menuCounter1 = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter1);
        menuCounterText1 = (TextView)rootView.findViewById(R.id.side_menu_counter_text1);

        dateButton = (ImageButton)rootView.findViewById(R.id.dating_date_button);
        dateButton.setOnClickListener(this);
        noButton = (ImageButton)rootView.findViewById(R.id.dating_no_button);
        noButton.setOnClickListener(this);

        // selectMode(0) runs refreshLayout before the list adapters below exist. That works only
        // because mode 0 is PROPOSE, which never touches an adapter.
        selectMode(0);
        selectGender(0);

        // Each adapter shows one of DataManager's lists. onDatingListChanged notifies all three.
        entryAdapter = new UserListAdapter(getActivity(), R.layout.userlist_entry, DataManager.getInstance().matchedDates, false, false, null);
        entryAdapter.deleteMode = true;
        invitationAdapter = new UserListAdapter(getActivity(), R.layout.userlist_entry, DataManager.getInstance().invitingDates, false, false, null);
        invitationAdapter.cardReadMode = true;
        requestAdapter = new UserListAdapter(getActivity(), R.layout.userlist_entry, DataManager.getInstance().invitedDates, false, false, null);

        // Default state; onResume switches back to NONE while no kind of dates is stored.
        mode = DatingMode.PROPOSE;

        return rootView;
    }

    /**
     * Indexed like the arguments of selectMode and selectGender.
     */
    private final Button[] selectButtons = new Button[4];
    private final Button[] genderButtons = new Button[3];
    private Button greetingButton;

    @Override
    public void onClick(View v) {
        if (v == genderButtons[0]) {
            selectGender(0);
        } else if (v == genderButtons[1]) {
            selectGender(1);
        } else if (v == genderButtons[2]) {
            selectGender(2);
        } else if (v == greetingButton) {
            // datingKind must be set before resetCurrentUser, which requests candidates for it.
            // The colour mode is one-based: kind 0 gives mode 1.
            datingKind = selectedGender;
            DataManager.getInstance().setSenderColorMode(datingKind + 1);
            resetCurrentUser();

            headerText.setText(getString(R.string.dating_header, selectorTexts[datingKind]));
            greetingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            mode = DatingMode.PROPOSE;
        } else if (v == selectButtons[0]) {
            selectMode(0);
        } else if (v == selectButtons[1]) {
            selectMode(1);
        } else if (v == selectButtons[2]) {
            selectMode(2);
        } else if (v == selectButtons[3]) {
            selectMode(3);
        } else if (v == dateButton) {
            // Answer 1 accepts the candidate, 0 declines.
            answerCandidate(1);
        } else if (v == noButton) {
            answerCandidate(0);
        } else if (v == menuButton0 || v == menuButton1) {
            drawerActivity.openDrawer();
        }
    }

    /**
     * Resets both buttons to unpressed, then presses the chosen one. Any argument other than 0 or
     * 1 leaves mode as it was but still refreshes the layout.
     */
    private void selectMode(int modeToSelect) {
        
            selectButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
            selectButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttonright);
        
switch (modeToSelect) {
            case 0:
                selectButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
                mode = DatingMode.PROPOSE;
                break;
            case 1:
                selectButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
                mode = DatingMode.LIST_ENTRIES;
                break;
        }
        refreshLayout();
    }

    
    /**
     * Only records the choice and its highlight. datingKind changes only when the greeting button
     * confirms it.
     */
    private void selectGender(int newSelectedGender) {
        genderButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
        genderButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
        genderButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright);
        switch (newSelectedGender) {
            case 0:
                genderButtons[0].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
                break;
            case 1:
                genderButtons[1].setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
                break;
            case 2:
                genderButtons[2].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
                break;
        }
        selectedGender = newSelectedGender;
    }

    

    /**
     * Registers this fragment as the chat state manager's poll listener so list changes reach
     * onDatingListChanged.
     */
    @Override
    public void onStart() {
        ((MainApplication)getActivity().getApplication()).trackScreen("DatingActivity");

        DataManager.getInstance().chatStateManager.pollListener = this;

        super.onStart();
    }
    
    /**
     * currentUser itself is kept, so onResume can show the same candidate again and reload its
     * photos.
     */
    @Override
    public void onStop() {
        if (currentUser != null){
            currentUser.imageCache.clear();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        DataManager.getInstance().setCurrentActivity((Activity)getActivity(), "DatingActivity");

        
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        } else {
            if (DataManager.getInstance().hasOpenInvites()) {
                DataManager.getInstance().showPaymentActivity((Context)getActivity());
            }
        }

        // bits 4-5 of the settings hold the chosen kind of dates, 0 meaning none chosen yet
        int newKindOfDates = (DataManager.getInstance().ownSettingFlags & 0x30) >> 4;
        // Shifts the stored field to zero-based. Stored 1..3 become kinds 0..2, and stored 0
        // becomes -1 (none chosen). Example: flags 0x20 give 0x20 >> 4 = 2, so kind 1.
        newKindOfDates--;

        new StringBuilder("onResume: newKindOfDates: ").append(newKindOfDates).append(", kindOfDates: ").append(datingKind).append(", possible dates: ").append(DataManager.getInstance().possibleDates.size());

        // With no kind chosen, refreshLayout shows the greeting.
        if (newKindOfDates < 0) {
            mode = DatingMode.NONE;
        } else {
            greetingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            // The kind changed since the page last ran. The candidate list is rebuilt from
            // invitingDates and the current candidate dropped, so the next one is taken fresh from
            // the new list's head.
            if (datingKind != newKindOfDates) {
                DataManager.getInstance().possibleDates.clear();
                for (User candidate : DataManager.getInstance().invitingDates) {
                    DataManager.getInstance().possibleDates.add(candidate);
                }
                onDatingListChanged();
                if (currentUser != null){
                    currentUser.imageCache.clear();
                }
                currentUser = null;
            }

            datingKind = newKindOfDates;

            headerText.setText(getString(R.string.dating_header, selectorTexts[datingKind]));

            // An empty list resets the candidate, which also sends a new candidate request.
            if (DataManager.getInstance().possibleDates.size() == 0) {
                invitingImage.setVisibility(View.GONE);
                resetCurrentUser();
            } else {
                // A candidate still set is only redisplayed; otherwise the head of the list is
                // shown.
                if (currentUser == null) {
                    showCurrentCandidate();
                } else {
                    noCandidatesText.setVisibility(View.GONE);
                    usernameText.setText(currentUser.name);
                    usernameText.setTextColor(currentUser.getNameColor());
                    onlineStatusImage.setImageResource(currentUser.hasUnread() ? R.drawable.icon_online : R.drawable.icon_offline);
                    onlineStatusImage.setVisibility(View.VISIBLE);
                    
                    new StringBuilder("isInvitingView: user(").append(currentUser.name).append(") is ").append(DataManager.getInstance().invitingDates.contains(currentUser));
                    // The marker is shown only while the candidate is also in invitingDates.
                    invitingImage.setVisibility(DataManager.getInstance().invitingDates.contains(currentUser) ? View.VISIBLE : View.GONE);
                    loadPhotos();
                }
            }
        }

        refreshLayout();

        pendingRefresh = false;
        pendingUpdate = false;
        onSidebarSelected();

        FrameLayout layout = (FrameLayout)rootView.findViewById(R.id.dating_frameLayout);
        layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));
        if (drawerActivity != null) {
            drawerActivity.closeDrawer();
            drawerActivity.drawerAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    /**
     * Clears the shown candidate and asks the server for candidates of datingKind. This runs
     * whenever the card becomes empty, so each empty state sends one request.
     */
    private static void resetCurrentUser() {
        if (currentUser != null) {
            currentUser.imageCache.clear();
        }
        currentUser = null;

        ConnectionService.getConnection().heartbeat.requestPossibleDates(datingKind);
    }

    /**
     * Only invisible users send an answer. Regular users drop the candidate and move on, but get
     * the advantages page instead of an answer. Anyone else stays on the same candidate.
     */
    private void answerCandidate(int answer) {
        if (DataManager.getInstance().possibleDates.size() > 0) {
            if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser()) {
                // currentUser was taken from index 0, so this removes it.
                DataManager.getInstance().possibleDates.remove(0);
            }
        }

        if (DataManager.getInstance().isInvisible()) {
            if (currentUser != null) {
                // A candidate found in invitingDates is answered as an invitation and removed from
                // both lists. Any other candidate gets a plain date answer.
                if (DataManager.getInstance().invitingDates.contains(currentUser)) {
                    DataManager.getInstance().possibleDates.remove(currentUser);
                    if (answer == 1) {
                        acceptDate();
                    } else {
                        rejectDate();
                    }
                } else {
                    ConnectionService.getConnection().heartbeat.setPossibleDateStatus(currentUser.name, answer);
                }
            }
        } else {
            DataManager.getInstance().openAdvantages(R.string.Advantage_Dating, getActivity());
        }

        if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser()) {
            showCurrentCandidate();
        }
    }

    /**
     * Called when the candidate or user lists change. The size check before showCurrentCandidate
     * avoids an extra candidate request on an empty list.
     */
    @Override
    public final void onDatingListChanged() {
        entryAdapter.notifyDataSetChanged();
        invitationAdapter.notifyDataSetChanged();
        requestAdapter.notifyDataSetChanged();

        new StringBuilder("datingListChanged: size: ").append(DataManager.getInstance().possibleDates.size());
        
        if (currentUser == null) {
            if (DataManager.getInstance().possibleDates.size() > 0) {
                showCurrentCandidate();
            }
        }

        new StringBuilder("datingListChanged2: size: ").append(DataManager.getInstance().possibleDates.size());

        noCandidatesText.setVisibility(DataManager.getInstance().possibleDates.size() == 0 ? View.VISIBLE : View.GONE);
        userLayout.setVisibility(DataManager.getInstance().possibleDates.size() == 0 ? View.GONE : View.VISIBLE);

        imageCountText.setVisibility(DataManager.getInstance().possibleDates.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Always shows the head of possibleDates. An empty list clears all ten photo views, so no earlier
     * photos remain, and requests new candidates.
     */
    private void showCurrentCandidate() {
        proposeButtonsLayout.setVisibility(DataManager.getInstance().possibleDates.size() > 0 ? View.VISIBLE : View.GONE);

        if (currentUser != null) {
            currentUser.imageCache.clear();
        }

        if (DataManager.getInstance().possibleDates.size() > 0) {
            noCandidatesText.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            imageCountText.setVisibility(View.VISIBLE);
            currentUser = DataManager.getInstance().possibleDates.get(0);

            usernameText.setText(currentUser.name);
            usernameText.setTextColor(currentUser.getNameColor());
            onlineStatusImage.setImageResource((currentUser.hasUnread()) ? R.drawable.icon_online : R.drawable.icon_offline);
            onlineStatusImage.setVisibility(View.VISIBLE);

            int count = loadPhotos();
            
            // One dot per photo id; for example, three ids give "...".
            String dots = "";
            for (int i = 0; i < count; i++){
                dots += ".";
            }
            
            imageCountText.setText(dots);

            new StringBuilder("isInvitingView: user(").append(currentUser.name).append(") is ").append(DataManager.getInstance().invitingDates.contains(currentUser));
            invitingImage.setVisibility(DataManager.getInstance().invitingDates.contains(currentUser) ? View.VISIBLE : View.GONE);

        } else {
            usernameText.setText("");
            onlineStatusImage.setVisibility(View.GONE);

            for (int i = 0; i < 10; i++) {
                photoViews.get(i).setImageBitmap(null);
            }
            gallery.setSelection(0);
            photoAdapter.notifyDataSetChanged();
            invitingImage.setVisibility(View.GONE);

            resetCurrentUser();
        }
    }

    private void refreshLayout() {
        if (mode == DatingMode.NONE) {
            greetingLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            greetingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            if (mode == DatingMode.PROPOSE) {
                proposeLayout.setVisibility(View.VISIBLE);
                mainListView.setVisibility(View.GONE);
                proposeButtonsLayout.setVisibility(DataManager.getInstance().possibleDates.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                proposeLayout.setVisibility(View.GONE);
                mainListView.setVisibility(View.VISIBLE);

                if (mode == DatingMode.LIST_ENTRIES) {
                    mainListView.setAdapter(entryAdapter);
                } else if (mode == DatingMode.LIST_INVITATIONS) {
                    mainListView.setAdapter(invitationAdapter);
                } else if (mode == DatingMode.LIST_REQUESTS) {
                    mainListView.setAdapter(requestAdapter);
                }
            }
        }
    }
    
    /**
     * Requires currentUser to be non-null. It fills views in order from the image cache, or starts
     * a loader for uncached photos. It returns the number of photo ids, and 0 when friendIds is
     * null.
     */
    private int loadPhotos(){
        ArrayList<Integer> photos = currentUser.friendIds;
        int i = 0;
        if (photos != null) {
            for (int index : photos) {
                
                ImageView view = photoViews.get(i++);
                
                Bitmap image = currentUser.imageCache.get(index);
                if (image != null){
                    view.setImageBitmap(image);
                }else{
                    
           // The random value gives repeated requests for the same photo different URLs.
           String imageURL = ("http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" +
                                DataManager.urlEncode(currentUser.name) + "&big=1&num=" + index + "&random=" + Math.abs(DataManager.getInstance().random.nextInt()));
                    new ImageLoader(currentUser, index, view, getActivity()).load(imageURL);
                }
            }

            gallery.setSelection(0);
            photoAdapter.notifyDataSetChanged();
        }
        return i;
    }

    @Override
    public final void onSidebarSelected() {
        DataManager.getInstance().updateBadge(menuCounter0, menuCounterText0);
        DataManager.getInstance().updateBadge(menuCounter1, menuCounterText1);
    }

    private final ArrayList<ImageView> photoViews = new ArrayList<ImageView>(10);

    /**
     * The count follows currentUser's photo ids. getView ignores convertView and returns the fixed
     * view for that position.
     */
    public final class PhotoAdapter extends BaseAdapter {
        private final Context context;

        public PhotoAdapter(Context c) {
            context = c;
        }

        @Override
        public final int getCount() {
            return currentUser != null && currentUser.friendIds != null ? currentUser.friendIds.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            return photoViews.get(position);
        }
    }

    /**
     * currentUser must be non-null. It is removed from invitingDates before the answer is sent;
     * rejectDate does the same.
     */
    private void acceptDate() {
        DataManager.getInstance().invitingDates.remove(currentUser);
        ConnectionService.getConnection().heartbeat.answerDateRequest(currentUser.name, true);
    }

    private void rejectDate() {
        DataManager.getInstance().invitingDates.remove(currentUser);
        ConnectionService.getConnection().heartbeat.answerDateRequest(currentUser.name, false);
    }
}
