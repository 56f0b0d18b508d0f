/*
 * Lets the user edit the fields of their own card. Each row in the layout either opens a number
 * dialog or starts a separate editing activity. On every resume the fragment looks up the own card
 * through the DataManager singleton, shows a loading dialog and registers itself as that card's
 * listener. Both onUserUpdated and onUserRemoved close that dialog, and onUserRemoved also
 * rewrites every value row from the card. The number dialogs write straight into the card, save it
 * through DataManager and then call onUserRemoved themselves to refresh the rows. onDestroy closes
 * any open dialog and removes the listener again. The fragment only works when attached to a
 * MainDrawerActivity.
 */
package de.jaltavik.mobile.android.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Permissions;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.modifycard.EnterCardActivity;
import de.jaltavik.mobile.android.base.modifycard.EnterLocationActivity;
import de.jaltavik.mobile.android.base.modifycard.ManageImagesActivity;
import de.jaltavik.mobile.android.base.modifycard.SelectMultiValuesInListActivity;
import de.jaltavik.mobile.android.base.modifycard.SelectSingleValueInListActivity;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

/**
 * Serves as the click listener for every row, as a sidebar page whose badge is refreshed on
 * resume, and as a listener on the loaded card.
 */
public class ModifyCardFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage, User.UserListener {

    private static final String CLASS_NAME = ModifyCardFragment.class.getName();

    // SideMenu
    private RelativeLayout sideMenuButton;
    /**
     * Badge views for the side menu button, filled by DataManager.updateBadge in
     * onSidebarSelected.
     */
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;
	
	private View rootView;
	/**
	 * The own card, looked up by ownUsername in onResume. It stays null when that lookup fails,
	 * and the save handlers then retry the lookup before writing.
	 */
	User currentCard;

    /**
     * Labels read from string-array resources in onCreateView. The card stores indices into these
     * arrays, and onUserRemoved turns an index into a label only when it falls inside the array.
     */
    private String[] ageOptions;
	private String[] genderOptions;
	private String[] familyOptions;
	private String[] eyeColorOptions;
	private String[] hairColorOptions;
    private String[] searchOptions;
	private String[] searchForOptions;
	/**
	 * Loading dialog shown in onResume once a card is found. It is null whenever no dialog is
	 * showing, and every dismiss path sets it back to null even when dismiss throws.
	 */
	private ProgressDialog progressDialog;
	
	private RelativeLayout imagesLayout;
	private RelativeLayout locationLayout;
	private RelativeLayout ageLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout familyStatusLayout;
	private RelativeLayout heightLayout;
	private RelativeLayout weightLayout;
	private RelativeLayout eyeColorLayout;
	private RelativeLayout hairColorLayout;
	private RelativeLayout aboutMeLayout;
    private RelativeLayout searchLayout;
	private RelativeLayout searchForLayout;
	private RelativeLayout hobbiesLayout;
	private ImageButton vkButton;
    /**
     * Set in onAttach and used to open, close and refresh the drawer.
     */
    private MainDrawerActivity drawerActivity;
	
	public ModifyCardFragment() {
	}

