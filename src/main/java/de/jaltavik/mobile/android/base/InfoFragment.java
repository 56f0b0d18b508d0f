/*
 * Shows an info screen inside the side-drawer activity, with a report-problem button, a side-menu
 * button with an unread badge, and a country flag. onAttach keeps the host when it is a
 * MainDrawerActivity. onCreateView inflates the layout and caches the views. onResume later uses
 * those views to refresh session state, the background, the badge and the flag, so onCreateView
 * has to run first. Clicks on the two buttons come back through onClick, which either starts
 * ReportProblemActivity or opens the drawer.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class InfoFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage {
    private static final String TAG = InfoFragment.class.getName();

    /**
     * Set only in onAttach, and only when the host is a MainDrawerActivity; it stays null
     * otherwise, so every use below is null-guarded.
     */
    private MainDrawerActivity drawerActivity;

    private Button reportProblemButton;

    private RelativeLayout sideMenuButton;
    private RelativeLayout menuCounter;
    private TextView menuCounterText;

    private RelativeLayout countryLayout;
    private ImageView countryImage;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (activity instanceof MainDrawerActivity) {
                drawerActivity = (MainDrawerActivity)activity;
                drawerActivity.closeDrawer();
            }
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the cached views, since onCreateView registers this listener
        // on only these two views.
        if (v == reportProblemButton) {
            startActivity(new Intent(getActivity(), ReportProblemActivity.class));
        } else if (v == sideMenuButton && drawerActivity != null) {
            drawerActivity.openDrawer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.info, container, false);

        reportProblemButton = (Button)rootView.findViewById(R.id.info_reportProblemButton);
        reportProblemButton.setOnClickListener(this);

        sideMenuButton = (RelativeLayout)rootView.findViewById(R.id.side_menu_button);
        sideMenuButton.setOnClickListener(this);
        menuCounter = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter);
        menuCounterText = (TextView)rootView.findViewById(R.id.side_menu_counter_text);

        countryLayout = (RelativeLayout)rootView.findViewById(R.id.info_country_layout);
        countryImage = (ImageView)rootView.findViewById(R.id.info_country_image);

        return rootView;
    }

    @Override
    public void onResume() {
        // Registers the current activity before the logout or payment calls below.
        DataManager.getInstance().setCurrentActivity(getActivity());
        
        // A disconnected connection logs out and skips the invite check; only a live session can
        // bring up the payment screen for open invites.
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        } else {
            if (DataManager.getInstance().hasOpenInvites()) {
                DataManager.getInstance().showPaymentActivity((Context)getActivity());
            }
        }

        LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.main_Layout);
        layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));
        // Refreshes the side-menu badge through the same path the drawer uses when this page is
        // selected.
        onSidebarSelected();
        if (drawerActivity != null) {
            drawerActivity.closeDrawer();
            // Makes the drawer adapter rebuild its rows, so badge counts and the selection
            // highlight are re-read.
            drawerActivity.drawerAdapter.notifyDataSetChanged();
        }

        if (DataManager.getInstance().ownCountryCode != null) {
            // Looks up the flag drawable by name, so code "fr" resolves to drawable "country_fr";
            // getIdentifier returns 0 when no drawable has that name.
            countryImage.setImageResource(getResources().getIdentifier("country_" + DataManager.getInstance().ownCountryCode, "drawable", getActivity().getPackageName()));
        } else {
            // Without a known country code, the German flag is shown.
            countryImage.setImageResource(R.drawable.country_de);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        ((MainApplication)getActivity().getApplication()).trackScreen("InfoActivity");
        super.onStart();
    }

    @Override
    public final void onSidebarSelected() {
        // Fills the badge views cached in onCreateView, so this must not run before the view
        // exists.
        DataManager.getInstance().updateBadge(menuCounter, menuCounterText);
    }
}
