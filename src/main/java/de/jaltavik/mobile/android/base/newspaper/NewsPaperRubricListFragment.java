/*
 * Sidebar page inside MainDrawerActivity that lists the newspaper rubrics. onCreateView wires the
 * header controls and picks one of two static rubric lists: the full list when DataManager reports
 * the Eden app, the limited one otherwise, each created only on first use. onActivityCreated then
 * hands the adapter to the list view. onResume checks the connection and open invites before
 * updating the badge and background, and every resume closes the drawer and refreshes its entries.
 * The menu button opens the drawer through the activity kept from onAttach.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.List;
import java.util.Vector;

public class NewsPaperRubricListFragment extends ListFragment implements View.OnClickListener, MainDrawerActivity.SidebarPage {

	private static final String TAG = NewsPaperRubricListFragment.class.getName();
	private NewsPaperRubricAdapter rubricAdapter;
	private MainDrawerActivity drawerActivity;
	private RelativeLayout menuButton;
	private RelativeLayout counterContainer;
	private TextView counterText;
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for any other host, and the exception is rethrown with a clearer
			// message, so the page cannot attach to another activity.
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.news_paper_rubric_list, container, false);

		menuButton = (RelativeLayout) view.findViewById(R.id.side_menu_button);
		menuButton.setOnClickListener(this);
		counterContainer = (RelativeLayout) view.findViewById(R.id.side_menu_counter);
		counterText = (TextView) view.findViewById(R.id.side_menu_counter_text);
		
		List<NewsPaperRubric> data;
		
		// make data
		if (DataManager.getInstance().isEdenApp()) { 
			// Built once and kept in a static field, so the labels come from the resources at
			// first use and later views reuse the same objects. The order of the add calls is the
			// order on screen, and the ids are not sequential.
			if (NewsPaperRubric.fullRubrics == null) {
				NewsPaperRubric.fullRubrics = new Vector<NewsPaperRubric>();
				// full data 
				// Offiziell
	        	NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(11, DataManager.getInstance().getContext().getString(R.string.rubric_officially), R.drawable.newspaper_icon_offizielles));
				// EDEN_NEWS
	        	NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(1, 	DataManager.getInstance().getContext().getString(R.string.rubric_eden_news), R.drawable.newspaper_icon_edennews));
				// GAME_NEWS
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(3, 	DataManager.getInstance().getContext().getString(R.string.rubric_game_news), R.drawable.newspaper_icon_spielenews));
				// Witze
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(13, DataManager.getInstance().getContext().getString(R.string.rubric_jokes), R.drawable.newspaper_icon_witze));
				// Fussball
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(14, DataManager.getInstance().getContext().getString(R.string.rubric_socccer), R.drawable.newspaper_icon_fussball));
				// Rezepte
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(15, DataManager.getInstance().getContext().getString(R.string.rubric_recipes), R.drawable.newspaper_icon_rezepte));
				// BSC (Business Contacts)
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(2,  DataManager.getInstance().getContext().getString(R.string.rubric_business_contacts), R.drawable.newspaper_icon_dollar));
				// Börse (Job market)
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(12, DataManager.getInstance().getContext().getString(R.string.rubric_job_market), R.drawable.newspaper_icon_stellenmarkt));
				// Verkäufe
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(4, 	DataManager.getInstance().getContext().getString(R.string.rubric_sales), R.drawable.newspaper_icon_verkaeufe));
				// Verschiedenes (Miscellaneous)
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(5, 	DataManager.getInstance().getContext().getString(R.string.rubric_miscellaneous), R.drawable.newspaper_icon_fragezeichen));
				// Vorschläge (Suggestions)
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(16, DataManager.getInstance().getContext().getString(R.string.rubric_suggestions), R.drawable.newspaper_icon_idee));
				// int.
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(18, DataManager.getInstance().getContext().getString(R.string.rubric_international), R.drawable.newspaper_icon_international));
				// Sie sucht Ihn           
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(6, 	DataManager.getInstance().getContext().getString(R.string.rubric_she_looking_for_him), R.drawable.newspaper_icon_siesuchtihn));
				// Er sucht Sie
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(7, 	DataManager.getInstance().getContext().getString(R.string.rubric_he_looking_for_her), R.drawable.newspaper_icon_ersuchtsie));
				// Paar sucht Paar
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(8, 	DataManager.getInstance().getContext().getString(R.string.rubric_couple_looking_for_couple), R.drawable.newspaper_icon_paarsuchtpaar));
				// Sie sucht Sie
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(9, 	DataManager.getInstance().getContext().getString(R.string.rubric_she_looking_for_her), R.drawable.newspaper_icon_siesuchtsie));
				// Er sucht Ihn
	            NewsPaperRubric.fullRubrics.add(new NewsPaperRubric(10, DataManager.getInstance().getContext().getString(R.string.rubric_he_lookking_for_him), R.drawable.newspaper_icon_ersuchtihn));
			} 
			// The shared static vector itself is passed to the adapter.
			data = NewsPaperRubric.fullRubrics;
		} else {
			// limited data
			if (NewsPaperRubric.limitedRubrics == null) {
				NewsPaperRubric.limitedRubrics = new Vector<NewsPaperRubric>();
				// Only ids 17 and 18 exist when isEdenApp() is false, and 18 also appears in the
				// full list.
				NewsPaperRubric.limitedRubrics.add(new NewsPaperRubric(17, DataManager.getInstance().getContext().getString(R.string.rubric_officially), R.drawable.newspaper_icon_offizielles));
				NewsPaperRubric.limitedRubrics.add(new NewsPaperRubric(18, DataManager.getInstance().getContext().getString(R.string.rubric_international), R.drawable.newspaper_icon_international));
			} 
			data = NewsPaperRubric.limitedRubrics;
		} 
		// The adapter is created here but attached in onActivityCreated, after the list view
		// exists.
		rubricAdapter = new NewsPaperRubricAdapter(getActivity(), R.layout.newspaper_rubric, data);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// Lets focusable content inside rows receive focus, since the adapter marks each row
		// focusable and clickable.
		getListView().setItemsCanFocus(true);

		setListAdapter(rubricAdapter);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Registered under a fixed page name before the connection checks.
		DataManager.getInstance().setCurrentActivity(getActivity(), "NewsPaperRubricListFragment");

		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else
		{
			if (DataManager.getInstance().hasOpenInvites())
			{
				DataManager.getInstance().showPaymentActivity(getActivity());
			}
			else
			{
				// Badge and background are refreshed only when connected and without open invites.
				onSidebarSelected();
				final LinearLayout layout = (LinearLayout) getView().findViewById(R.id.linearLayout1);
				final Drawable btg = DataManager.getInstance().getBackdropDrawable(getResources(), getActivity());
				layout.setBackgroundDrawable(btg);
			}
		}

		// The drawer is closed and redrawn on every resume, even after logout or after the payment
		// screen was started.
		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
			drawerActivity.drawerAdapter.notifyDataSetChanged();
		}
		
		super.onResume();
	}

	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication()).trackScreen("NewsPaperRubricListFragment");
		super.onStart();
	}

	@Override
	public final void onSidebarSelected() {
		// Counter views come from onCreateView, so this must only run after the view exists.
		DataManager.getInstance().updateBadge(counterContainer, counterText);
	}
	
	@Override
	public void onClick(View v) {
		// Only the menu button is registered with this listener.
		if (v == menuButton){
			drawerActivity.openDrawer();
		}
	}
}
