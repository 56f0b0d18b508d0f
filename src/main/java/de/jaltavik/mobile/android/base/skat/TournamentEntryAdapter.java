/*
 * Binds each Round of an ArrayAdapter list into one row layout. getView fills the header texts and
 * a join button, then hides or fills up to fifty bid rows depending on round.getSeat(). A seat of
 * at most 2 shows the join button and a registration status line. Seat 3 shows a formatted
 * running-status line with every bid row hidden, seat 4 lists the round's bids in order, one row
 * each, and higher seats show neither status nor rows. Every shown bid row passes through
 * setStatusIcon, which picks an icon-only row or a ranked row with owner and level. It also passes
 * through bindUserClick, which writes the shared DataManager.selectedUser and then opens
 * ReadCardActivity for the bid's text.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.skat.data.Bid;
import de.jaltavik.mobile.android.base.skat.data.Round;

import java.util.List;

/**
 * Adapter that turns Round objects into rows of the layout it was given. The same layout serves
 * for filled rows and for the blank view returned for positions past the end of the data.
 */
class TournamentEntryAdapter extends ArrayAdapter<Round>
{
  private static final String TAG = TournamentEntryAdapter.class.getName();  
  /**
   * Layout inflated for every row this adapter builds. It must contain the join button, the start,
   * description and status texts, and entry rows 0 to 49, each with icon, name, amount and points
   * children, since getView casts each lookup and uses it directly.
   */
  private final int layoutResId;

  /**
   * The list goes to ArrayAdapter, which backs getCount and getItem in getView. The layout id is
   * both passed on and kept in layoutResId for the inflation getView does itself.
   */
  public TournamentEntryAdapter(final Context context, final int layoutResId, final List<Round> tournaments)
  {
    super(context, layoutResId, tournaments);
    this.layoutResId = layoutResId;
  }
  
  /**
   * Reports every position as enabled, so the list has no need to ask isEnabled for single
   * positions.
   */
  @Override
  public boolean areAllItemsEnabled()
  {
    return true;
  }

