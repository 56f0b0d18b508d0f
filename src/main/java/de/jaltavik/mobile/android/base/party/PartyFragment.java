/*
 * Runs the party chat screen: it renders the party room's recent entries as one generated HTML
 * page in a WebView, and sends typed text, chosen macros and name completions through the
 * connection heartbeat. onCreateView wires views and listeners; onResume picks the hour-based
 * colour and the length limit, registers as room observer while the party is not yet entered, and
 * re-renders. onChanged rebuilds the page and reloads it only when the HTML differs. Typing drives
 * name suggestions from the room's members, and sendMessage branches on DataManager's
 * isInvisible()/isRegularUser() check: emote or plain send on one path, a plain send at most once
 * per 30 seconds on the other.
 */
package de.jaltavik.mobile.android.base.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.application.ChatConstants;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Room2;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

public class PartyFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage, Room2.Observer
{
	private static final String TAG = PartyFragment.class.getName();
	
	private View rootView;
	private MainDrawerActivity drawerActivity;
	private WebView webView;
	private ScrollView scrollView;
	private EditText messageEdit;
	private LinearLayout messageEditLayout;
	private Button macroButton;
	/**
	 * One ImageView per row of ChatConstants.unicodeEmoticons, tagged with that row's first
	 * column; cleared and rebuilt in onCreateView.
	 */
	private final List<ImageView> macroImages = new Vector<ImageView>();
	private ListView macroView;
	private RelativeLayout menuButton;
	private RelativeLayout counterLayout;
	private TextView counterText;
	private MacroSelectAdapter macroAdapter;
	private Button sendButton;
	private ImageView userButton;
	
	/**
	 * Name-suggestion buttons filled by the text watcher; onClick matches a clicked view against
	 * them by identity.
	 */
	private final Vector<Button> pseudoButtons = new Vector<Button>();
	
	/**
	 * Message length bound, set to 500 or 200 in each onResume; suggestions are only searched, and
	 * a suggestion only inserted, while the text stays below it.
	 */
	private int maxTextLength = 500;
	
	/**
	 * Time in milliseconds of the last send on the throttled path; starting at 0 lets the first
	 * such message through.
	 */
	private long lastSendTime;
	
	/**
	 * HTML last loaded into the web view; onChanged reloads only when the new page differs, so
	 * emptying this forces a reload.
	 */
	private String lastHtml = "";
	/**
	 * CSS font shorthands built in onCreateView from dimension resources; the first styles the
	 * page body, the second the time stamps.
	 */
	private String headerFontSpec;
	private String timeFontSpec;
	/**
	 * Page background colour; onResume replaces it with the colour for the current hour band.
	 */
	private String partyColor = "#1A4282";
	