    @Override
    public void onAttach(Activity activity) {
        // The host activity is cast to MainDrawerActivity and its drawer is closed as soon as the
        // fragment attaches.
        super.onAttach(activity);
        try {
            drawerActivity = (MainDrawerActivity) activity;
            drawerActivity.closeDrawer();
        } catch (ClassCastException e) {
            // Rethrows with the activity's text in the message; onClick and onResume depend on
            // drawerActivity being set.
            throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity");
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.modify_card, container, false);
		
		// The option arrays are loaded again each time the view is created, before any value row
		// can be filled.
		ageOptions = getResources().getStringArray(R.array.ageList_selector);
        genderOptions = getResources().getStringArray(R.array.genderList_selector);
		familyOptions = getResources().getStringArray(R.array.familyList_selector);
		eyeColorOptions = getResources().getStringArray(R.array.eyeList_selector);
		hairColorOptions = getResources().getStringArray(R.array.hairList_selector);
		searchOptions = getResources().getStringArray(R.array.searchList_selector);
		searchForOptions = getResources().getStringArray(R.array.searchForList_selector);

        // Each row is kept in a field so that onClick can tell the clicked view apart by
        // reference.
        sideMenuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
        sideMenuButton.setOnClickListener(this);
        sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
        sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		
		imagesLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_imagesLayout);
		imagesLayout.setOnClickListener(this);
		locationLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_locationLayout);
		locationLayout.setOnClickListener(this);
		ageLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_ageLayout);
		ageLayout.setOnClickListener(this);
		genderLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_genderLayout);
		genderLayout.setOnClickListener(this);
		familyStatusLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_familystatusLayout);
		familyStatusLayout.setOnClickListener(this);
		heightLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_heightLayout);
		heightLayout.setOnClickListener(this);
		weightLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_weightLayout);
		weightLayout.setOnClickListener(this);
		eyeColorLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_eyecolorLayout);
		eyeColorLayout.setOnClickListener(this);
		hairColorLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_haircolorLayout);
		hairColorLayout.setOnClickListener(this);
		aboutMeLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_aboutmeLayout);
		aboutMeLayout.setOnClickListener(this);
        searchLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_searchLayout);
        searchLayout.setOnClickListener(this);
		searchForLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_searchforLayout);
		searchForLayout.setOnClickListener(this);
		hobbiesLayout = (RelativeLayout)rootView.findViewById(R.id.modify_card_hobbiesLayout);
		hobbiesLayout.setOnClickListener(this);
		vkButton = (ImageButton)rootView.findViewById(R.id.modify_card_vkbutton);
		vkButton.setOnClickListener(this);
		
		// The eight rows from family status to hobbies are shown only when the app_typ string
		// equals eden, ignoring case; otherwise they are GONE. On other builds that leaves images,
		// location, age, gender and about me. These lines look up the same views that the fields
		// above already hold.
		boolean isEden = getString(R.string.app_typ).equalsIgnoreCase("eden");
		((RelativeLayout)rootView.findViewById(R.id.modify_card_familystatusLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout)rootView.findViewById(R.id.modify_card_heightLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout)rootView.findViewById(R.id.modify_card_weightLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout)rootView.findViewById(R.id.modify_card_eyecolorLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout)rootView.findViewById(R.id.modify_card_haircolorLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
				
		((RelativeLayout)rootView.findViewById(R.id.modify_card_searchLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout)rootView.findViewById(R.id.modify_card_searchforLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		((RelativeLayout)rootView.findViewById(R.id.modify_card_hobbiesLayout)).setVisibility(isEden ? View.VISIBLE : View.GONE);
		        
        return rootView;
    }
	
    @Override
    public void onClick(View v) {
		// Compares the clicked view by reference against each stored row; a view that matches none
		// of them does nothing.
		if (v == vkButton) {
			Intent myIntent = new Intent(getActivity(), ReadCardActivity.class);
			myIntent.putExtra("username", DataManager.getInstance().ownUsername);
			myIntent.putExtra("disable_write_button", "disable_write_button");
			// Puts the own card into DataManager.selectedUser before the start, next to the own
			// username and the disable_write_button extra.
			DataManager.getInstance().selectedUser = DataManager.getInstance().getCurrentUser();
			startActivity(myIntent);
		} else if (v == imagesLayout) {
			Intent myIntent = new Intent(getActivity(), ManageImagesActivity.class );
            startActivity(myIntent);
		} else if (v == locationLayout) {
            // Opens the location editor only when location permission is already held; otherwise
            // it asks for coarse location first.
            if (Permissions.hasLocationPermission((Context) getActivity())){
                openLocationEditor();
            } else {
                // The request code 9104 is matched in onRequestPermissionsResult, which opens the
                // editor after a grant.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 9104);
            }
        } else if (v == ageLayout) {
			// The age, height and weight rows share this dialog layout and differ only in header,
			// digit limit, accepted range and target field.
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.modify_card_enter_text_dialog, null);
			alertDialogBuilder.setCancelable(true);
			// The dialog is created before its view exists; setView further down attaches the
			// inflated layout with zero padding.
			final AlertDialog alertDialog = alertDialogBuilder.create();
			TextView textHeader = (TextView)dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_header);
			textHeader.setText(R.string.age);
			final EditText text = (EditText)dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_edittext);
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			text.setMaxLines(1);
			InputFilter[] filterArray = new InputFilter[1];
			// Two digits cap the entry at 99, which is the top of the accepted range.
			filterArray[0] = new InputFilter.LengthFilter(2);
			text.setFilters(filterArray);
			
			Button savebutton = (Button) dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_savebutton);
			savebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int age = 0;
					try {
						// Empty or non-numeric text throws here, so a parse failure shows the
						// range message.
						age = Integer.parseInt(text.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(getActivity(),
                                getString(R.string.error_value_between, "16", "99"),
                                Toast.LENGTH_SHORT).show();
						// After a parse failure age is 0, which also fails the range check below,
						// so the range message is shown a second time there.
						age = 0;
					}
					// For example, 15 is rejected with a toast and the dialog stays open, while 30
					// is saved.
					if (age >= 16 && age <= 99) {
						if (currentCard == null) {
							// A failed lookup in onResume is retried here, so a save can still
							// work if the card became available later.
							currentCard = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
						}
						if (currentCard != null) {
							// The age is stored in the card's previousRanking field; onUserRemoved
							// shows any value above 15 as a plain number.
							currentCard.previousRanking = age;
							DataManager.getInstance().saveVisitingCard(currentCard);
							// Called directly to rewrite every value row from the edited card and
							// to close any loading dialog.
							onUserRemoved(currentCard);
						}
						// The dialog closes after any in-range value, even when no card was found
						// and nothing was saved.
						alertDialog.cancel();
					} else {
						Toast.makeText(getActivity(),
                                getString(R.string.error_value_between, "16", "99"),
                                Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Cancel only closes the dialog; the card is left unchanged.
			Button cancelbutton = (Button) dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_cancelbutton);
			cancelbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			// Zero padding lets the custom layout fill the dialog.
			alertDialog.setView(dialogLayout, 0, 0, 0, 0);
			alertDialog.show();
		} else if (v == genderLayout) { 
			Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
            // The list to pick from is passed through the shared DataManager.sortMode field, not
            // the intent, so it is set before startActivity.
            DataManager.getInstance().sortMode = R.array.genderList_selector;
			startActivity(intent);
		} else if (v == familyStatusLayout) {
			Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
            DataManager.getInstance().sortMode = R.array.familyList_selector;
			startActivity(intent);
		} else if (v == heightLayout) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.modify_card_enter_text_dialog, null);
			alertDialogBuilder.setCancelable(true);
			final AlertDialog alertDialog = alertDialogBuilder.create();
			TextView textHeader = (TextView)dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_header);
			textHeader.setText(R.string.height);
			final EditText text = (EditText)dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_edittext);
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			text.setMaxLines(1);
			InputFilter[] filterArray = new InputFilter[1];
			// Three digits allow up to 999, and the range check below narrows that to 100 through
			// 210.
			filterArray[0] = new InputFilter.LengthFilter(3);
			text.setFilters(filterArray);
			
			Button savebutton = (Button) dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_savebutton);
			savebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int size = 0;
					try {
						size = Integer.parseInt(text.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(getActivity(),
                                getString(R.string.error_value_between, "100", "210"),
                                Toast.LENGTH_SHORT).show();
						size = 0;
					}
					if (size >= 100 && size <= 210) {
						if (currentCard == null) {
							currentCard = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
						}
						if (currentCard != null) {
							// The height is stored in the card's depth field.
							currentCard.depth = size;
							DataManager.getInstance().saveVisitingCard(currentCard);
							onUserRemoved(currentCard);
						}
						alertDialog.cancel();
					} else {
						Toast.makeText(getActivity(),
                                getString(R.string.error_value_between, "100", "210"),
                                Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button cancelbutton = (Button) dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_cancelbutton);
			cancelbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			alertDialog.setView(dialogLayout, 0, 0, 0, 0);
			alertDialog.show();
		} else if (v == weightLayout) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.modify_card_enter_text_dialog, null);
			alertDialogBuilder.setCancelable(true);
			final AlertDialog alertDialog = alertDialogBuilder.create();
			TextView textHeader = (TextView)dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_header);
			textHeader.setText(R.string.weight);
			final EditText text = (EditText)dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_edittext);
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			text.setMaxLines(1);
			InputFilter[] filterArray = new InputFilter[1];
			// Three digits allow up to 999, and the range check below narrows that to 35 through
			// 150.
			filterArray[0] = new InputFilter.LengthFilter(3);
			text.setFilters(filterArray);
			
			Button savebutton = (Button) dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_savebutton);
			savebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int weight = 0;
					try {
						weight = Integer.parseInt(text.getText().toString().trim());
					} catch (Exception e) {
						Toast.makeText(getActivity(),
                                getString(R.string.error_value_between, "35", "150"),
                                Toast.LENGTH_SHORT).show();
						weight = 0;
					}
					if (weight >= 35 && weight <= 150) {
						if (currentCard == null) {
							currentCard = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
						}
						if (currentCard != null) {
							// The weight is stored in the card's offset field.
							currentCard.offset = weight;
							DataManager.getInstance().saveVisitingCard(currentCard);
							onUserRemoved(currentCard);
						}
						alertDialog.cancel();
					} else {
						Toast.makeText(getActivity(),
                                getString(R.string.error_value_between, "35", "150"),
                                Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button cancelbutton = (Button) dialogLayout.findViewById(R.id.modify_card_enter_text_dialog_cancelbutton);
			cancelbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			alertDialog.setView(dialogLayout, 0, 0, 0, 0);
			alertDialog.show();
		} else if (v == eyeColorLayout) {
			Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
            DataManager.getInstance().sortMode = R.array.eyeList_selector;
			startActivity(intent);
		} else if (v == hairColorLayout) {
			Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
            DataManager.getInstance().sortMode = R.array.hairList_selector;
			startActivity(intent);
		} else if (v == aboutMeLayout) {
			// The about me editor starts without setting sortMode.
			Intent intent = new Intent(getActivity(), EnterCardActivity.class);
			startActivity(intent);
		} else if (v == searchLayout) {
			Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
            DataManager.getInstance().sortMode = R.array.searchList_selector;
			startActivity(intent);
		} else if (v == searchForLayout) {
			Intent intent = new Intent(getActivity(), SelectSingleValueInListActivity.class);
            DataManager.getInstance().sortMode = R.array.searchForList_selector;
			startActivity(intent);
		} else if (v == hobbiesLayout) {
			Intent intent = new Intent(getActivity(), SelectMultiValuesInListActivity.class);
            // Hobbies use the multi-select list activity, in line with their bit-mask storage in
            // endY.
            DataManager.getInstance().sortMode = R.array.hobbyList_selector;
			startActivity(intent);
        } else if (v == sideMenuButton) {
            // The drawer is opened through the activity captured in onAttach.
            drawerActivity.openDrawer();
        }
    }

    /**
     * Called both from a click when permission is already held and from the permission result
     * after a grant.
     */
    private void openLocationEditor() {
        Intent intent = new Intent(getActivity(), EnterLocationActivity.class);
        startActivity(intent);
    }
	
	@Override
	public final void onUserUpdated(User user) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				progressDialog = null;
			}
		}
	}
	
	@Override
	public final void onUserRemoved(User user) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				progressDialog = null;
			}
		}
		
		// Each row's value view is looked up on every call, and a missing view is skipped.
		TextView valueTextView = (TextView)rootView.findViewById(R.id.modify_card_imagesValue);
		if (valueTextView != null) {
			// With three image ids this shows 3 followed by the plural images string, with one id
			// it uses the singular, and with none or a null list it shows nothing.
			int size = user.friendIds != null ? user.friendIds.size() : 0;
			valueTextView.setText(size > 0 ? (""+size+" "+DataManager.getInstance().getContext().getString(size > 1 ? R.string.images : R.string.image)) : "");
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_locationValue);
		if (valueTextView != null) {
			// The location row shows the card's status text.
			valueTextView.setText(user.getStatusText());
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_ageValue);
		if (valueTextView != null) {
			// For example, 30 shows as 30, 2 shows the third age label, and a negative number or
			// an index past the array end shows nothing.
			if (user.previousRanking > 15) {
				valueTextView.setText(""+user.previousRanking);
			} else if (user.previousRanking >= 0 && user.previousRanking < ageOptions.length) {
                valueTextView.setText(ageOptions[user.previousRanking]);
			} else {
				valueTextView.setText("");
			}
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_genderValue);
		if (valueTextView != null) {
            // The gender, family, eye, hair, search and search-for rows all use this pattern: a
            // stored index picks a label, and an out-of-range index shows nothing.
            if (user.ranking >= 0 && user.ranking < genderOptions.length) {
                valueTextView.setText(genderOptions[user.ranking]);
			} else {
				valueTextView.setText("");
			}
		}
        valueTextView = (TextView)rootView.findViewById(R.id.modify_card_familystatusValue);
		if (valueTextView != null) {
            if (user.weight >= 0 && user.weight < familyOptions.length) {
                valueTextView.setText(familyOptions[user.weight]);
			} else {
				valueTextView.setText("");
			}
		}
        valueTextView = (TextView)rootView.findViewById(R.id.modify_card_heightValue);
		if (valueTextView != null) {
			// A height or weight of zero or below counts as unset and shows nothing.
			if (user.depth > 0) {
				valueTextView.setText(""+user.depth);
			} else {
				valueTextView.setText("");
			}
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_weightValue);
		if (valueTextView != null) {
			if (user.offset > 0) {
				valueTextView.setText(""+user.offset);
			} else {
				valueTextView.setText("");
			}
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_eyecolorValue);
		if (valueTextView != null) {
            if (user.friendCount >= 0 && user.friendCount < eyeColorOptions.length) {
                valueTextView.setText(eyeColorOptions[user.friendCount]);
			} else {
				valueTextView.setText("");
			}
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_haircolorValue);
		if (valueTextView != null) {
            if (user.startX >= 0 && user.startX < hairColorOptions.length) {
                valueTextView.setText(hairColorOptions[user.startX]);
			} else {
				valueTextView.setText("");
			}
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_aboutmeValue);
		if (valueTextView != null) {
            // An empty about-me status shows nothing.
            if (user.getStatus().length() > 0) {
                valueTextView.setText(user.getStatus());
			} else {
				valueTextView.setText("");
			}
		}
        valueTextView = (TextView)rootView.findViewById(R.id.modify_card_searchValue);
        if (valueTextView != null) {
            if (user.startY >= 0 && user.startY < searchOptions.length) {
                valueTextView.setText(searchOptions[user.startY]);
            } else {
                valueTextView.setText("");
            }
        }
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_searchforValue);
		if (valueTextView != null) {
            if (user.endX >= 0 && user.endX < searchForOptions.length) {
                valueTextView.setText(searchForOptions[user.endX]);
			} else {
				valueTextView.setText("");
			}
		}
		valueTextView = (TextView)rootView.findViewById(R.id.modify_card_hobbiesValue);
		if (valueTextView != null) {
			// hobbies are stored as a bit mask
			int nHobbies = 0;
			// Only bits 0 through 29 are counted; for example, endY 5 sets bits 0 and 2 and shows
			// 2 followed by the hobbies string.
			for (int i = 0; i < 30; i++) {
				if ((user.endY & (1<<i)) > 0) {
					nHobbies++;
				}
			}
			valueTextView.setText(""+nHobbies+" "+DataManager.getInstance().getContext().getString(R.string.hobbies));
		}
	}
	
	@Override
	public void onResume() {
        // The hosting activity is registered with DataManager before any of the branches below
        // run.
        DataManager.getInstance().setCurrentActivity(getActivity());
        // These three branches are exclusive. While disconnected, or while there are open invites,
        // the card is not reloaded and no listener is added.
        if (ConnectionService.getConnection().isDisconnected()){
            DataManager.getInstance().logout();
        } else if (DataManager.getInstance().hasOpenInvites()) {
            DataManager.getInstance().showPaymentActivity((Context) getActivity());
        } else {

            // Any dialog left from a previous resume is closed first, so at most one loading
            // dialog is open.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    progressDialog = null;
                }
            }

            currentCard = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
            if (currentCard != null) {
                try {
                    // An indeterminate dialog with no title. If showing it throws, the field stays
                    // null and the card still gets the listener.
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            getString(R.string.loading), true);
                } catch (Exception e) {
                    progressDialog = null;
                }

                String imageSize = currentCard.friendIds != null ? "" + currentCard.friendIds.size() : " no images";
                new StringBuilder("vkold: ").append(currentCard.name).append(" userimagesize: ").append(imageSize);
                // From here until the reply or onDestroy, this fragment gets the card's callbacks.
                // Those callbacks are what fill in the value rows.
                currentCard.addListener(this);
            }
        }
        // The backdrop is applied on every resume, whichever branch ran above.
        LinearLayout backgroundView = (LinearLayout)rootView.findViewById(R.id.linearLayout1);
		backgroundView.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));

        // Refreshes the side menu badge counter.
        onSidebarSelected();
        if (drawerActivity != null){
            drawerActivity.closeDrawer();
            // The drawer adapter is refreshed so its list matches the current state.
            drawerActivity.drawerAdapter.notifyDataSetChanged();
        }

        // The superclass resume runs last, after all of the work above.
        super.onResume();
	}

    @Override
    public void onStart() {
        // Records the screen under the name ModifyCardActivity each time the fragment starts.
        MainApplication application = (MainApplication)getActivity().getApplication();
        application.trackScreen("ModifyCardActivity");
        super.onStart();
    }

    @Override
    public final void onSidebarSelected(){
        // Fills the side menu badge views from DataManager; it runs on every resume.
        DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
    }
	
	@Override
    public void onDestroy() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			progressDialog = null;
		}
		// A card reply that comes after this no longer reaches the fragment.
		if (currentCard != null) {
			// The fragment is taken off the card's listeners field directly.
			currentCard.listeners.remove(this);
		}
		super.onDestroy();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 9104, the location request from onClick, is handled; any other code is
        // ignored.
        switch (requestCode) {
            case 9104:
                // The editor opens only when every requested permission was granted; otherwise the
                // denial message is shown.
                if (Permissions.allGranted(grantResults)){
                    openLocationEditor();
                } else {
                    Permissions.showLocationDenied(getActivity());
                }
                break;
        }
    }
}