  /**
   * Attaches a click handler to one bid row that opens ReadCardActivity for the given name. Before
   * starting it, DataManager.selectedUser is set either to the stored User of that name or, when
   * the lookup returns null, to a new User with state 0. Either way the shared selection is
   * non-null and matches the name sent in the username extra.
   */
  private void bindUserClick(final LinearLayout ll, final String username)
  {
    // setOnClickListener replaces any earlier handler on the view. This matters because rows are
    // recycled: a row that showed another name in an earlier binding gets the handler for the name
    // it shows now.
    ll.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        // The intent is built inside onClick, so each tap makes a fresh one with the name captured
        // when the row was last bound.
        final Intent cardIntent = new Intent(getContext(), ReadCardActivity.class);
        cardIntent.putExtra("username", username);
        
        // The lookup runs at click time, not bind time, so it sees the DataManager contents as
        // they are when the user taps.
        User user = DataManager.getInstance().getUserByName(username);
        if(user == null)
        {
          // The placeholder gets state 0 and becomes the current selection only. Nothing in this
          // method adds it to DataManager's user store.
          user = new User(username);
          user.setState(0);
          DataManager.getInstance().selectedUser = user;
        }
        else
        {
          DataManager.getInstance().selectedUser = user;
        }
        
        // The extra goes on only when isInvisible() returns false. Its key and its value are the
        // same string.
        if(!DataManager.getInstance().isInvisible())
        {
          cardIntent.putExtra("disable_write_button", "disable_write_button");
        }
        
        // Started from getContext(), the context handed to the constructor, not from the clicked
        // view.
        getContext().startActivity(cardIntent);
      }
    });
  }
  
  /**
   * Shows an icon for a bid and reports whether it did. The icon appears only when flag is true
   * and bid.value is 1, 2, 4 or 5. Any other combination sets the view to GONE. Callers use the
   * returned boolean to choose between the plain and the ranked text layout of the row.
   */
  private static boolean setStatusIcon(boolean flag, final ImageView iv, final Bid bid)
  {    
    // Example: flag true with value 3 fails the set test and takes the else branch. Flag false
    // hides the icon whatever the value, so a false flag always returns false.
    if(flag && (bid.value == 1 || bid.value == 2 || bid.value == 4 || bid.value == 5))
    {
      final int value = bid.value;
      // ic1 is the starting choice, so value 1 needs no branch of its own. The chain below only
      // swaps it for value 2, 4 or 5, each to the drawable of matching number.
      int resourceId = R.drawable.ic1;
      
      if(value == 2)
        resourceId = R.drawable.ic2;
      else if(value == 4)
        resourceId = R.drawable.ic4;
      else if(value == 5)
        resourceId = R.drawable.ic5;
      
      iv.setImageResource(resourceId);
      iv.setVisibility(View.VISIBLE);
    }
    else
    {
      iv.setVisibility(View.GONE);
    }
    
    // Read back from the view just configured. It is true exactly when the first branch ran.
    return iv.getVisibility() == View.VISIBLE;
  }

  /**
   * Fills one list row. A recycled convertView keeps whatever an earlier round left in it, so each
   * text, visibility and listener below is set on every path, in both directions, not only when it
   * changes.
   */
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) 
  {
    // Positions at or past getCount get a fresh, unfilled row and return before getItem, which
    // would otherwise index past the end of the list.
    if (position >= getCount()) 
    {
      return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    final Round round = getItem(position);

    // Inflation happens only when there is no view to reuse. Passing false for attachToRoot leaves
    // adding the view to the ListView.
    if (convertView == null) 
    {
      convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    // The background drawable is fetched from DataManager on every bind, so a recycled row also
    // takes whatever DataManager returns now.
    convertView.setBackgroundDrawable(DataManager.getInstance().getSkatCellBackground());

    // The row view carries its Round as tag, so code holding only the view can reach the data it
    // shows.
    convertView.setTag(round);

    // The row itself takes neither clicks nor focus. Taps are handled by the join button and the
    // bid rows, which each get their own listener below.
    convertView.setClickable(false);
    convertView.setFocusable(false);

    final Button btnJoin = (Button) convertView.findViewById(R.id.skat_tournamententry_button_join);
    // Example: seat 0, 1 or 2 shows the button, while seat 3 or 4 hides it. Visibility is set on
    // both outcomes because the view may come from a row where it was the other way.
    btnJoin.setVisibility(round.getSeat() <= 2 ? View.VISIBLE : View.GONE);
    // The label follows isDone(): the registered string when true, the participate string
    // otherwise.
    btnJoin.setText(round.isDone() ? R.string.registered : R.string.participate);
    // The round is stored on the button and read back in onClick. The listener therefore uses the
    // round bound most recently, even after the button has been recycled to another position.
    btnJoin.setTag(round);
    btnJoin.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        final Round room = (Round) v.getTag();
        // The seat is checked again at click time, against the tagged round's seat field. A round
        // whose seat is above 2 opens nothing.
        if (room.seat <= 2) 
        {
          final Intent intent = new Intent(getContext(), SkatDetailTournamentActivity.class);
          // The detail screen receives only the round id, under the key tournamentid.
          intent.putExtra("tournamentid", room.id);
          getContext().startActivity(intent);
        }
      }
    });

    // set label
    final TextView tvStart = (TextView) convertView.findViewById(R.id.skat_tournamententry_start);
    // buildLabel() fills the start field and getLabel() fills the description. Both are read from
    // the round on every bind.
    tvStart.setText(round.buildLabel());

    // set description
    final TextView tvDescription = (TextView) convertView.findViewById(R.id.skat_tournamententry_description);
    tvDescription.setText(round.getLabel());
    
    // set status
    final TextView tvStatus = (TextView) convertView.findViewById(R.id.skat_tournamententry_status);
    // Seat 3 is handled alone. It shows a formatted status and no bid rows, whatever the round's
    // bid list holds.
    if(round.getSeat() == 3)
    {
      // running tournament
      tvStatus.setText(parent.getContext().getString(R.string.running_tournament, round.getBidLevel()));
      // Made visible explicitly because a view reused from a seat 4 round had the status hidden.
      // The fifty entry rows are then hidden one by one for the same reason: a recycled view may
      // still show bids from another round.
      tvStatus.setVisibility(View.VISIBLE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry0)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry1)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry2)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry3)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry4)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry5)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry6)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry7)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry8)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry9)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry10)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry11)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry12)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry13)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry14)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry15)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry16)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry17)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry18)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry19)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry20)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry21)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry22)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry23)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry24)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry25)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry26)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry27)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry28)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry29)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry30)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry31)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry32)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry33)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry34)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry35)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry36)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry37)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry38)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry39)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry40)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry41)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry42)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry43)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry44)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry45)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry46)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry47)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry48)).setVisibility(View.GONE);
      ((LinearLayout)convertView.findViewById(R.id.skat_tournamententry49)).setVisibility(View.GONE);
    }
    else
    {
      // Seats below 3 show a status line built from the bid level, a space, the user string, a
      // comma and one of two strings picked by isDone(). Example: bid level 8 with isDone() false
      // gives 8, the user text, a comma and the registration_possible text. Seats 4 and above hide
      // the status line.
      if(round.getSeat() < 3)
      {
        tvStatus.setText(round.getBidLevel() + " " + parent.getContext().getString(R.string.user) + ", " + 
            (round.isDone() ? parent.getContext().getString(R.string.registered) : parent.getContext().getString(R.string.registration_possible)));
        tvStatus.setVisibility(View.VISIBLE);
      }
      else
        tvStatus.setVisibility(View.GONE);
      
      // Seat 4 is the only seat that shows bid rows, and for it this flag is false. Each shown row
      // therefore passes true to setStatusIcon and puts getLevel() into its points column.
      final boolean winners = round.getSeat() < 4;
      
      // Each of the fifty blocks below handles one bid index i. It shows row i only for seat 4
      // with more than i bids and hides it otherwise. In the shown case it picks the icon form or
      // the ranked form and rebinds the click handler.
      LinearLayout ll0 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry0);
      ImageView iv0 = (ImageView) convertView.findViewById(R.id.skat_tournamententry0_icon);
      TextView tvName0 = (TextView) convertView.findViewById(R.id.skat_tournamententry0_name);
      TextView tvAmount0 = (TextView) convertView.findViewById(R.id.skat_tournamententry0_amount);
      TextView tvPoints0 = (TextView) convertView.findViewById(R.id.skat_tournamententry0_points);      
      // Example: a seat 4 round with 3 bids passes this test for indexes 0, 1 and 2 and fails it
      // from index 3 on, leaving rows 3 to 49 hidden. A round with no bids shows none of them.
      if(round.getSeat() == 4 && round.getBids().size() > 0)
      {
        // getBids() is read with elementAt. The size test just above keeps the index inside the
        // bid list.
        Bid bid = round.getBids().elementAt(0);
          
        ll0.setVisibility(View.VISIBLE);
        
        // When the icon shows, the row carries only the bid text. Amount and points are cleared so
        // text from an earlier binding cannot stay on a recycled row.
        if(setStatusIcon(!winners, iv0, bid))
        {
          tvName0.setText(bid.getText());
          tvAmount0.setText("");
          tvPoints0.setText("");
        }
        else
        {
          // Without an icon the name gets a one-based rank, so index 0 reads 1. followed by the
          // bid text. The owner goes in the amount column.
          tvName0.setText("1. " + bid.getText());
          tvAmount0.setText(bid.getOwner());
          // Concatenating onto an empty string turns the level into text for setText. With seat 4,
          // winners is false, so this is always the level.
          tvPoints0.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        // The bid text doubles as the user name that bindUserClick looks up and sends when the row
        // is tapped.
        bindUserClick(ll0, bid.getText());
      }
      else
      {
        // Hidden for any seat other than 4 and for an empty bid list, so no entry from an earlier
        // binding stays on screen.
        ll0.setVisibility(View.GONE);
      }

      LinearLayout ll1 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry1);
      ImageView iv1 = (ImageView) convertView.findViewById(R.id.skat_tournamententry1_icon);
      TextView tvName1 = (TextView) convertView.findViewById(R.id.skat_tournamententry1_name);
      TextView tvAmount1 = (TextView) convertView.findViewById(R.id.skat_tournamententry1_amount);
      TextView tvPoints1 = (TextView) convertView.findViewById(R.id.skat_tournamententry1_points);      
      // Index 1 needs at least two bids. A seat 4 round with a single bid shows row 0 and hides
      // this one.
      if(round.getSeat() == 4 && round.getBids().size() > 1)
      {
        Bid bid = round.getBids().elementAt(1);
          
        ll1.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv1, bid))
        {
          tvName1.setText(bid.getText());
          tvAmount1.setText("");
          tvPoints1.setText("");
        }
        else
        {
          // Ranked form of the second slot: 2. ahead of the bid text, with owner and level in the
          // other columns.
          tvName1.setText("2. " + bid.getText());
          tvAmount1.setText(bid.getOwner());
          tvPoints1.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll1, bid.getText());
      }
      else
      {
        ll1.setVisibility(View.GONE);
      }

      LinearLayout ll2 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry2);
      ImageView iv2 = (ImageView) convertView.findViewById(R.id.skat_tournamententry2_icon);
      TextView tvName2 = (TextView) convertView.findViewById(R.id.skat_tournamententry2_name);
      TextView tvAmount2 = (TextView) convertView.findViewById(R.id.skat_tournamententry2_amount);
      TextView tvPoints2 = (TextView) convertView.findViewById(R.id.skat_tournamententry2_points);      
      // Index 2 becomes visible once the round holds three bids.
      if(round.getSeat() == 4 && round.getBids().size() > 2)
      {
        Bid bid = round.getBids().elementAt(2);
          
        ll2.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv2, bid))
        {
          tvName2.setText(bid.getText());
          tvAmount2.setText("");
          tvPoints2.setText("");
        }
        else
        {
          // The rank text is the index plus one, so this third slot writes 3. before the bid text
          // when no icon applies.
          tvName2.setText("3. " + bid.getText());
          tvAmount2.setText(bid.getOwner());
          tvPoints2.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll2, bid.getText());
      }
      else
      {
        ll2.setVisibility(View.GONE);
      }

      LinearLayout ll3 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry3);
      ImageView iv3 = (ImageView) convertView.findViewById(R.id.skat_tournamententry3_icon);
      TextView tvName3 = (TextView) convertView.findViewById(R.id.skat_tournamententry3_name);
      TextView tvAmount3 = (TextView) convertView.findViewById(R.id.skat_tournamententry3_amount);
      TextView tvPoints3 = (TextView) convertView.findViewById(R.id.skat_tournamententry3_points);      
      // Index 3 needs a size of at least 4. With exactly four bids, this is the last row shown and
      // rows 4 to 49 stay gone.
      if(round.getSeat() == 4 && round.getBids().size() > 3)
      {
        Bid bid = round.getBids().elementAt(3);
          
        ll3.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv3, bid))
        {
          tvName3.setText(bid.getText());
          tvAmount3.setText("");
          tvPoints3.setText("");
        }
        else
        {
          tvName3.setText("4. " + bid.getText());
          tvAmount3.setText(bid.getOwner());
          tvPoints3.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll3, bid.getText());
      }
      else
      {
        ll3.setVisibility(View.GONE);
      }

      LinearLayout ll4 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry4);
      ImageView iv4 = (ImageView) convertView.findViewById(R.id.skat_tournamententry4_icon);
      TextView tvName4 = (TextView) convertView.findViewById(R.id.skat_tournamententry4_name);
      TextView tvAmount4 = (TextView) convertView.findViewById(R.id.skat_tournamententry4_amount);
      TextView tvPoints4 = (TextView) convertView.findViewById(R.id.skat_tournamententry4_points);      
      if(round.getSeat() == 4 && round.getBids().size() > 4)
      {
        Bid bid = round.getBids().elementAt(4);
          
        ll4.setVisibility(View.VISIBLE);
        
        // The icon test reads bid.value of this fifth bid. A value of 2 would show ic2 and blank
        // the amount and points, while a value of 3 keeps the ranked 5. form.
        if(setStatusIcon(!winners, iv4, bid))
        {
          tvName4.setText(bid.getText());
          tvAmount4.setText("");
          tvPoints4.setText("");
        }
        else
        {
          tvName4.setText("5. " + bid.getText());
          tvAmount4.setText(bid.getOwner());
          tvPoints4.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll4, bid.getText());
      }
      else
      {
        // Hidden when the round has four bids or fewer, or a seat other than 4.
        ll4.setVisibility(View.GONE);
      }

      LinearLayout ll5 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry5);
      ImageView iv5 = (ImageView) convertView.findViewById(R.id.skat_tournamententry5_icon);
      TextView tvName5 = (TextView) convertView.findViewById(R.id.skat_tournamententry5_name);
      TextView tvAmount5 = (TextView) convertView.findViewById(R.id.skat_tournamententry5_amount);
      TextView tvPoints5 = (TextView) convertView.findViewById(R.id.skat_tournamententry5_points);      
      // Sixth slot, index 5, shown from six bids on.
      if(round.getSeat() == 4 && round.getBids().size() > 5)
      {
        Bid bid = round.getBids().elementAt(5);
          
        ll5.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv5, bid))
        {
          tvName5.setText(bid.getText());
          tvAmount5.setText("");
          tvPoints5.setText("");
        }
        else
        {
          tvName5.setText("6. " + bid.getText());
          tvAmount5.setText(bid.getOwner());
          tvPoints5.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll5, bid.getText());
      }
      else
      {
        // Hidden for any seat but 4 and for rounds with six or fewer bids, so no stale sixth entry
        // survives recycling.
        ll5.setVisibility(View.GONE);
      }

      LinearLayout ll6 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry6);
      ImageView iv6 = (ImageView) convertView.findViewById(R.id.skat_tournamententry6_icon);
      TextView tvName6 = (TextView) convertView.findViewById(R.id.skat_tournamententry6_name);
      TextView tvAmount6 = (TextView) convertView.findViewById(R.id.skat_tournamententry6_amount);
      TextView tvPoints6 = (TextView) convertView.findViewById(R.id.skat_tournamententry6_points);      
      // Index 6 requires seven bids.
      if(round.getSeat() == 4 && round.getBids().size() > 6)
      {
        Bid bid = round.getBids().elementAt(6);
          
        ll6.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv6, bid))
        {
          tvName6.setText(bid.getText());
          tvAmount6.setText("");
          tvPoints6.setText("");
        }
        else
        {
          tvName6.setText("7. " + bid.getText());
          tvAmount6.setText(bid.getOwner());
          tvPoints6.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        // The click handler is rebound each time this seventh row is shown, carrying the current
        // bid text instead of a name from the row's previous use.
        bindUserClick(ll6, bid.getText());
      }
      else
      {
        ll6.setVisibility(View.GONE);
      }

      LinearLayout ll7 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry7);
      ImageView iv7 = (ImageView) convertView.findViewById(R.id.skat_tournamententry7_icon);
      TextView tvName7 = (TextView) convertView.findViewById(R.id.skat_tournamententry7_name);
      TextView tvAmount7 = (TextView) convertView.findViewById(R.id.skat_tournamententry7_amount);
      TextView tvPoints7 = (TextView) convertView.findViewById(R.id.skat_tournamententry7_points);      
      // Eighth slot: index 7, shown when the bid list holds eight or more entries.
      if(round.getSeat() == 4 && round.getBids().size() > 7)
      {
        Bid bid = round.getBids().elementAt(7);
          
        ll7.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv7, bid))
        {
          tvName7.setText(bid.getText());
          tvAmount7.setText("");
          tvPoints7.setText("");
        }
        else
        {
          tvName7.setText("8. " + bid.getText());
          tvAmount7.setText(bid.getOwner());
          tvPoints7.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll7, bid.getText());
      }
      else
      {
        ll7.setVisibility(View.GONE);
      }

      LinearLayout ll8 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry8);
      ImageView iv8 = (ImageView) convertView.findViewById(R.id.skat_tournamententry8_icon);
      TextView tvName8 = (TextView) convertView.findViewById(R.id.skat_tournamententry8_name);
      TextView tvAmount8 = (TextView) convertView.findViewById(R.id.skat_tournamententry8_amount);
      TextView tvPoints8 = (TextView) convertView.findViewById(R.id.skat_tournamententry8_points);      
      // Index 8 appears with at least nine bids.
      if(round.getSeat() == 4 && round.getBids().size() > 8)
      {
        Bid bid = round.getBids().elementAt(8);
          
        ll8.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv8, bid))
        {
          tvName8.setText(bid.getText());
          tvAmount8.setText("");
          tvPoints8.setText("");
        }
        else
        {
          // Ninth place prints as 9. plus the text. The owner and level fill the other two
          // columns.
          tvName8.setText("9. " + bid.getText());
          tvAmount8.setText(bid.getOwner());
          tvPoints8.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll8, bid.getText());
      }
      else
      {
        ll8.setVisibility(View.GONE);
      }

      LinearLayout ll9 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry9);
      ImageView iv9 = (ImageView) convertView.findViewById(R.id.skat_tournamententry9_icon);
      TextView tvName9 = (TextView) convertView.findViewById(R.id.skat_tournamententry9_name);
      TextView tvAmount9 = (TextView) convertView.findViewById(R.id.skat_tournamententry9_amount);
      TextView tvPoints9 = (TextView) convertView.findViewById(R.id.skat_tournamententry9_points);      
      // Index 9 becomes visible from ten bids on. Its ranked label is 10. followed by the bid
      // text, so from here on the prefix has two digits.
      if(round.getSeat() == 4 && round.getBids().size() > 9)
      {
        Bid bid = round.getBids().elementAt(9);
          
        ll9.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv9, bid))
        {
          tvName9.setText(bid.getText());
          tvAmount9.setText("");
          tvPoints9.setText("");
        }
        else
        {
          tvName9.setText("10. " + bid.getText());
          tvAmount9.setText(bid.getOwner());
          tvPoints9.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll9, bid.getText());
      }
      else
      {
        ll9.setVisibility(View.GONE);
      }

      LinearLayout ll10 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry10);
      ImageView iv10 = (ImageView) convertView.findViewById(R.id.skat_tournamententry10_icon);
      TextView tvName10 = (TextView) convertView.findViewById(R.id.skat_tournamententry10_name);
      TextView tvAmount10 = (TextView) convertView.findViewById(R.id.skat_tournamententry10_amount);
      TextView tvPoints10 = (TextView) convertView.findViewById(R.id.skat_tournamententry10_points);      
      if(round.getSeat() == 4 && round.getBids().size() > 10)
      {
        Bid bid = round.getBids().elementAt(10);
          
        // Visibility is switched on before the texts are set. The icon call that follows may still
        // hide the icon child inside this otherwise visible row.
        ll10.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv10, bid))
        {
          tvName10.setText(bid.getText());
          tvAmount10.setText("");
          tvPoints10.setText("");
        }
        else
        {
          tvName10.setText("11. " + bid.getText());
          tvAmount10.setText(bid.getOwner());
          tvPoints10.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll10, bid.getText());
      }
      else
      {
        ll10.setVisibility(View.GONE);
      }

      LinearLayout ll11 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry11);
      ImageView iv11 = (ImageView) convertView.findViewById(R.id.skat_tournamententry11_icon);
      TextView tvName11 = (TextView) convertView.findViewById(R.id.skat_tournamententry11_name);
      TextView tvAmount11 = (TextView) convertView.findViewById(R.id.skat_tournamententry11_amount);
      TextView tvPoints11 = (TextView) convertView.findViewById(R.id.skat_tournamententry11_points);      
      // Index 11 requires at least 12 bids and, without an icon, shows rank 12.
      if(round.getSeat() == 4 && round.getBids().size() > 11)
      {
        Bid bid = round.getBids().elementAt(11);
          
        ll11.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv11, bid))
        {
          tvName11.setText(bid.getText());
          tvAmount11.setText("");
          tvPoints11.setText("");
        }
        else
        {
          tvName11.setText("12. " + bid.getText());
          tvAmount11.setText(bid.getOwner());
          tvPoints11.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll11, bid.getText());
      }
      else
      {
        ll11.setVisibility(View.GONE);
      }

      LinearLayout ll12 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry12);
      ImageView iv12 = (ImageView) convertView.findViewById(R.id.skat_tournamententry12_icon);
      TextView tvName12 = (TextView) convertView.findViewById(R.id.skat_tournamententry12_name);
      TextView tvAmount12 = (TextView) convertView.findViewById(R.id.skat_tournamententry12_amount);
      TextView tvPoints12 = (TextView) convertView.findViewById(R.id.skat_tournamententry12_points);      
      // Index 12 appears once the round holds thirteen bids.
      if(round.getSeat() == 4 && round.getBids().size() > 12)
      {
        Bid bid = round.getBids().elementAt(12);
          
        ll12.setVisibility(View.VISIBLE);
        
        // A bid value of 4 here shows ic4 and suppresses the 13. rank prefix, leaving amount and
        // points empty.
        if(setStatusIcon(!winners, iv12, bid))
        {
          tvName12.setText(bid.getText());
          tvAmount12.setText("");
          tvPoints12.setText("");
        }
        else
        {
          tvName12.setText("13. " + bid.getText());
          tvAmount12.setText(bid.getOwner());
          tvPoints12.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll12, bid.getText());
      }
      else
      {
        ll12.setVisibility(View.GONE);
      }

      LinearLayout ll13 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry13);
      ImageView iv13 = (ImageView) convertView.findViewById(R.id.skat_tournamententry13_icon);
      TextView tvName13 = (TextView) convertView.findViewById(R.id.skat_tournamententry13_name);
      TextView tvAmount13 = (TextView) convertView.findViewById(R.id.skat_tournamententry13_amount);
      TextView tvPoints13 = (TextView) convertView.findViewById(R.id.skat_tournamententry13_points);      
      // Fourteen bids or more are needed to show index 13.
      if(round.getSeat() == 4 && round.getBids().size() > 13)
      {
        Bid bid = round.getBids().elementAt(13);
          
        ll13.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv13, bid))
        {
          tvName13.setText(bid.getText());
          tvAmount13.setText("");
          tvPoints13.setText("");
        }
        else
        {
          tvName13.setText("14. " + bid.getText());
          tvAmount13.setText(bid.getOwner());
          tvPoints13.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll13, bid.getText());
      }
      else
      {
        ll13.setVisibility(View.GONE);
      }

      LinearLayout ll14 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry14);
      ImageView iv14 = (ImageView) convertView.findViewById(R.id.skat_tournamententry14_icon);
      TextView tvName14 = (TextView) convertView.findViewById(R.id.skat_tournamententry14_name);
      TextView tvAmount14 = (TextView) convertView.findViewById(R.id.skat_tournamententry14_amount);
      TextView tvPoints14 = (TextView) convertView.findViewById(R.id.skat_tournamententry14_points);      
      // Index 14 needs fifteen bids.
      if(round.getSeat() == 4 && round.getBids().size() > 14)
      {
        Bid bid = round.getBids().elementAt(14);
          
        ll14.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv14, bid))
        {
          tvName14.setText(bid.getText());
          tvAmount14.setText("");
          tvPoints14.setText("");
        }
        else
        {
          // Rank 15 belongs to index 14. The amount column gets getOwner() of that bid.
          tvName14.setText("15. " + bid.getText());
          tvAmount14.setText(bid.getOwner());
          tvPoints14.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll14, bid.getText());
      }
      else
      {
        ll14.setVisibility(View.GONE);
      }

      LinearLayout ll15 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry15);
      ImageView iv15 = (ImageView) convertView.findViewById(R.id.skat_tournamententry15_icon);
      TextView tvName15 = (TextView) convertView.findViewById(R.id.skat_tournamententry15_name);
      TextView tvAmount15 = (TextView) convertView.findViewById(R.id.skat_tournamententry15_amount);
      TextView tvPoints15 = (TextView) convertView.findViewById(R.id.skat_tournamententry15_points);      
      // Sixteenth slot, index 15, shown from sixteen bids on and otherwise set to GONE.
      if(round.getSeat() == 4 && round.getBids().size() > 15)
      {
        Bid bid = round.getBids().elementAt(15);
          
        ll15.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv15, bid))
        {
          tvName15.setText(bid.getText());
          tvAmount15.setText("");
          tvPoints15.setText("");
        }
        else
        {
          tvName15.setText("16. " + bid.getText());
          tvAmount15.setText(bid.getOwner());
          tvPoints15.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll15, bid.getText());
      }
      else
      {
        ll15.setVisibility(View.GONE);
      }

      LinearLayout ll16 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry16);
      ImageView iv16 = (ImageView) convertView.findViewById(R.id.skat_tournamententry16_icon);
      TextView tvName16 = (TextView) convertView.findViewById(R.id.skat_tournamententry16_name);
      TextView tvAmount16 = (TextView) convertView.findViewById(R.id.skat_tournamententry16_amount);
      TextView tvPoints16 = (TextView) convertView.findViewById(R.id.skat_tournamententry16_points);      
      // Index 16 needs at least seventeen bids.
      if(round.getSeat() == 4 && round.getBids().size() > 16)
      {
        Bid bid = round.getBids().elementAt(16);
          
        ll16.setVisibility(View.VISIBLE);
        
        // For index 16, a bid value of 5 shows ic5 and only the bid text.
        if(setStatusIcon(!winners, iv16, bid))
        {
          tvName16.setText(bid.getText());
          tvAmount16.setText("");
          tvPoints16.setText("");
        }
        else
        {
          tvName16.setText("17. " + bid.getText());
          tvAmount16.setText(bid.getOwner());
          tvPoints16.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll16, bid.getText());
      }
      else
      {
        ll16.setVisibility(View.GONE);
      }

      LinearLayout ll17 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry17);
      ImageView iv17 = (ImageView) convertView.findViewById(R.id.skat_tournamententry17_icon);
      TextView tvName17 = (TextView) convertView.findViewById(R.id.skat_tournamententry17_name);
      TextView tvAmount17 = (TextView) convertView.findViewById(R.id.skat_tournamententry17_amount);
      TextView tvPoints17 = (TextView) convertView.findViewById(R.id.skat_tournamententry17_points);      
      // Index 17 needs 18 bids. Its ranked form reads 18. plus the text.
      if(round.getSeat() == 4 && round.getBids().size() > 17)
      {
        Bid bid = round.getBids().elementAt(17);
          
        ll17.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv17, bid))
        {
          tvName17.setText(bid.getText());
          tvAmount17.setText("");
          tvPoints17.setText("");
        }
        else
        {
          tvName17.setText("18. " + bid.getText());
          tvAmount17.setText(bid.getOwner());
          tvPoints17.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll17, bid.getText());
      }
      else
      {
        ll17.setVisibility(View.GONE);
      }

      LinearLayout ll18 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry18);
      ImageView iv18 = (ImageView) convertView.findViewById(R.id.skat_tournamententry18_icon);
      TextView tvName18 = (TextView) convertView.findViewById(R.id.skat_tournamententry18_name);
      TextView tvAmount18 = (TextView) convertView.findViewById(R.id.skat_tournamententry18_amount);
      TextView tvPoints18 = (TextView) convertView.findViewById(R.id.skat_tournamententry18_points);      
      // Index 18 shows once nineteen bids exist.
      if(round.getSeat() == 4 && round.getBids().size() > 18)
      {
        Bid bid = round.getBids().elementAt(18);
          
        ll18.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv18, bid))
        {
          tvName18.setText(bid.getText());
          tvAmount18.setText("");
          tvPoints18.setText("");
        }
        else
        {
          tvName18.setText("19. " + bid.getText());
          tvAmount18.setText(bid.getOwner());
          // The points column of this nineteenth row shows getLevel() whenever the row is ranked,
          // because seat 4 makes winners false.
          tvPoints18.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll18, bid.getText());
      }
      else
      {
        ll18.setVisibility(View.GONE);
      }

      LinearLayout ll19 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry19);
      ImageView iv19 = (ImageView) convertView.findViewById(R.id.skat_tournamententry19_icon);
      TextView tvName19 = (TextView) convertView.findViewById(R.id.skat_tournamententry19_name);
      TextView tvAmount19 = (TextView) convertView.findViewById(R.id.skat_tournamententry19_amount);
      TextView tvPoints19 = (TextView) convertView.findViewById(R.id.skat_tournamententry19_points);      
      // Index 19 is shown once the round carries twenty bids.
      if(round.getSeat() == 4 && round.getBids().size() > 19)
      {
        Bid bid = round.getBids().elementAt(19);
          
        ll19.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv19, bid))
        {
          tvName19.setText(bid.getText());
          tvAmount19.setText("");
          tvPoints19.setText("");
        }
        else
        {
          tvName19.setText("20. " + bid.getText());
          tvAmount19.setText(bid.getOwner());
          tvPoints19.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll19, bid.getText());
      }
      else
      {
        ll19.setVisibility(View.GONE);
      }

      LinearLayout ll20 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry20);
      ImageView iv20 = (ImageView) convertView.findViewById(R.id.skat_tournamententry20_icon);
      TextView tvName20 = (TextView) convertView.findViewById(R.id.skat_tournamententry20_name);
      TextView tvAmount20 = (TextView) convertView.findViewById(R.id.skat_tournamententry20_amount);
      TextView tvPoints20 = (TextView) convertView.findViewById(R.id.skat_tournamententry20_points);      
      // Index 20 requires twenty-one bids.
      if(round.getSeat() == 4 && round.getBids().size() > 20)
      {
        Bid bid = round.getBids().elementAt(20);
          
        ll20.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv20, bid))
        {
          tvName20.setText(bid.getText());
          tvAmount20.setText("");
          tvPoints20.setText("");
        }
        else
        {
          // Twenty-first place: index 20 is labelled 21. when no icon applies.
          tvName20.setText("21. " + bid.getText());
          tvAmount20.setText(bid.getOwner());
          tvPoints20.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll20, bid.getText());
      }
      else
      {
        ll20.setVisibility(View.GONE);
      }

      LinearLayout ll21 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry21);
      ImageView iv21 = (ImageView) convertView.findViewById(R.id.skat_tournamententry21_icon);
      TextView tvName21 = (TextView) convertView.findViewById(R.id.skat_tournamententry21_name);
      TextView tvAmount21 = (TextView) convertView.findViewById(R.id.skat_tournamententry21_amount);
      TextView tvPoints21 = (TextView) convertView.findViewById(R.id.skat_tournamententry21_points);      
      // Rounds with 22 or more bids reach this index 21 row.
      if(round.getSeat() == 4 && round.getBids().size() > 21)
      {
        Bid bid = round.getBids().elementAt(21);
          
        ll21.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv21, bid))
        {
          tvName21.setText(bid.getText());
          tvAmount21.setText("");
          tvPoints21.setText("");
        }
        else
        {
          tvName21.setText("22. " + bid.getText());
          tvAmount21.setText(bid.getOwner());
          tvPoints21.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll21, bid.getText());
      }
      else
      {
        ll21.setVisibility(View.GONE);
      }

      LinearLayout ll22 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry22);
      ImageView iv22 = (ImageView) convertView.findViewById(R.id.skat_tournamententry22_icon);
      TextView tvName22 = (TextView) convertView.findViewById(R.id.skat_tournamententry22_name);
      TextView tvAmount22 = (TextView) convertView.findViewById(R.id.skat_tournamententry22_amount);
      TextView tvPoints22 = (TextView) convertView.findViewById(R.id.skat_tournamententry22_points);      
      // Index 22 needs twenty-three bids.
      if(round.getSeat() == 4 && round.getBids().size() > 22)
      {
        Bid bid = round.getBids().elementAt(22);
          
        ll22.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv22, bid))
        {
          // Icon case for index 22: only the bid text, with amount and points emptied.
          tvName22.setText(bid.getText());
          tvAmount22.setText("");
          tvPoints22.setText("");
        }
        else
        {
          tvName22.setText("23. " + bid.getText());
          tvAmount22.setText(bid.getOwner());
          tvPoints22.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll22, bid.getText());
      }
      else
      {
        ll22.setVisibility(View.GONE);
      }

      LinearLayout ll23 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry23);
      ImageView iv23 = (ImageView) convertView.findViewById(R.id.skat_tournamententry23_icon);
      TextView tvName23 = (TextView) convertView.findViewById(R.id.skat_tournamententry23_name);
      TextView tvAmount23 = (TextView) convertView.findViewById(R.id.skat_tournamententry23_amount);
      TextView tvPoints23 = (TextView) convertView.findViewById(R.id.skat_tournamententry23_points);      
      // Index 23 appears from 24 bids, and fewer bids keep it gone.
      if(round.getSeat() == 4 && round.getBids().size() > 23)
      {
        Bid bid = round.getBids().elementAt(23);
          
        ll23.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv23, bid))
        {
          tvName23.setText(bid.getText());
          tvAmount23.setText("");
          tvPoints23.setText("");
        }
        else
        {
          tvName23.setText("24. " + bid.getText());
          tvAmount23.setText(bid.getOwner());
          tvPoints23.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll23, bid.getText());
      }
      else
      {
        ll23.setVisibility(View.GONE);
      }

      LinearLayout ll24 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry24);
      ImageView iv24 = (ImageView) convertView.findViewById(R.id.skat_tournamententry24_icon);
      TextView tvName24 = (TextView) convertView.findViewById(R.id.skat_tournamententry24_name);
      TextView tvAmount24 = (TextView) convertView.findViewById(R.id.skat_tournamententry24_amount);
      TextView tvPoints24 = (TextView) convertView.findViewById(R.id.skat_tournamententry24_points);      
      // Index 24 needs twenty-five bids.
      if(round.getSeat() == 4 && round.getBids().size() > 24)
      {
        Bid bid = round.getBids().elementAt(24);
          
        ll24.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv24, bid))
        {
          tvName24.setText(bid.getText());
          tvAmount24.setText("");
          tvPoints24.setText("");
        }
        else
        {
          tvName24.setText("25. " + bid.getText());
          tvAmount24.setText(bid.getOwner());
          tvPoints24.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        // Tapping the twenty-fifth row opens ReadCardActivity for this bid's text, after selecting
        // the matching or placeholder user.
        bindUserClick(ll24, bid.getText());
      }
      else
      {
        ll24.setVisibility(View.GONE);
      }

      LinearLayout ll25 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry25);
      ImageView iv25 = (ImageView) convertView.findViewById(R.id.skat_tournamententry25_icon);
      TextView tvName25 = (TextView) convertView.findViewById(R.id.skat_tournamententry25_name);
      TextView tvAmount25 = (TextView) convertView.findViewById(R.id.skat_tournamententry25_amount);
      TextView tvPoints25 = (TextView) convertView.findViewById(R.id.skat_tournamententry25_points);      
      // Index 25 needs at least 26 bids, and its ranked label is 26.
      if(round.getSeat() == 4 && round.getBids().size() > 25)
      {
        Bid bid = round.getBids().elementAt(25);
          
        ll25.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv25, bid))
        {
          tvName25.setText(bid.getText());
          tvAmount25.setText("");
          tvPoints25.setText("");
        }
        else
        {
          tvName25.setText("26. " + bid.getText());
          tvAmount25.setText(bid.getOwner());
          tvPoints25.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll25, bid.getText());
      }
      else
      {
        ll25.setVisibility(View.GONE);
      }

      LinearLayout ll26 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry26);
      ImageView iv26 = (ImageView) convertView.findViewById(R.id.skat_tournamententry26_icon);
      TextView tvName26 = (TextView) convertView.findViewById(R.id.skat_tournamententry26_name);
      TextView tvAmount26 = (TextView) convertView.findViewById(R.id.skat_tournamententry26_amount);
      TextView tvPoints26 = (TextView) convertView.findViewById(R.id.skat_tournamententry26_points);      
      // Index 26 needs twenty-seven bids.
      if(round.getSeat() == 4 && round.getBids().size() > 26)
      {
        Bid bid = round.getBids().elementAt(26);
          
        ll26.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv26, bid))
        {
          tvName26.setText(bid.getText());
          tvAmount26.setText("");
          tvPoints26.setText("");
        }
        else
        {
          tvName26.setText("27. " + bid.getText());
          tvAmount26.setText(bid.getOwner());
          tvPoints26.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll26, bid.getText());
      }
      else
      {
        // Hidden when the round is not seat 4 or has 26 bids or fewer.
        ll26.setVisibility(View.GONE);
      }

      LinearLayout ll27 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry27);
      ImageView iv27 = (ImageView) convertView.findViewById(R.id.skat_tournamententry27_icon);
      TextView tvName27 = (TextView) convertView.findViewById(R.id.skat_tournamententry27_name);
      TextView tvAmount27 = (TextView) convertView.findViewById(R.id.skat_tournamententry27_amount);
      TextView tvPoints27 = (TextView) convertView.findViewById(R.id.skat_tournamententry27_points);      
      // Index 27 shows from 28 bids on.
      if(round.getSeat() == 4 && round.getBids().size() > 27)
      {
        Bid bid = round.getBids().elementAt(27);
          
        ll27.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv27, bid))
        {
          tvName27.setText(bid.getText());
          tvAmount27.setText("");
          tvPoints27.setText("");
        }
        else
        {
          tvName27.setText("28. " + bid.getText());
          tvAmount27.setText(bid.getOwner());
          tvPoints27.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll27, bid.getText());
      }
      else
      {
        ll27.setVisibility(View.GONE);
      }

      LinearLayout ll28 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry28);
      ImageView iv28 = (ImageView) convertView.findViewById(R.id.skat_tournamententry28_icon);
      TextView tvName28 = (TextView) convertView.findViewById(R.id.skat_tournamententry28_name);
      TextView tvAmount28 = (TextView) convertView.findViewById(R.id.skat_tournamententry28_amount);
      TextView tvPoints28 = (TextView) convertView.findViewById(R.id.skat_tournamententry28_points);      
      // Index 28 shows once twenty-nine bids are present.
      if(round.getSeat() == 4 && round.getBids().size() > 28)
      {
        Bid bid = round.getBids().elementAt(28);
          
        ll28.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv28, bid))
        {
          tvName28.setText(bid.getText());
          tvAmount28.setText("");
          tvPoints28.setText("");
        }
        else
        {
          // Twenty-ninth place is written as 29. before the bid text.
          tvName28.setText("29. " + bid.getText());
          tvAmount28.setText(bid.getOwner());
          tvPoints28.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll28, bid.getText());
      }
      else
      {
        ll28.setVisibility(View.GONE);
      }

      LinearLayout ll29 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry29);
      ImageView iv29 = (ImageView) convertView.findViewById(R.id.skat_tournamententry29_icon);
      TextView tvName29 = (TextView) convertView.findViewById(R.id.skat_tournamententry29_name);
      TextView tvAmount29 = (TextView) convertView.findViewById(R.id.skat_tournamententry29_amount);
      TextView tvPoints29 = (TextView) convertView.findViewById(R.id.skat_tournamententry29_points);      
      // Index 29 is the thirtieth row and needs thirty bids.
      if(round.getSeat() == 4 && round.getBids().size() > 29)
      {
        Bid bid = round.getBids().elementAt(29);
          
        ll29.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv29, bid))
        {
          tvName29.setText(bid.getText());
          tvAmount29.setText("");
          tvPoints29.setText("");
        }
        else
        {
          tvName29.setText("30. " + bid.getText());
          tvAmount29.setText(bid.getOwner());
          tvPoints29.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll29, bid.getText());
      }
      else
      {
        ll29.setVisibility(View.GONE);
      }

      LinearLayout ll30 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry30);
      ImageView iv30 = (ImageView) convertView.findViewById(R.id.skat_tournamententry30_icon);
      TextView tvName30 = (TextView) convertView.findViewById(R.id.skat_tournamententry30_name);
      TextView tvAmount30 = (TextView) convertView.findViewById(R.id.skat_tournamententry30_amount);
      TextView tvPoints30 = (TextView) convertView.findViewById(R.id.skat_tournamententry30_points);      
      // Index 30 requires thirty-one bids.
      if(round.getSeat() == 4 && round.getBids().size() > 30)
      {
        Bid bid = round.getBids().elementAt(30);
          
        ll30.setVisibility(View.VISIBLE);
        
        // A value of 1 on this bid shows the default ic1 icon and drops the rank 31.
        if(setStatusIcon(!winners, iv30, bid))
        {
          tvName30.setText(bid.getText());
          tvAmount30.setText("");
          tvPoints30.setText("");
        }
        else
        {
          tvName30.setText("31. " + bid.getText());
          tvAmount30.setText(bid.getOwner());
          tvPoints30.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll30, bid.getText());
      }
      else
      {
        ll30.setVisibility(View.GONE);
      }

      LinearLayout ll31 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry31);
      ImageView iv31 = (ImageView) convertView.findViewById(R.id.skat_tournamententry31_icon);
      TextView tvName31 = (TextView) convertView.findViewById(R.id.skat_tournamententry31_name);
      TextView tvAmount31 = (TextView) convertView.findViewById(R.id.skat_tournamententry31_amount);
      TextView tvPoints31 = (TextView) convertView.findViewById(R.id.skat_tournamententry31_points);      
      // Index 31 requires 32 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 31)
      {
        Bid bid = round.getBids().elementAt(31);
          
        ll31.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv31, bid))
        {
          tvName31.setText(bid.getText());
          tvAmount31.setText("");
          tvPoints31.setText("");
        }
        else
        {
          tvName31.setText("32. " + bid.getText());
          tvAmount31.setText(bid.getOwner());
          tvPoints31.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll31, bid.getText());
      }
      else
      {
        ll31.setVisibility(View.GONE);
      }

      LinearLayout ll32 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry32);
      ImageView iv32 = (ImageView) convertView.findViewById(R.id.skat_tournamententry32_icon);
      TextView tvName32 = (TextView) convertView.findViewById(R.id.skat_tournamententry32_name);
      TextView tvAmount32 = (TextView) convertView.findViewById(R.id.skat_tournamententry32_amount);
      TextView tvPoints32 = (TextView) convertView.findViewById(R.id.skat_tournamententry32_points);      
      // Index 32 needs thirty-three bids.
      if(round.getSeat() == 4 && round.getBids().size() > 32)
      {
        Bid bid = round.getBids().elementAt(32);
          
        ll32.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv32, bid))
        {
          tvName32.setText(bid.getText());
          tvAmount32.setText("");
          tvPoints32.setText("");
        }
        else
        {
          // Rank 33 for index 32, with the owner in the amount column.
          tvName32.setText("33. " + bid.getText());
          tvAmount32.setText(bid.getOwner());
          tvPoints32.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll32, bid.getText());
      }
      else
      {
        ll32.setVisibility(View.GONE);
      }

      LinearLayout ll33 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry33);
      ImageView iv33 = (ImageView) convertView.findViewById(R.id.skat_tournamententry33_icon);
      TextView tvName33 = (TextView) convertView.findViewById(R.id.skat_tournamententry33_name);
      TextView tvAmount33 = (TextView) convertView.findViewById(R.id.skat_tournamententry33_amount);
      TextView tvPoints33 = (TextView) convertView.findViewById(R.id.skat_tournamententry33_points);      
      // Index 33 appears once 34 bids exist.
      if(round.getSeat() == 4 && round.getBids().size() > 33)
      {
        Bid bid = round.getBids().elementAt(33);
          
        ll33.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv33, bid))
        {
          tvName33.setText(bid.getText());
          tvAmount33.setText("");
          tvPoints33.setText("");
        }
        else
        {
          tvName33.setText("34. " + bid.getText());
          tvAmount33.setText(bid.getOwner());
          tvPoints33.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll33, bid.getText());
      }
      else
      {
        ll33.setVisibility(View.GONE);
      }

      LinearLayout ll34 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry34);
      ImageView iv34 = (ImageView) convertView.findViewById(R.id.skat_tournamententry34_icon);
      TextView tvName34 = (TextView) convertView.findViewById(R.id.skat_tournamententry34_name);
      TextView tvAmount34 = (TextView) convertView.findViewById(R.id.skat_tournamententry34_amount);
      TextView tvPoints34 = (TextView) convertView.findViewById(R.id.skat_tournamententry34_points);      
      // Index 34 shows from thirty-five bids.
      if(round.getSeat() == 4 && round.getBids().size() > 34)
      {
        Bid bid = round.getBids().elementAt(34);
          
        ll34.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv34, bid))
        {
          tvName34.setText(bid.getText());
          tvAmount34.setText("");
          tvPoints34.setText("");
        }
        else
        {
          tvName34.setText("35. " + bid.getText());
          tvAmount34.setText(bid.getOwner());
          // The points for rank 35 come from getLevel() of the bid at index 34.
          tvPoints34.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll34, bid.getText());
      }
      else
      {
        ll34.setVisibility(View.GONE);
      }

      LinearLayout ll35 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry35);
      ImageView iv35 = (ImageView) convertView.findViewById(R.id.skat_tournamententry35_icon);
      TextView tvName35 = (TextView) convertView.findViewById(R.id.skat_tournamententry35_name);
      TextView tvAmount35 = (TextView) convertView.findViewById(R.id.skat_tournamententry35_amount);
      TextView tvPoints35 = (TextView) convertView.findViewById(R.id.skat_tournamententry35_points);      
      // Index 35 needs 36 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 35)
      {
        Bid bid = round.getBids().elementAt(35);
          
        ll35.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv35, bid))
        {
          tvName35.setText(bid.getText());
          tvAmount35.setText("");
          tvPoints35.setText("");
        }
        else
        {
          tvName35.setText("36. " + bid.getText());
          tvAmount35.setText(bid.getOwner());
          tvPoints35.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll35, bid.getText());
      }
      else
      {
        ll35.setVisibility(View.GONE);
      }

      LinearLayout ll36 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry36);
      ImageView iv36 = (ImageView) convertView.findViewById(R.id.skat_tournamententry36_icon);
      TextView tvName36 = (TextView) convertView.findViewById(R.id.skat_tournamententry36_name);
      TextView tvAmount36 = (TextView) convertView.findViewById(R.id.skat_tournamententry36_amount);
      TextView tvPoints36 = (TextView) convertView.findViewById(R.id.skat_tournamententry36_points);      
      // Index 36 needs thirty-seven bids.
      if(round.getSeat() == 4 && round.getBids().size() > 36)
      {
        Bid bid = round.getBids().elementAt(36);
          
        ll36.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv36, bid))
        {
          tvName36.setText(bid.getText());
          tvAmount36.setText("");
          tvPoints36.setText("");
        }
        else
        {
          tvName36.setText("37. " + bid.getText());
          tvAmount36.setText(bid.getOwner());
          tvPoints36.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll36, bid.getText());
      }
      else
      {
        // A round with 36 bids or fewer leaves index 36 hidden.
        ll36.setVisibility(View.GONE);
      }

      LinearLayout ll37 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry37);
      ImageView iv37 = (ImageView) convertView.findViewById(R.id.skat_tournamententry37_icon);
      TextView tvName37 = (TextView) convertView.findViewById(R.id.skat_tournamententry37_name);
      TextView tvAmount37 = (TextView) convertView.findViewById(R.id.skat_tournamententry37_amount);
      TextView tvPoints37 = (TextView) convertView.findViewById(R.id.skat_tournamententry37_points);      
      // Index 37 is visible with at least 38 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 37)
      {
        Bid bid = round.getBids().elementAt(37);
          
        ll37.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv37, bid))
        {
          tvName37.setText(bid.getText());
          tvAmount37.setText("");
          tvPoints37.setText("");
        }
        else
        {
          tvName37.setText("38. " + bid.getText());
          tvAmount37.setText(bid.getOwner());
          tvPoints37.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll37, bid.getText());
      }
      else
      {
        ll37.setVisibility(View.GONE);
      }

      LinearLayout ll38 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry38);
      ImageView iv38 = (ImageView) convertView.findViewById(R.id.skat_tournamententry38_icon);
      TextView tvName38 = (TextView) convertView.findViewById(R.id.skat_tournamententry38_name);
      TextView tvAmount38 = (TextView) convertView.findViewById(R.id.skat_tournamententry38_amount);
      TextView tvPoints38 = (TextView) convertView.findViewById(R.id.skat_tournamententry38_points);      
      // Index 38 shows with thirty-nine bids.
      if(round.getSeat() == 4 && round.getBids().size() > 38)
      {
        Bid bid = round.getBids().elementAt(38);
          
        ll38.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv38, bid))
        {
          tvName38.setText(bid.getText());
          tvAmount38.setText("");
          tvPoints38.setText("");
        }
        else
        {
          // Thirty-ninth place label: 39. and the bid text.
          tvName38.setText("39. " + bid.getText());
          tvAmount38.setText(bid.getOwner());
          tvPoints38.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll38, bid.getText());
      }
      else
      {
        ll38.setVisibility(View.GONE);
      }

      LinearLayout ll39 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry39);
      ImageView iv39 = (ImageView) convertView.findViewById(R.id.skat_tournamententry39_icon);
      TextView tvName39 = (TextView) convertView.findViewById(R.id.skat_tournamententry39_name);
      TextView tvAmount39 = (TextView) convertView.findViewById(R.id.skat_tournamententry39_amount);
      TextView tvPoints39 = (TextView) convertView.findViewById(R.id.skat_tournamententry39_points);      
      // Index 39 shows once forty bids are present.
      if(round.getSeat() == 4 && round.getBids().size() > 39)
      {
        Bid bid = round.getBids().elementAt(39);
          
        ll39.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv39, bid))
        {
          tvName39.setText(bid.getText());
          tvAmount39.setText("");
          tvPoints39.setText("");
        }
        else
        {
          tvName39.setText("40. " + bid.getText());
          tvAmount39.setText(bid.getOwner());
          tvPoints39.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll39, bid.getText());
      }
      else
      {
        ll39.setVisibility(View.GONE);
      }

      LinearLayout ll40 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry40);
      ImageView iv40 = (ImageView) convertView.findViewById(R.id.skat_tournamententry40_icon);
      TextView tvName40 = (TextView) convertView.findViewById(R.id.skat_tournamententry40_name);
      TextView tvAmount40 = (TextView) convertView.findViewById(R.id.skat_tournamententry40_amount);
      TextView tvPoints40 = (TextView) convertView.findViewById(R.id.skat_tournamententry40_points);      
      // Index 40 needs forty-one bids.
      if(round.getSeat() == 4 && round.getBids().size() > 40)
      {
        Bid bid = round.getBids().elementAt(40);
          
        // The row for index 40 is shown before its icon and text are decided.
        ll40.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv40, bid))
        {
          tvName40.setText(bid.getText());
          tvAmount40.setText("");
          tvPoints40.setText("");
        }
        else
        {
          tvName40.setText("41. " + bid.getText());
          tvAmount40.setText(bid.getOwner());
          tvPoints40.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll40, bid.getText());
      }
      else
      {
        ll40.setVisibility(View.GONE);
      }

      LinearLayout ll41 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry41);
      ImageView iv41 = (ImageView) convertView.findViewById(R.id.skat_tournamententry41_icon);
      TextView tvName41 = (TextView) convertView.findViewById(R.id.skat_tournamententry41_name);
      TextView tvAmount41 = (TextView) convertView.findViewById(R.id.skat_tournamententry41_amount);
      TextView tvPoints41 = (TextView) convertView.findViewById(R.id.skat_tournamententry41_points);      
      // Index 41 requires 42 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 41)
      {
        Bid bid = round.getBids().elementAt(41);
          
        ll41.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv41, bid))
        {
          tvName41.setText(bid.getText());
          tvAmount41.setText("");
          tvPoints41.setText("");
        }
        else
        {
          tvName41.setText("42. " + bid.getText());
          tvAmount41.setText(bid.getOwner());
          tvPoints41.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll41, bid.getText());
      }
      else
      {
        ll41.setVisibility(View.GONE);
      }

      LinearLayout ll42 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry42);
      ImageView iv42 = (ImageView) convertView.findViewById(R.id.skat_tournamententry42_icon);
      TextView tvName42 = (TextView) convertView.findViewById(R.id.skat_tournamententry42_name);
      TextView tvAmount42 = (TextView) convertView.findViewById(R.id.skat_tournamententry42_amount);
      TextView tvPoints42 = (TextView) convertView.findViewById(R.id.skat_tournamententry42_points);      
      // Index 42 shows once forty-three bids exist.
      if(round.getSeat() == 4 && round.getBids().size() > 42)
      {
        Bid bid = round.getBids().elementAt(42);
          
        ll42.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv42, bid))
        {
          tvName42.setText(bid.getText());
          tvAmount42.setText("");
          tvPoints42.setText("");
        }
        else
        {
          // Rank 43 for index 42.
          tvName42.setText("43. " + bid.getText());
          tvAmount42.setText(bid.getOwner());
          tvPoints42.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll42, bid.getText());
      }
      else
      {
        ll42.setVisibility(View.GONE);
      }

      LinearLayout ll43 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry43);
      ImageView iv43 = (ImageView) convertView.findViewById(R.id.skat_tournamententry43_icon);
      TextView tvName43 = (TextView) convertView.findViewById(R.id.skat_tournamententry43_name);
      TextView tvAmount43 = (TextView) convertView.findViewById(R.id.skat_tournamententry43_amount);
      TextView tvPoints43 = (TextView) convertView.findViewById(R.id.skat_tournamententry43_points);      
      // Index 43 needs 44 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 43)
      {
        Bid bid = round.getBids().elementAt(43);
          
        ll43.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv43, bid))
        {
          tvName43.setText(bid.getText());
          tvAmount43.setText("");
          tvPoints43.setText("");
        }
        else
        {
          tvName43.setText("44. " + bid.getText());
          tvAmount43.setText(bid.getOwner());
          tvPoints43.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll43, bid.getText());
      }
      else
      {
        ll43.setVisibility(View.GONE);
      }

      LinearLayout ll44 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry44);
      ImageView iv44 = (ImageView) convertView.findViewById(R.id.skat_tournamententry44_icon);
      TextView tvName44 = (TextView) convertView.findViewById(R.id.skat_tournamententry44_name);
      TextView tvAmount44 = (TextView) convertView.findViewById(R.id.skat_tournamententry44_amount);
      TextView tvPoints44 = (TextView) convertView.findViewById(R.id.skat_tournamententry44_points);      
      // Index 44 needs forty-five bids.
      if(round.getSeat() == 4 && round.getBids().size() > 44)
      {
        Bid bid = round.getBids().elementAt(44);
          
        ll44.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv44, bid))
        {
          tvName44.setText(bid.getText());
          tvAmount44.setText("");
          tvPoints44.setText("");
        }
        else
        {
          tvName44.setText("45. " + bid.getText());
          tvAmount44.setText(bid.getOwner());
          tvPoints44.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        // A click on the forty-fifth row selects the user named by this bid.
        bindUserClick(ll44, bid.getText());
      }
      else
      {
        ll44.setVisibility(View.GONE);
      }

      LinearLayout ll45 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry45);
      ImageView iv45 = (ImageView) convertView.findViewById(R.id.skat_tournamententry45_icon);
      TextView tvName45 = (TextView) convertView.findViewById(R.id.skat_tournamententry45_name);
      TextView tvAmount45 = (TextView) convertView.findViewById(R.id.skat_tournamententry45_amount);
      TextView tvPoints45 = (TextView) convertView.findViewById(R.id.skat_tournamententry45_points);      
      // Index 45 shows from 46 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 45)
      {
        Bid bid = round.getBids().elementAt(45);
          
        ll45.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv45, bid))
        {
          tvName45.setText(bid.getText());
          tvAmount45.setText("");
          tvPoints45.setText("");
        }
        else
        {
          tvName45.setText("46. " + bid.getText());
          tvAmount45.setText(bid.getOwner());
          tvPoints45.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll45, bid.getText());
      }
      else
      {
        ll45.setVisibility(View.GONE);
      }

      LinearLayout ll46 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry46);
      ImageView iv46 = (ImageView) convertView.findViewById(R.id.skat_tournamententry46_icon);
      TextView tvName46 = (TextView) convertView.findViewById(R.id.skat_tournamententry46_name);
      TextView tvAmount46 = (TextView) convertView.findViewById(R.id.skat_tournamententry46_amount);
      TextView tvPoints46 = (TextView) convertView.findViewById(R.id.skat_tournamententry46_points);      
      // Index 46 needs forty-seven bids.
      if(round.getSeat() == 4 && round.getBids().size() > 46)
      {
        Bid bid = round.getBids().elementAt(46);
          
        ll46.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv46, bid))
        {
          tvName46.setText(bid.getText());
          tvAmount46.setText("");
          tvPoints46.setText("");
        }
        else
        {
          // Rank 47 for the bid at index 46.
          tvName46.setText("47. " + bid.getText());
          tvAmount46.setText(bid.getOwner());
          tvPoints46.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll46, bid.getText());
      }
      else
      {
        ll46.setVisibility(View.GONE);
      }

      LinearLayout ll47 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry47);
      ImageView iv47 = (ImageView) convertView.findViewById(R.id.skat_tournamententry47_icon);
      TextView tvName47 = (TextView) convertView.findViewById(R.id.skat_tournamententry47_name);
      TextView tvAmount47 = (TextView) convertView.findViewById(R.id.skat_tournamententry47_amount);
      TextView tvPoints47 = (TextView) convertView.findViewById(R.id.skat_tournamententry47_points);      
      // Index 47 shows from 48 bids.
      if(round.getSeat() == 4 && round.getBids().size() > 47)
      {
        Bid bid = round.getBids().elementAt(47);
          
        ll47.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv47, bid))
        {
          tvName47.setText(bid.getText());
          tvAmount47.setText("");
          tvPoints47.setText("");
        }
        else
        {
          tvName47.setText("48. " + bid.getText());
          tvAmount47.setText(bid.getOwner());
          tvPoints47.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll47, bid.getText());
      }
      else
      {
        ll47.setVisibility(View.GONE);
      }

      LinearLayout ll48 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry48);
      ImageView iv48 = (ImageView) convertView.findViewById(R.id.skat_tournamententry48_icon);
      TextView tvName48 = (TextView) convertView.findViewById(R.id.skat_tournamententry48_name);
      TextView tvAmount48 = (TextView) convertView.findViewById(R.id.skat_tournamententry48_amount);
      TextView tvPoints48 = (TextView) convertView.findViewById(R.id.skat_tournamententry48_points);      
      // Index 48 needs forty-nine bids.
      if(round.getSeat() == 4 && round.getBids().size() > 48)
      {
        Bid bid = round.getBids().elementAt(48);
          
        ll48.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv48, bid))
        {
          tvName48.setText(bid.getText());
          tvAmount48.setText("");
          tvPoints48.setText("");
        }
        else
        {
          // Forty-ninth place: 49. plus the text.
          tvName48.setText("49. " + bid.getText());
          tvAmount48.setText(bid.getOwner());
          tvPoints48.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll48, bid.getText());
      }
      else
      {
        ll48.setVisibility(View.GONE);
      }

      LinearLayout ll49 = (LinearLayout) convertView.findViewById(R.id.skat_tournamententry49);
      ImageView iv49 = (ImageView) convertView.findViewById(R.id.skat_tournamententry49_icon);
      TextView tvName49 = (TextView) convertView.findViewById(R.id.skat_tournamententry49_name);
      TextView tvAmount49 = (TextView) convertView.findViewById(R.id.skat_tournamententry49_amount);
      TextView tvPoints49 = (TextView) convertView.findViewById(R.id.skat_tournamententry49_points);      
      // Last slot: index 49 shows with fifty or more bids. Any bid past index 49 has no row in
      // this layout and is not drawn.
      if(round.getSeat() == 4 && round.getBids().size() > 49)
      {
        Bid bid = round.getBids().elementAt(49);
          
        ll49.setVisibility(View.VISIBLE);
        
        if(setStatusIcon(!winners, iv49, bid))
        {
          tvName49.setText(bid.getText());
          tvAmount49.setText("");
          tvPoints49.setText("");
        }
        else
        {
          // Rank 50 is the highest label this method writes.
          tvName49.setText("50. " + bid.getText());
          tvAmount49.setText(bid.getOwner());
          tvPoints49.setText("" + ((winners) ? "" : bid.getLevel()));
        }
        
        bindUserClick(ll49, bid.getText());
      }
      else
      {
        ll49.setVisibility(View.GONE);
      }
    }

    // The filled row, reused or newly inflated, goes back to the list. Every path above has set
    // each part it touches.
    return convertView;
  }

}
