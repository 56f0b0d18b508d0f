/*
 * Drives the MauMau table screen. It reads all game state from the MauMauGame singleton and draws
 * it in refresh, and it turns touches and button presses into ints written to the game's buffer
 * and sent over the game's connection. onResume registers the activity with the game, and
 * onDestroy unregisters it only if no newer screen has taken its place. A handler reruns refresh
 * every second until the activity finishes. refresh itself moves onto the UI thread, so the game
 * may call it from other threads. A played card is sent first and only then removed from the local
 * state through game.playCard.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauDirectionView;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.views.MauMauOwnCardsView;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

/**
 * MauMau table: the own hand, the card on the pile, the three opponent places with their turn
 * arrows, and the buttons to draw, pass, leave and answer the server's questions. All game state
 * is in MauMauGame; moves go to the server as game data (130 play a card with the wished suit, 190
 * draw, 180 pass).
 */
public class MauMauGameActivity extends Activity implements View.OnClickListener {

    /**
     * The own hand. The touch listener writes touchPoint into it and reads selectedCard back from
     * it.
     */
    public MauMauOwnCardsView gameView;
    private MauMauDirectionView ownDirection;
    /**
     * Index 0 is the first opponent, 1 the middle and 2 the last, matching opponentNames and the
     * order in which refresh fills both arrays.
     */
    private final MauMauDirectionView[] opponentDirections = new MauMauDirectionView[3];
    private final TextView[] opponentNames = new TextView[3];
    private ImageView topCardView;
    private TextView statusView;
    private Button drawButton;
    private Button passButton;
    private ImageView edenMessageButton;
    private AlertDialog playAgainDialog;
    /**
     * The handler is created together with the activity on the main thread, so refreshTask and its
     * reposts run on the UI thread.
     */
    private final Handler handler = new Handler();
    /** an opponent's chat line comes without game data: as on the Knobel screen, the screen is shown anew each second */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The loop stops once the activity is finishing, and onDestroy also removes any
            // pending post, so no refresh runs on a closed screen.
            if (!isFinishing()) {
                refresh();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maumau_game);
        gameView = (MauMauOwnCardsView) findViewById(R.id.maumau_game_own_cards);
        ownDirection = (MauMauDirectionView) findViewById(R.id.maumau_game_direction_own);
        opponentDirections[0] = (MauMauDirectionView) findViewById(R.id.maumau_game_direction_first);
        opponentDirections[1] = (MauMauDirectionView) findViewById(R.id.maumau_game_direction_middle);
        opponentDirections[2] = (MauMauDirectionView) findViewById(R.id.maumau_game_direction_last);
        opponentNames[0] = (TextView) findViewById(R.id.maumau_game_first_name);
        opponentNames[1] = (TextView) findViewById(R.id.maumau_game_middle_name);
        opponentNames[2] = (TextView) findViewById(R.id.maumau_game_last_name);
        topCardView = (ImageView) findViewById(R.id.maumau_game_top_card);
        statusView = (TextView) findViewById(R.id.maumau_game_status);
        drawButton = (Button) findViewById(R.id.maumau_game_draw_button);
        passButton = (Button) findViewById(R.id.maumau_game_pass_button);
        edenMessageButton = (ImageView) findViewById(R.id.maumau_game_eden_message_button);
        drawButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
        edenMessageButton.setOnClickListener(this);
        findViewById(R.id.maumau_game_exit_button).setOnClickListener(this);
        // Opponent names are clickable; onClick tells them apart by the GameStatus tag that
        // refresh puts on them.
        for (TextView name : opponentNames) {
            name.setOnClickListener(this);
        }