	private Random random;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The fragment needs the drawer activity for drawer control, the drawer adapter and as
			// context, so any other host fails here with a clearer message.
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{			
		rootView = inflater.inflate(R.layout.party, container, false);

		//disable hardware acceleration for this view, workaround for a font problem in the webview
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		random = new Random();
	
		messageEditLayout = (LinearLayout) rootView.findViewById(R.id.party_message_edit_layout);
		messageEditLayout.setVisibility(View.VISIBLE);
		
		messageEdit = (EditText) rootView.findViewById(R.id.party_message_edit);
		messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
		    @Override
		    public boolean onEditorAction(TextView v, int action, KeyEvent event)
		    {
		        // Only the IME send action is consumed; returning false for other actions leaves
		        // them to the default handling.
		        boolean handled = false;
		        if (action == EditorInfo.IME_ACTION_SEND)
		        {
		        	setKeyboardVisible(false);
		        	sendMessage(v.getText().toString().trim());	
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		messageEdit.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				// Suggestions for the last typed word: the text is trimmed, and nothing is
				// searched when it is empty or has reached maxTextLength.
				String content = s.toString().trim();
				if(content.length() > 0 && content.length() < maxTextLength)
				{
					Vector<String> results = new Vector<String>();
					String search = content.trim();
					// Keep only the word after the last space, so "hi an" searches for "an"; after
					// the trim a space can never sit at index 0.
					if(search.lastIndexOf(" ") > 0)
					{		
						search = search.substring(search.lastIndexOf(" ")).trim();
					}						
					// The search word and member names are both lowercased with the German locale,
					// so matching ignores case.
					search = search.toLowerCase(Locale.GERMANY);
					
					Vector<User> users = DataManager.getInstance().partyRoom.members;
					for(int i = 0; i < users.size(); i++)
					{
						User u = users.get(i);
						// A member matches when the word occurs anywhere in the name, not just at
						// its start: "an" matches both "Anna" and "Dan".
						if(u.name.length() >= search.length() && u.name.toLowerCase(Locale.GERMANY).contains(search))
						{
							results.add(u.name);
							new StringBuilder("found matching party user: ")
							        .append(u.name).append(" for search string: ").append(search);
						}
					}
					
					// Buttons appear only for at least one match and fewer matches than there are
					// buttons; with the five buttons from onCreateView, 3 matches fill buttons 0
					// to 2 and hide 3 and 4, while 5 or more matches hide them all.
					if(results.size() > 0 && results.size() < pseudoButtons.size())
					{
						for(int i = 0; i < pseudoButtons.size(); i++)
						{
							Button button = pseudoButtons.get(i);
							if(i < results.size())
							{
								button.setText(results.get(i));
								button.setVisibility(View.VISIBLE);
							}
							else
							{
								button.setVisibility(View.GONE);
							}
						}
					}
					else
					{
						hidePseudoButtons();
					}
				}
				else
				{
					hidePseudoButtons();
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{			
				// Any edit closes the macro list.
				macroView.setVisibility(View.GONE);
			}
		});	
		messageEdit.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				// Tapping the field forces the keyboard up, scrolls the chat to its end and
				// refocuses the field.
				setKeyboardVisible(true);
			}
		});
	
		///////////////////Macros emoticons images
		macroImages.clear();

		// For each emoticon row, column 2 holds a file name whose part before the first dot is
		// looked up as a drawable in this package; each image is 100 by 100 pixels.
		for (int i = 0; i < ChatConstants.unicodeEmoticons.length; i++)
		{
			ImageView image = new ImageView(drawerActivity);
			String c = ChatConstants.unicodeEmoticons[i][2];
			String filename = c.substring(0, c.indexOf(".")) ;

			image.setImageResource(drawerActivity.getResources().getIdentifier(
					filename, "drawable", drawerActivity.getPackageName()) );
			image.setTag(ChatConstants.unicodeEmoticons[i][0]);
			image.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setPadding(0, 0, 0, 0);
			
			macroImages.add(image);
		}

		menuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);	
		menuButton.setOnClickListener(this);
		
		counterLayout = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter);
		counterText = (TextView)rootView.findViewById(R.id.side_menu_counter_text);
		
		webView = (WebView) rootView.findViewById(R.id.party_webview1);		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.argb(1, 101, 159, 236)); 
		webView.setVisibility(View.VISIBLE);
		// Each finished page load scrolls to the bottom so the newest entry is visible.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) 
			{
				scrollToEnd(false);
				super.onPageFinished(view, url);
			}
		});
		
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);

		macroButton = ((Button) rootView.findViewById(R.id.party_macro_button)) ;
		macroButton.setOnClickListener(this);

		macroView = (ListView) rootView.findViewById(R.id.macroView);
		macroView.setVisibility(View.GONE);

		sendButton = (Button)rootView.findViewById(R.id.party_send_button);
		sendButton.setOnClickListener(this);
		
		// List rows show column 0 of each chat action; the click handler reads column 1 at the
		// same position, so both follow the order of ChatConstants.chatActions.
		List<String> macroEntries = new ArrayList<String>(ChatConstants.chatActions.length);
		for (int i = 0; i < ChatConstants.chatActions.length; i++)
		{
			macroEntries.add(ChatConstants.chatActions[i][0]);
		}

		macroAdapter = new MacroSelectAdapter(drawerActivity, macroEntries);
		macroView.setAdapter(macroAdapter);
		
		macroView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public final void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
			{
				// On the isInvisible()/isRegularUser() path the action's command from column 1
				// replaces the text so sendMessage can recognize it; otherwise the list closes and
				// the advantages screen opens.
				if(DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser())
				{
					messageEdit.setText("");
					messageEdit.append(ChatConstants.chatActions[index][1] + " ");
					setKeyboardVisible(true);
				}
				else
				{
					setKeyboardVisible(false);
					macroView.setVisibility(View.GONE);
					messageEditLayout.setVisibility(View.VISIBLE);
					DataManager.getInstance().openAdvantages(R.string.Advantage_PartyMessages, getActivity());
				}
			}
		});

		// The order of these buttons is the order in which the text watcher fills them.
		pseudoButtons.add((Button) rootView.findViewById(R.id.party_pseudo_button0));
		pseudoButtons.add((Button) rootView.findViewById(R.id.party_pseudo_button1));
		pseudoButtons.add((Button) rootView.findViewById(R.id.party_pseudo_button2));
		pseudoButtons.add((Button) rootView.findViewById(R.id.party_pseudo_button3));
		pseudoButtons.add((Button) rootView.findViewById(R.id.party_pseudo_button4));
		
		// All suggestions start hidden until a search finds matches.
		hidePseudoButtons();
		
		for (Button button : pseudoButtons)
		{
			button.setOnClickListener(this);
		}
		
		userButton = (ImageView) rootView.findViewById(R.id.party_user_button);
		userButton.setOnClickListener(this);
	
		DisplayMetrics displayMetrics = new DisplayMetrics();
		drawerActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// The dimension in pixels is divided by scaledDensity to get the CSS font size: 42 px at a
		// scaledDensity of 3.0 gives "Normal 14pt Verdana".
		float textSize = getResources().getDimension(R.dimen.party_font_height);
		headerFontSpec = "Normal " + (int)(textSize / displayMetrics.scaledDensity) + "pt Verdana";
		
		textSize = getResources().getDimension(R.dimen.party_time_font_height);
		timeFontSpec = "Normal " + (int)(textSize / displayMetrics.scaledDensity) + "pt Verdana";
		
		return rootView;
	}

	/**
	 * Sends one message from the edit field. On the isInvisible()/isRegularUser() path, text
	 * starting with a chat action command becomes an emote, otherwise a plain message; on the
	 * other path smiley codes are stripped and a message goes out at most once per 30 seconds. The
	 * edit field is cleared only when something was sent.
	 */
	private void sendMessage(String message)
	{
		if(DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser())
		{
			boolean wasEmote = false;
			
			//check for user emote
			for(int i=0; i < ChatConstants.chatActions.length; i++)
			{
				// Each chat action row holds the list label in column 0, the command prefix in
				// column 1 and text variants with placeholders from column 2 on.
				String[] action = ChatConstants.chatActions[i];
				String userName = "";
				
				// The message is lowercased before the prefix test, so a typed command matches in
				// any case; the first matching action wins.
				if(message.toLowerCase().indexOf(action[1]) == 0)
				{
					boolean noUserParameter = false;
					
					// Nothing after the command means no target user.
					if(message.trim().length() <= action[1].length())
					{
						noUserParameter = true;
					}
					else
					{
						// Text after the command counts as a target only if it equals a party
						// member's name, ignoring case; otherwise the variants without a target
						// are used, though userName is still passed on.
						userName = message.substring(action[1].length(), message.length()).trim();
						
						//only a name of a party member counts as user parameter
						noUserParameter = true;
						for (int j = 0; j < DataManager.getInstance().partyRoom.members.size(); j++)
						{
							if(DataManager.getInstance().partyRoom.members.elementAt(j).name.equalsIgnoreCase(userName))
							{
								noUserParameter = false;
								break;
							}
						}
					}
					
					// Without a target the range runs from column 2 up to the column before the
					// first one after 2 that contains %2; with a target it runs from that first %2
					// column to the last. Example: variants in columns 2 to 5 with %2 first in
					// column 4 give 2..3 without and 4..5 with a target; if no column contains %2,
					// a target gets the whole range 2..last.
					int maxIndex = 2;
					int minIndex = 2;
					
					if(noUserParameter)
					{
						//variants without user come before the first one using %2
						for (int j = 3; j < action.length && !action[j].contains("%2"); j++)
						{
							maxIndex++;
						}
					}
					else
					{
						//variants with user start at the first one using %2
						maxIndex = action.length - 1;
						for (int j = 3; j < action.length; j++)
						{	
							if(action[j].contains("%2"))
							{
								minIndex = j;
								break;
							}
						}
					}
					
					// Picks within minIndex..maxIndex inclusive: for 4..5 the remainder modulo 2
					// adds 0 or 1.
					int index = minIndex + Math.abs(random.nextInt()) % (maxIndex - minIndex + 1);
					
					// Through replacePlaceholders, %1 becomes the own user name and %2, %3 and %4
					// the target name.
					message = replacePlaceholders(action[index], new String[] { DataManager.getInstance().ownUsername, userName, userName, userName });
					// Emotes are sent with type 4, plain messages below with type 2 and throttled
					// ones with type 3.
					ConnectionService.getConnection().heartbeat.sendPartyMessage(message, 4);				
					
					wasEmote = true;
					break;
				}
			}
			
			if(wasEmote)
			{
				messageEdit.setText("");
			}
			else if(message.length() > 0)
			{		
				ConnectionService.getConnection().heartbeat.sendPartyMessage(message, 2);
				messageEdit.setText("");
			}		
		}
		else
		{
			long now = System.currentTimeMillis();
			// Whole seconds since the last throttled send; after 12 seconds the toast asks to wait
			// 18 more.
			int diffSeconds = (int)((now - lastSendTime) / 1000);
			
			if(diffSeconds < 30)
			{
				Toast.makeText(drawerActivity, drawerActivity.getString(R.string.party_message_send_timer, ""+ (30 - diffSeconds)), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// A text that is empty after stripping smiley codes is not sent and does not
				// restart the timer.
				message = DataManager.stripSmileyCodes(message);
				
				if(message.length() > 0)
				{
					ConnectionService.getConnection().heartbeat.sendPartyMessage(message, 3);
					lastSendTime = now;
					messageEdit.setText("");
				}			
			}		
		}

		// After any attempt the macro list closes and the input row stays visible.
		macroView.setVisibility(View.GONE);	
		messageEditLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onSidebarSelected()
	{
		// Selecting the page clears the mention counter and redraws its badge.
		DataManager.getInstance().partyMentionCount = 0;
		DataManager.getInstance().updateBadge(counterLayout, counterText);
	}

	@Override
	public void onResume()
	{
		DataManager.getInstance().setCurrentActivity(getActivity(), "PartyFragment");
		
		// A lost connection logs out and open invites go to the payment screen; only otherwise is
		// the chat refreshed and the party joined.
		if(ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}	
		else if(DataManager.getInstance().hasOpenInvites())
		{
			DataManager.getInstance().showPaymentActivity(getActivity());
		}
		else
		{
			// Emptying lastHtml makes the next onChanged reload the page even if its HTML is
			// unchanged.
			lastHtml = "";

			onChanged();
			// Joins once: while the party is not entered, this registers for room changes, empties
			// the room's listeners list that buildChatHtml draws, and asks the server for the
			// party.
			if(!DataManager.getInstance().partyEntered && DataManager.getInstance().partyRoom != null)
			{
				DataManager.getInstance().partyRoom.addObserver(this);
				DataManager.getInstance().partyRoom.listeners.clear();
				ConnectionService.getConnection().heartbeat.sendPartyRequest();
			}
			
			DataManager.getInstance().partyMentionCount = 0;
			drawerActivity.drawerAdapter.notifyDataSetChanged();
		}
		
		// The isInvisible()/isRegularUser() path allows 500 characters, the other path 200.
		maxTextLength = (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser()) ? 500 : 200;
	
		int hour = DataManager.getInstance().currentHour;		
		
		String color;
		int drawableColor;
		
		// Four hour bands, 0-5, 6-11, 12-17 and 18 onward, each with one colour given both as CSS
		// text for the page and as an int for the layout background.
		if(hour < 6)
		{
			color = "#121939";
			drawableColor = Color.rgb(18, 25, 57);
		}
		else if(hour < 12)
		{
			color = "#174383";
			drawableColor = Color.rgb(23, 67, 131);
		}
		else if(hour < 18)
		{
			color = "#2168C0";
			drawableColor = Color.rgb(33, 104, 192);
		}
		else
		{
			color = "#164282";
			drawableColor = Color.rgb(22, 66, 130);
		}

		LinearLayout lout = ((LinearLayout)rootView.findViewById(R.id.linearLayout1));
		lout.setBackgroundColor(drawableColor);

		new StringBuilder("party color is ").append(color).append(", hour is ").append(hour);
		partyColor = color;
		
		// Runs after partyColor is set, so this onChanged reloads with the new background when it
		// differs from the page loaded earlier.
		onSidebarSelected();
		onChanged();
	
		if(drawerActivity != null)
		{
			drawerActivity.closeDrawer();
			drawerActivity.drawerAdapter.notifyDataSetChanged();			
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the screen clears the mention counter as well.
		DataManager.getInstance().partyMentionCount = 0;
	}
	
	@Override
	public final void onChanged()
	{
		// Comparing with the last page keeps room notifications without new content from reloading
		// the web view; each reload ends in a scroll to the bottom through onPageFinished.
		String newHtml = buildChatHtml();
		if(!newHtml.equals(lastHtml))
		{
			lastHtml = newHtml;
			// The asset base URL lets relative image names such as icon_user_offline.gif load from
			// the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", buildChatHtml(), "text/html", "UTF8", null);			
		}
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are dispatched by view identity; any other view is checked against the suggestion
		// buttons.
		if(v == menuButton)
		{
			drawerActivity.openDrawer();
		}
		else if(v == userButton)
		{
			// Opening the member list also closes the macro list.
			startActivity(new Intent(drawerActivity, PartyUserActivity.class));	
			messageEditLayout.setVisibility(View.VISIBLE);
			macroView.setVisibility(View.GONE);
		}
		else if(v == macroButton)
		{
			// The macro button toggles the list; closing it returns focus to the edit field.
			if(macroView.getVisibility() == View.VISIBLE)
			{
				macroView.setVisibility(View.GONE);
				messageEdit.requestFocus();
			}
			else
			{
				macroView.setVisibility(View.VISIBLE);
			}			
		}
		else if(v == sendButton)
		{
			// Blank text is ignored here, so the keyboard stays open.
			String message = messageEdit.getText().toString().trim();
			if(message.length() > 0)
			{
				setKeyboardVisible(false);	
				sendMessage(message);
			}
		}
		else
		{
			for(Button button : pseudoButtons)
			{
				if(v == button)
				{
					String message = messageEdit.getText().toString().trim();
					// A suggestion replaces the last word, or the whole text when there is no
					// space: "hi an" with "Anna" becomes "hi Anna ", and "an" becomes "Anna "; the
					// trailing space starts the next word.
					if(message.trim().lastIndexOf(" ") > 0)
					{
						message = message.substring(0,  message.trim().lastIndexOf(" ")) + " " + button.getText().toString() + " ";
						// The result is applied only below maxTextLength; either way the
						// suggestions are hidden afterwards.
						if(message.length() < maxTextLength)
						{
							messageEdit.setText("");
							messageEdit.append(message);
							setKeyboardVisible(true);
						}
					}
					else
					{
						message = button.getText().toString() + " ";
						if(message.length() < maxTextLength)
						{
							messageEdit.setText("");
							messageEdit.append(message);
							setKeyboardVisible(true);
						}
					}					
					
					hidePseudoButtons();
					return;
				}		
			}
		}
	}

	@Override
	public void onStart()
	{
		MainApplication app = (MainApplication)getActivity().getApplication();
		app.trackScreen("PartyFragment");
		super.onStart();
	}

	private String buildChatHtml()
	{
		// Builds the complete page from the party room. Entries with count 1 to 3 become a header
		// line with optional time, name and offline icon followed by the message text, count 4 a
		// macro line and count 100 a right-aligned enter/leave line; other counts are skipped.
		Room2 _room = DataManager.getInstance().partyRoom;
		
		String html = "";
				
		new StringBuilder("creating chat with ").append(_room.listeners.size()).append(" messages");
		int first = 0;
		// Only the newest 100 entries are drawn: with 130 entries drawing starts at index 30.
		if(_room.listeners.size() > 100)
		{
			first = _room.listeners.size() - 100;
		}
		
		for (int i = first; i < _room.listeners.size(); i++)
		{
			Attendee attendee = _room.listeners.get(i);
			
			String fontStyleClass = "guest";
			
			if (attendee.count == 1 || attendee.count == 2 || attendee.count == 3)
			{
				//party message header: first line
				String messageString = "";

				// font formatting
				if (attendee.user != null)
				{
					// Known users are styled by state; states other than 0, 2, 3 and 4 keep the
					// guest style.
					if (attendee.user.state == 0)
						fontStyleClass = "inhabitant";
					if (attendee.user.state == 2)
						fontStyleClass = "crew";
					if (attendee.user.state == 3)
						fontStyleClass = "favorite";
					if (attendee.user.state == 4)
						fontStyleClass = "friend";
				}
				else
				{
					// message without a known user, style by message type
					if (attendee.count == 2)
						fontStyleClass = "inhabitant";
					// Without a user, count 2 is styled as inhabitant and count 1 as crew, while
					// count 3 keeps the guest style.
					if (attendee.count == 1)
						fontStyleClass = "crew";
				}
				
				//offline indicator
				String image = "";
				if(attendee.user == null || attendee.user.hasNoUnread())
				{
					image = "<img src=\"icon_user_offline.gif\">";
				}					

				// The bracketed time, taken HTML-escaped from the entry's text, appears only on
				// the isInvisible()/isRegularUser() path; the name is inserted as it is.
				messageString +=
						"<h4 class=\"header\">"
								+ "<span class=\"time\">"
								+ (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser() ? "[" + htmlText(attendee.text) + "]" : "")
								+ "</span>&nbsp;&nbsp;"
								+ "<span class=\""
								+ fontStyleClass
								+ "\">"
								+ attendee.name 
								+ image
								+ "</span>"
								+ "</h4>";
				
				//highlight own name in messages
				// name and text come escaped from ServerEventHandler (the text with its smileys as pictures)
				String messageText = attendee.url;
				// Highlighting needs an own name of at least three characters and the
				// isInvisible()/isRegularUser() path; the name is escaped first so it matches the
				// escaped text, and every occurrence is wrapped.
				if(DataManager.getInstance().ownUsername.length() > 2 && (DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser()))
				{
					String ownName = htmlText(DataManager.getInstance().ownUsername);
					messageText = messageText.replace(ownName, "<span class=\"myname\">" + ownName + "</span>");
				}
				
				html += messageString + "<div class=\"messagetext\">" + messageText +  "</div>";
			}
			else if (attendee.count == 4)
			{
				// simple macro
				html += "<h5>"
						+ "<span class=\"macro\">" + attendee.url + "</span>"
						+ "</h5>";
			}
			else if (attendee.count == 100)
			{
				// enter party leave party emotes
				html += "<h5 class=\"enter_leave_party\">" + attendee.url + "</h5>";
			}
		}

		// The class names here must match those assigned above; body font and background come from
		// headerFontSpec and partyColor.
		String style = "<!DOCTYPE html><html><head>"
				+ "<style>"
				+ "body { font: " + headerFontSpec + "; background-color:" + partyColor + "; } "
				+ "span.own { color: green; } "
				+ "span.inhabitant { color: #fff; color: rgb(0,0,0); color: white } "
				+ "span.crew { color: #f7f738 } "
				+ "span.guest { color: black } "
				+ "span.favorite { color: #0cf6eb } "
				+ "span.friend { color: #85f785 } "
				+ "span.macro { color: #EBBD7B } "
				+ "h5.enter_leave_party { text-align: right; margin-right: 10px; color: #D6D6D6; } "
				+ "span.time { color: #ffffff; font:" + timeFontSpec + ";} "
				+ "span.myname { color: red } "
				+ "div.messagetext { overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: color: transparent; padding: 0px; margin-left: 20px; margin-bottom: 10px; color: #91C6FF; } "
				+ "h4.header { padding: 0px; margin: 0px; } "
				+ "h5 { margin: 10px; } "
				+ "</style> </head>";
		
		if(html.length() > 1000)
		{
			html.substring(html.length() - 1000);
		}
		
		return style + "<body>" + html + "</body></html>";
	}
	
	private static String htmlText(String text)
	{
		// String.valueOf turns null into "null" before encoding, so htmlEncode never receives
		// null.
		return TextUtils.htmlEncode(String.valueOf(text));
	}
	
	/**
	 * Replaces %n with params[n-1] and %% with one %: "%1 waves at %2, 100%%" with {"Ann", "Bob",
	 * "Bob", "Bob"} gives "Ann waves at Bob, 100%". A number outside 1..params.length is dropped,
	 * as is a % followed by no digits; null text gives an empty string.
	 */
	private static String replacePlaceholders(String text, String[] params) 
	{    
		String ret = "";
		if (text != null) 
		{
			int max = text.length();
			int i = 0;
			int start = 0;
			while (-1 != i) 
			{
				i = text.indexOf("%", i); //search for %
				
				if(-1 != i && i < text.length()) //percent found
				{
					i++;
				}
				else
				{
					break; //not found, go out of char parsing loop
				}
				
				//if its double % ==> escape sequence, insert one %
				if(text.charAt(i) == '%') 
				{  	
					// For %%, text up to and including the first % is copied and the second one
					// skipped.
					ret += text.substring(start, i);
					i++;
					start = i;
					continue;
				}
				
				//we found param placeholder
				int n = -1;
				
				//cut param placeholder and read number
				ret += text.substring(start, i-1);
		        start = i;

		        while((start < text.length()) && Character.isDigit(text.charAt(start)))
		        {
		        	start++;
		        }
		        
		        try 
		        {
		            n = Integer.parseInt(text.substring(i, start), 10);
		            // Placeholders are 1-based, so %1 reads params[0].
		            n--;
		        } 
		        catch (Exception x) 
		        {
		            // With no digits parseInt fails on the empty string and scanning resumes after
		            // the %, which is thereby dropped.
		            continue;
		        }
		        
		        if (0 <= n && n < params.length) 
		        {
		            ret += params[n];
		        }
		        
		        i = start;
			}
			// Appends the text after the last placeholder.
			ret += text.substring(start, max);			    
		}
		
		return ret;
	}

	private void hidePseudoButtons()
	{
		for(Button button : pseudoButtons)
		{
			button.setVisibility(View.GONE);
		}
	}
	
	private void setKeyboardVisible(boolean visible)
	{
		if(visible)
		{
			InputMethodManager imm = (InputMethodManager) drawerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Shows the keyboard with SHOW_FORCED, then scrolls the chat down and refocuses the
			// field.
			imm.showSoftInput(messageEdit, InputMethodManager.SHOW_FORCED);
			
			scrollToEnd(true);
		}
		else
		{
			InputMethodManager imm = (InputMethodManager) drawerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		}	
	}
	
	private void scrollToEnd(final boolean focusMessageEdit)
	{
		// Both the scroll and the later focus request are posted to the views, so they run on the
		// UI thread.
		scrollView.postDelayed(new Runnable()
		{
			public final void run()
			{
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				
				if(focusMessageEdit)
				{
					// The focus request follows 50 ms after the scroll.
					messageEdit.postDelayed(new Runnable()
					{
						public final void run()
						{
							messageEdit.requestFocus();
						}
					}, 50);
				}
			}
		}, 500); //give the webview time to render
	}
}
