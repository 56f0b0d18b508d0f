/*
 * Shows the four-seat waiting list for automatic backgammon table assignment and lets the user
 * join or leave it. The game client comes from DataManager, and its ownEntry Table is read once in
 * onCreate. onStart registers the activity with the client for status changes and with the table
 * for data changes, and onStop removes both, so updates only arrive while the screen is visible.
 * join and leave send a request and show a progress dialog that stays open until a status callback
 * reports the client status matching the request, or until the table empties and the activity
 * closes. updateViews fills each seat from table.players and sets the visibility of the join and
 * leave buttons from the client status.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class BackgammonDetailAutomaticTableActivity extends Activity implements GameServiceClient.StatusListener, Table.Listener {
    private static final String TAG = BackgammonDetailAutomaticTableActivity.class.getName();

    private GameServiceClient controller;
    private Table table;
    private TextView playerCountView;
    private Button player1Button;
    private Button player2Button;
    private Button player3Button;
    private Button player4Button;

    private Button ranking1Button;
    private Button ranking2Button;
    private Button ranking3Button;
    private Button ranking4Button;

    private Button joinButton;
    private Button leaveButton;
    private ProgressDialog progressDialog;
    /**
     * Records which request is pending, so onStatusChanged can tell whether status 5 or status 12
     * completes it.
     */
    private boolean leaving;

    private ImageButton player1Image;
    private ImageButton player2Image;
    private ImageButton player3Image;
    private ImageButton player4Image;

    private RelativeLayout player1Border;
    private RelativeLayout player2Border;
    private RelativeLayout player3Border;
    private RelativeLayout player4Border;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backgammon_detail_automatic_table);

        playerCountView = (TextView) findViewById(R.id.backgammon_detail_automatic_table_playernumber);
        player1Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_player1);
        player2Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_player2);
        player3Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_player3);
        player4Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_player4);

        ranking1Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_ranking1);
        ranking2Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_ranking2);
        ranking3Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_ranking3);
        ranking4Button = (Button) findViewById(R.id.backgammon_detail_automatic_table_ranking4);

        player1Image = (ImageButton) findViewById(R.id.backgammon_detail_automatic_table_player1_image);
        player2Image = (ImageButton) findViewById(R.id.backgammon_detail_automatic_table_player2_image);
        player3Image = (ImageButton) findViewById(R.id.backgammon_detail_automatic_table_player3_image);
        player4Image = (ImageButton) findViewById(R.id.backgammon_detail_automatic_table_player4_image);

        player1Border = (RelativeLayout) findViewById(R.id.backgammon_detail_automatic_table_player1_image_border);
        player2Border = (RelativeLayout) findViewById(R.id.backgammon_detail_automatic_table_player2_image_border);
        player3Border = (RelativeLayout) findViewById(R.id.backgammon_detail_automatic_table_player3_image_border);
        player4Border = (RelativeLayout) findViewById(R.id.backgammon_detail_automatic_table_player4_image_border);

        joinButton = (Button) findViewById(R.id.backgammon_detail_automatic_table_button_join);
        leaveButton = (Button) findViewById(R.id.backgammon_detail_automatic_table_leave);


        // Both references are fixed for the activity's lifetime. table may be null, in which case
        // onStart skips listener registration and the view update.
        controller = DataManager.getInstance().phoenixGameB;
        table = controller.ownEntry;

        // Closes at once when an own entry exists and is not finished; a null or finished entry
        // keeps the screen open.
        if(table!=null && !table.finished) {
            finish();
        }

    }

    /**
     * The tag is the seat's User, set by updateViews and cleared to null for empty seats, so
     * tapping an empty seat does nothing. The user is stored in DataManager.selectedUser before
     * the card screen starts, and the write button is disabled unless DataManager reports
     * invisible mode.
     */
    public void showVK(View v) {
        User user = (User) v.getTag();
        if(user!=null) {
            // show VK
            Intent intent = new Intent(this, ReadCardActivity.class);
            intent.putExtra("username", user.name);
            DataManager.getInstance().selectedUser = user;
            if(!DataManager.getInstance().isInvisible()) {
                intent.putExtra("disable_write_button", "disable_write_button");
            }
            startActivity(intent);
        }

    }

    public void join(View v) {
        try {
            // Cleared before sending, so that a later status 12 counts as completing the join.
            leaving = false;
            progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
            // If sending throws, the dialog is closed again right away and no error is shown.
            controller.sendEnterRandomList();
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Nulls the field after dismissing, so repeated calls from callbacks do nothing; any exception
     * from dismiss is ignored.
     */
    private void dismissProgressDialog() {
        try {
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            progressDialog=null;
        } catch (Exception e) { }
    }

    public void back(View v) {
        finish();
    }

    public void leave(View v) {
        try {
            // Set before sending, so that only a later status 5 closes the leaving dialog.
            leaving = true;
            progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
            controller.sendLeaveRandomList();
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        // Registers this screen as current first. A dropped connection logs the user out;
        // otherwise pending invites open the payment screen.
        DataManager.getInstance().setCurrentActivity(this);

        if(ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();

        } else if(DataManager.getInstance().hasOpenInvites()) {
            DataManager.getInstance().showPaymentActivity((Context) this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        MainApplication app = (MainApplication) getApplication();
        app.trackScreen("BackgammonDetailAutomaticTableActivity");

        // Registering here and removing in onStop limits callbacks to the visible period, and the
        // immediate updateViews catches up on changes made while the screen was stopped.
        controller.addStatusListener(this);
        if (table != null) {
            table.addListener(this);
            updateViews();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        controller.removeStatusListener(this);
        if (table != null) {
            table.removeListener(this);
        }
        super.onStop();
    }

    /**
     * Needs a non-null table with a non-null player list. Seat n is filled only when more than n
     * players are present; otherwise its tags are cleared, the border hidden, the name blanked and
     * the ranking badge removed. The four seat blocks are identical apart from their index and
     * views.
     */
    private void updateViews() {
        playerCountView.setText(table.players.size() + "/" + table.getPlayerCount() + " " + getString(R.string.player));
        if (table.players.size() > 0) {
            player1Button.setText(table.players.elementAt(0).title);
            player1Button.setTextColor(table.players.elementAt(0).getBorderColor());
            int ranking = table.players.elementAt(0).prize;
            // A non-zero prize picks a crown by band and shows the number only below 500: 120
            // shows the plain crown with "120", 750 the 500 crown with no text, and -3 the red
            // crown with "-3". A prize of 0 shows the plain backgammon icon.
            if(ranking!=0) {
                ranking1Button.setBackgroundResource(ranking<0?R.drawable.icon_crownred:(ranking<500?R.drawable.icon_crown:(ranking<1000?R.drawable.icon_crown500:R.drawable.icon_crown1000)));
                ranking1Button.setText(ranking<500?ranking+"":"");
                ranking1Button.setVisibility(View.VISIBLE);
            } else {
                ranking1Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                ranking1Button.setText("");
                ranking1Button.setVisibility(View.VISIBLE);
            }
            // The owner becomes the tag of the image, name and ranking views, so any of them opens
            // the same card in showVK.
            User own = table.players.elementAt(0).owner;
            loadPlayerImage(player1Image, own, player1Border);
            player1Image.setTag(own);
            player1Button.setTag(own);
            ranking1Button.setTag(own);
        } else {
            player1Image.setTag(null);
            player1Button.setTag(null);
            ranking1Button.setTag(null);
            player1Border.setVisibility(View.INVISIBLE);
            player1Button.setText("");
            ranking1Button.setVisibility(View.GONE);
        }
        if (table.players.size() > 1) {
            player2Button.setText(table.players.elementAt(1).title);
            player2Button.setTextColor(table.players.elementAt(1).getBorderColor());
            int ranking = table.players.elementAt(1).prize;
            if(ranking!=0) {
                ranking2Button.setBackgroundResource(ranking<0?R.drawable.icon_crownred:(ranking<500?R.drawable.icon_crown:(ranking<1000?R.drawable.icon_crown500:R.drawable.icon_crown1000)));
                ranking2Button.setText(ranking<500?ranking+"":"");
                ranking2Button.setVisibility(View.VISIBLE);
            } else {
                ranking2Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                ranking2Button.setText("");
                ranking2Button.setVisibility(View.VISIBLE);
            }
            User own = table.players.elementAt(1).owner;
            loadPlayerImage(player2Image, own, player2Border);
            player2Image.setTag(own);
            player2Button.setTag(own);
            ranking2Button.setTag(own);
        } else {
            player2Image.setTag(null);
            player2Button.setTag(null);
            ranking2Button.setTag(null);
            player2Border.setVisibility(View.INVISIBLE);
            player2Button.setText("");
            ranking2Button.setVisibility(View.GONE);
        }
        if (table.players.size() > 2) {
            player3Button.setText(table.players.elementAt(2).title);
            player3Button.setTextColor(table.players.elementAt(2).getBorderColor());
            int ranking = table.players.elementAt(2).prize;
            if(ranking!=0) {
                ranking3Button.setBackgroundResource(ranking<0?R.drawable.icon_crownred:(ranking<500?R.drawable.icon_crown:(ranking<1000?R.drawable.icon_crown500:R.drawable.icon_crown1000)));
                ranking3Button.setText(ranking<500?ranking+"":"");
                ranking3Button.setVisibility(View.VISIBLE);
            } else {
                ranking3Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                ranking3Button.setText("");
                ranking3Button.setVisibility(View.VISIBLE);
            }
            User own = table.players.elementAt(2).owner;
            loadPlayerImage(player3Image, own, player3Border);
            player3Image.setTag(own);
            player3Button.setTag(own);
            ranking3Button.setTag(own);
        } else {
            player3Image.setTag(null);
            player3Button.setTag(null);
            ranking3Button.setTag(null);
            player3Border.setVisibility(View.INVISIBLE);
            player3Button.setText("");
            ranking3Button.setVisibility(View.GONE);
        }
        if (table.players.size() > 3) {
            player4Button.setText(table.players.elementAt(3).title);
            player4Button.setTextColor(table.players.elementAt(3).getBorderColor());
            int ranking = table.players.elementAt(3).prize;
            if(ranking!=0) {
                ranking4Button.setBackgroundResource(ranking<0?R.drawable.icon_crownred:(ranking<500?R.drawable.icon_crown:(ranking<1000?R.drawable.icon_crown500:R.drawable.icon_crown1000)));
                ranking4Button.setText(ranking<500?ranking+"":"");
                ranking4Button.setVisibility(View.VISIBLE);
            } else {
                ranking4Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                ranking4Button.setText("");
                ranking4Button.setVisibility(View.VISIBLE);
            }
            User own = table.players.elementAt(3).owner;
            loadPlayerImage(player4Image, own, player4Border);
            player4Image.setTag(own);
            player4Button.setTag(own);
            ranking4Button.setTag(own);
        } else {
            player4Image.setTag(null);
            player4Button.setTag(null);
            ranking4Button.setTag(null);
            player4Border.setVisibility(View.INVISIBLE);
            player4Button.setText("");
            ranking4Button.setVisibility(View.GONE);
        }

        // client status 5: not on a table, 12: on the random table list
        joinButton.setVisibility(controller.clientStatus == 5 ? View.VISIBLE : View.GONE);
        // The leave button needs status 12 and free seats: with 3 of 4 seats taken it shows, with
        // 4 of 4 it is hidden.
        leaveButton.setVisibility(controller.clientStatus == 12 && table.players.size() < table.getPlayerCount() ? View.VISIBLE : View.GONE);

    }

    /**
     * A picture is shown only for a non-null user that isAdult reports as adult; any other case
     * clears the image and hides the border. The cached firstImage is used when present. Otherwise
     * a placeholder is shown while ImageLoader fetches the thumbnail, using a URL that carries the
     * encoded user name and a random number.
     */
    private static void loadPlayerImage(ImageButton playerImage, User userA, RelativeLayout playerBorder) {
        if(userA!=null) {
            playerImage.setTag(userA);

            User user = userA;
            if(user.isAdult()) {
                Bitmap bitmap = user.firstImage;
                if(bitmap!=null) {
                    playerImage.setImageBitmap(bitmap);
                } else {
                    playerImage.setImageResource(R.drawable.app_imageloader01);
                    String url="http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="+DataManager.getInstance().urlEncode(user.name)+"&g=1&thumb50=true&random="+ Math.abs(DataManager.getInstance().random.nextInt());
                    ImageLoader imageLoader = new ImageLoader(playerImage);
                    imageLoader.load(url);
                }
                playerBorder.setVisibility(View.VISIBLE);

            } else {
                playerImage.setImageBitmap(null);
                playerBorder.setVisibility(View.INVISIBLE);
            }

        } else {
            playerImage.setImageBitmap(null);
            playerBorder.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onChanged() {
        new StringBuilder("BackgammonDetailAutomaticTableActivity: dataChanged, table status is ").append(table.state);
        // Refreshes first, then closes the screen and its dialog once the table has no players.
        updateViews();

        if (table.players.size() == 0) {
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    public final void onStatusChanged(int status) {
        new StringBuilder("BackgammonDetailAutomaticTableActivity: statusChanged: ").append(status)
                .append(", table status is ").append(table.state);
        // An empty table or a table state of 0 ends the screen. Otherwise the dialog closes only
        // when the status matches the pending request: 5 after a leave or 12 after a join. A
        // status that matches neither request leaves it open.
        if (table.players.size() == 0 || table.state == 0) {
            dismissProgressDialog();
            finish();

        } else {
            if((controller.clientStatus==5 && leaving)
                    ||(controller.clientStatus==12 && !leaving)) {
                dismissProgressDialog();
            }
            updateViews();
        }

    }
}