        // a card is chosen by touching it and played when the finger is lifted on it
        gameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_UP the selected card is read before touchPoint is cleared, and every
                // other action just moves touchPoint. Returning true keeps the rest of the gesture
                // coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Card card = gameView.selectedCard;
                    gameView.touchPoint = null;
                    if (card != null) {
                        playCard(card);
                    }
                } else {
                    gameView.touchPoint = new Point((int) event.getX(), (int) event.getY());
                }
                gameView.invalidate();
                return true;
            }
        });
        // The first refresh comes after one second; refreshTask then reposts itself.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().setCurrentActivity(this);
        // A lost connection logs out first; open invites are checked only while the connection is
        // up.
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        } else if (DataManager.getInstance().hasOpenInvites()) {
            DataManager.getInstance().showPaymentActivity((Context) this);
        }
        // Registering here, after those checks, makes this instance the one the game calls back.
        // updateDialog then brings the message button in line with the game.
        MauMauGame.getInstance().setActivity(this);
        updateDialog();
    }

    @Override
    protected void onStart() {
        ((MainApplication) getApplication()).trackScreen("MauMauGameActivity");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        MauMauGame game = MauMauGame.getInstance();
        // The game's reference is cleared only if it still points here, so a newer instance that
        // registered in its own onResume is not dropped.
        if (game.activity == this) {
            game.activity = null;
        }
        handler.removeCallbacks(refreshTask);
        // A play-again dialog still on screen is dismissed so that it does not outlive its window.
        if (playAgainDialog != null && playAgainDialog.isShowing()) {
            playAgainDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The game is told before super.onBackPressed closes the screen.
        MauMauGame.getInstance().hidePressed();
        super.onBackPressed();
    }

    /**
     * A jack first asks for the wished suit; every played card goes out with the wish, -1 for
     * none.
     */
    private void playCard(final Card card) {
        // Only ranks whose last decimal digit is 4, for example 4, 14 or 24, open the suit list.
        // The chosen item index, 0 for the first entry of maumau_suits, becomes the wish.
        if (card.rank % 10 == 4) {
            new AlertDialog.Builder(this).setItems(R.array.maumau_suits, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCard(card, which);
                }
            }).show();
        } else {
            sendCard(card, -1);
        }
    }

    private void sendCard(Card card, int wishedSuit) {
        MauMauGame game = MauMauGame.getInstance();
        // handleDrawOrMau(true) runs before the card goes out. Example: rank 14 with the second
        // suit chosen sends the ints 130, 14, 1.
        game.handleDrawOrMau(true);
        send(130, card.rank, wishedSuit);
        game.playCard(card);
    }

    private void send(int type, int... values) {
        MauMauGame game = MauMauGame.getInstance();
        try {
            // Locking bufferWriter keeps the reset, the int writes and the send together, so two
            // senders sharing the buffer cannot mix their ints. Example: send(190) writes the
            // single int 190, and send(130, 14, -1) writes three ints.
            synchronized (game.bufferWriter) {
                game.buffer.reset();
                game.bufferWriter.writeInt(type);
                for (int value : values) {
                    game.bufferWriter.writeInt(value);
                }
                game.connection.sendServiceData(game.buffer);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        MauMauGame game = MauMauGame.getInstance();
        if (view == drawButton) {
            game.handleDrawOrMau(false);
            send(190);
        } else if (view == passButton) {
            // canPass is cleared at once, so the refresh at the end of onClick hides the pass
            // button.
            game.canPass = false;
            send(180);
        } else if (view == edenMessageButton) {
            // Without a pending game dialog (a null listener), the button does nothing.
            if (game.listener != null) {
                DataManager.getInstance().startDialogActivity(game.listener);
            }
        } else if (view.getId() == R.id.maumau_game_exit_button) {
            game.exitGame();
            finish();
        } else if (view.getTag() instanceof GameStatus) {
            // after the game an opponent can be rated, during it his card is shown
            GameStatus player = (GameStatus) view.getTag();
            // An empty seat's tag is null, so a click on its name matches no branch. Modes from 9
            // up open the rating screen and lower modes open the card screen. selectedUser is
            // overwritten only when the opponent's game has an owner.
            Intent intent = new Intent(this, game.mode >= 9 ? MauMauRatePlayerActivity.class : ReadCardActivity.class);
            intent.putExtra("username", player.playerName);
            if (player.game.owner != null) {
                DataManager.getInstance().selectedUser = player.game.owner;
            }
            startActivity(intent);
        }
        // Every click, including one that matched no branch, ends with a redraw.
        refresh();
    }

    /**
     * Sends the typed line to the table's chat; each opponent's last line shows at his name.
     */
    public void sendMessage(View view) {
        EditText edit = (EditText) findViewById(R.id.maumau_game_message_edit);
        // Input made only of whitespace is not sent, but the field is cleared either way.
        if (edit.getText().toString().trim().length() > 0) {
            MauMauGame.getInstance().sendMessage(edit.getText().toString().trim());
        }
        edit.setText("");
    }

    /**
     * Shows MauMauGame; callable from any thread.
     */
    public final void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MauMauGame game = MauMauGame.getInstance();
                // Each slot is filled or blanked on every call, so a seat that empties loses its
                // name, tag and arrow.
                GameStatus[] opponents = {game.getFirstOpponent(), game.getMiddleOpponent(), game.getLastOpponent()};
                for (int i = 0; i < 3; i++) {
                    GameStatus opponent = opponents[i];
                    String chat = opponent == null ? null : game.getChatMessageFor(opponent.game.owner);
                    opponentNames[i].setTag(opponent);
                    // A positive cardCount takes precedence over the size of the cards list.
                    // Example: cardCount 0 with three cards in the list shows "name (3)", or "name
                    // (3): text" when a chat line exists.
                    opponentNames[i].setText(opponent == null ? "" : opponent.playerName + " ("
                            + (opponent.cardCount > 0 ? opponent.cardCount : opponent.cards.size()) + ")" + (chat == null ? "" : ": " + chat));
                    opponentDirections[i].setVisibility(opponent == null ? View.INVISIBLE : View.VISIBLE);
                    opponentDirections[i].setActive(opponent != null && game.isCurrentPlayer(opponent));
                }
                ownDirection.setActive(game.partner != null && game.isCurrentPlayer(game.partner));
                if (game.playedCard != null) {
                    topCardView.setImageResource(game.playedCard.imageResId);
                    topCardView.setVisibility(View.VISIBLE);
                } else {
                    topCardView.setVisibility(View.INVISIBLE);
                }
                // From mode 9 up, a non-empty lastText replaces message.
                statusView.setText(game.mode >= 9 && game.lastText.length() > 0 ? game.lastText : game.message);
                boolean ownTurn = game.mode == 3 || game.mode == 4 || game.mode == 7;
                // The draw button needs mode 3, 4 or 7 together with canPlay; the pass button
                // depends only on canPass.
                drawButton.setVisibility(ownTurn && game.canPlay ? View.VISIBLE : View.INVISIBLE);
                passButton.setVisibility(game.canPass ? View.VISIBLE : View.INVISIBLE);
                gameView.setPrice(game.gameInfo != null && game.gameInfo.rate > 0);
                gameView.invalidate();
                // Because refresh runs every second, the isShowing check stops a second play-again
                // dialog from stacking. The dialog is not cancelable, so only yes or no closes it,
                // and both answers go to answerPlayAgain.
                if (game.mode == 9 && game.partner != null && (playAgainDialog == null || !playAgainDialog.isShowing())) {
                    DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MauMauGame.getInstance().answerPlayAgain(which == DialogInterface.BUTTON_POSITIVE);
                        }
                    };
                    playAgainDialog = new AlertDialog.Builder(MauMauGameActivity.this).setMessage(game.message)
                            .setPositiveButton(android.R.string.yes, answer).setNegativeButton(android.R.string.no, answer)
                            .setCancelable(false).show();
                }
            }
        });
    }

    /**
     * The message button is shown while the game holds a dialog.
     */
    public final void updateDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
                edenMessageButton.setVisibility(MauMauGame.getInstance().listener != null ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only redoes the message button; the rest of the screen is left to the next refresh.
     */
    public final void onDialogClosed() {
        updateDialog();
    }
}
