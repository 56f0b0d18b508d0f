/*
 * Shows the video dating entry screen inside a MainDrawerActivity, with a side-menu button that
 * opens the drawer, a counter badge, and an enter button that launches TwilioVideoDatingActivity.
 * onAttach keeps the host activity, onCreateView inflates the layout and routes both buttons to
 * this fragment's onClick, and onResume runs its checks, applies the backdrop and refreshes the
 * badge each time the screen comes back to the foreground.
 */
package de.jaltavik.mobile.android.base.videochat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class VideoDatingFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage {

    private static final String LOG_TAG = VideoDatingFragment.class.getName();

    private MainDrawerActivity drawerActivity;
    private View rootView;
    private RelativeLayout sideMenuButton;
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;
    private Button enterButton;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast both checks the host type and keeps the reference that onClick later uses
            // to open the drawer; a host of any other type fails here with a message naming it.
            drawerActivity = (MainDrawerActivity) activity;
            drawerActivity.closeDrawer();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.video_dating_fragment, container, false);
        sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
        sideMenuButton.setOnClickListener(this);
        sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
        sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
        enterButton = (Button) rootView.findViewById(R.id.video_dating_enter_button);
        enterButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        DataManager.getInstance().setCurrentActivity(getActivity(), "TwilioVideoDatingFragment");
        // log out if the connection is gone, otherwise handle pending invites
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        }
        else if (DataManager.getInstance().hasOpenInvites())
        {
            DataManager.getInstance().showPaymentActivity(getActivity());
        }

        // getView() returns the root built in onCreateView, so this step relies on onCreateView
        // having run, which the fragment lifecycle ensures before onResume.
        LinearLayout ml = (LinearLayout) getView().findViewById(R.id.video_dating_mainLayout);
        ml.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(
                getResources(), getActivity()));

        // Reading the badge again on each resume picks up counts that changed while another screen
        // was shown.
        onSidebarSelected();

        if (drawerActivity != null)
            drawerActivity.closeDrawer();

        super.onResume();
    }

    public void enter() {
        Context context = MainApplication.getAppContext();
        // The intent is started from the application context rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set below; Android requires that flag for activity starts from
        // a non-activity context.
        Intent intent = new Intent(context, TwilioVideoDatingActivity.class);
        // Users for whom isRegularUser() is false get the string extra with_countdown set to
        // "true"; regular users get no extra at all.
        if (!DataManager.getInstance().isRegularUser())
            intent.putExtra("with_countdown", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public final void onSidebarSelected() {
        // refresh the side menu counter badge
        DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the views kept in onCreateView; clicks from
        // any other view are ignored.
        if (v == sideMenuButton) {
            drawerActivity.openDrawer();
        }
        else if (v == enterButton) {
            enter();
        }

    }

}
