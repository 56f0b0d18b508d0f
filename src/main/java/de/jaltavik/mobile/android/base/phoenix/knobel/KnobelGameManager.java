/*
 * Keeps the client-side state of one Knobel dice game as a single lazily created instance. A
 * numbered state value decides which player actions are accepted, and each accepted action writes
 * an int command code, sometimes followed by a value, into a shared byte buffer that is sent over
 * the game service connection. Shaking advances state first → second → fourth → sixth through
 * pendingState. Only the first shake loads the dice and plays the cup and dice animation, which
 * holds state at shaking until finishShake is called. Dice live in a five-slot array where -1
 * marks an empty slot, and chosen values move into selectedDice. An attached activity, when
 * present, is refreshed after changes.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KnobelGameManager {
	static final String TAG = KnobelGameManager.class.getName();
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static KnobelGameManager instance;
	private final int stateNone = 0;
	private final int stateFirst = 1;
	private final int stateSecond = 2;
	private final int stateThird = 3;
	private final int stateFourth = 4;
	private final int stateFifth = 5;
	private final int stateSixth = 6;
	private final int stateShaking = 7;
	private final int stateEighth = 8;
	private final int stateFinished = 9;
	private final int stateLeft = 10;
	private final int stateClosed = 11;
	/**
	 * Shaking is accepted only in stateFirst, stateSecond and stateFourth, and dice selection is
	 * refused in stateNone and stateShaking.
	 */
	volatile int state;
	/**
	 * State to adopt once the shake animation ends; shakle sets it and finishShake copies it into
	 * state.
	 */
	volatile int pendingState;
	/**
	 * Each send resets this buffer while holding the lock on output, so the bytes of two commands
	 * cannot interleave.
	 */
	final ByteArrayOutputStream buffer;
	final DataOutputStream output;
	final Vector<Table> players;
	final Vector<KnobelScoreSheet> seats;
	int round;
	boolean timed;
	String statusText;
	/**
	 * Rolled values that loadDice copies into the dice slots; its size also sets how many dice
	 * buttons the shake animation shows.
	 */
	final Vector<Integer> diceValues;
	/**
	 * Five slots, where -1 means the slot is empty, either because its value was selected or
	 * because there are fewer values than slots.
	 */
	final int[] dice;
	/**
	 * Values taken out of dice, in the order they were selected; unSelectDice indexes into this
	 * list.
	 */
	final Vector<Integer> selectedDice;
	int remainingDice;
	String text;
	String message;
	
	public final class Seat {
		public final int seatId;
		public final String name;
		public final Table player;
		
		public Seat(int id, String name, Table player) {
			this.seatId = id;
			this.name = name;
			this.player = player;
		}
	}
	
	final TurnTimer timer;
	public final class TurnTimer {
		/* timer started. */
		public volatile boolean running;

		/* duration. */
		public long duration;

		/* timer expires at. */
		public long deadline;

		/* the player at index currently is timed. */
		public int index;
	}
	

	/* associated components. */
	GameServiceClient connection;
	
	/*KnobelGameActivity Activity*/
	KnobelGameActivity activity;
	boolean active = false;

	public static KnobelGameManager getInstance() {
		if (instance == null) {
			instance = new KnobelGameManager();
		}
		return instance;
	}

	private KnobelGameManager() {
		super();
		
		this.state = stateNone;
		this.pendingState = stateNone;
		this.buffer = new ByteArrayOutputStream(1024);
		this.output = new DataOutputStream(this.buffer);
		this.players = new Vector<Table>();
		this.seats = new Vector<KnobelScoreSheet>();
		this.statusText = "";
		this.diceValues = new Vector<Integer>();
		this.dice = new int[5];
		this.selectedDice = new Vector<Integer>();
		this.text = "";
		this.timer = new TurnTimer();

		// The connection is read once, when the single instance is built.
		this.connection = DataManager.getInstance().phoenixGameA;

	}
	
	public final void setActivity(KnobelGameActivity activity) {
	        this.activity = activity;
	        if (activity != null) {
	            new StringBuilder("setKnobelActivity: mode is ").append(this.state);
	            // The first flag is true in states one to four and the second in states two to
	            // six.
	            activity.enableGameActions(this.state == stateFirst || this.state == stateSecond || this.state == stateThird || this.state == stateFourth,
	            		this.state == stateSecond || this.state == stateThird || this.state == stateFourth || this.state == stateFifth || this.state == stateSixth);
	        }
	    }
	 
	 final void setStatusText(String statusText) {
	      if (this.activity != null) {
	          this.activity.setStatus(statusText);
	      }
	      // Stored even with no activity attached.
	      this.statusText = statusText;
	  }
	 
	 
	 public final boolean hasRemainingDice() {
		    return this.remainingDice > 0;
		  }
	 
	 public final boolean isFinished() {
		    return this.state == this.stateFinished;
		  }
	 
	 public final boolean isActive() {
		    // False only for the left, closed and finished states.
		    return this.state != stateLeft && this.state != stateClosed && this.state != stateFinished;
		  }

	    public void sendMessage(String str) {
	        this.connection.sendChatMessage(str);
	    }
	    
	    public final void finishShake() {
	        // The guard stops a late call from overwriting a state that has since moved on, such
	        // as closed.
	        if (this.state == stateShaking) {
	            this.state = this.pendingState;
	        }
	    }
	    
	    public final boolean canShake() {
	        return this.state == stateFirst || this.state == stateSecond || this.state == stateFourth;
	    }
	    
	    /**
	     * Trace: in stateFirst, pendingState becomes stateSecond, round becomes 1, code 110 is
	     * sent and the animation starts; stateSecond sends 120 and stateFourth sends 130. In the
	     * last two branches state stays at stateNone, so finishShake has no effect there.
	     */
	    public void shakle() {
	        new StringBuilder("shakle ").append(this.state);
	        if (this.state != stateFirst && this.state != stateSecond && this.state != stateFourth) {
	            return;
	        }
	        if (this.state == stateFirst) {
	            this.pendingState = stateSecond;
	        } else if (this.state == stateSecond) {
	            this.pendingState = stateFourth;
	        } else if (this.state == stateFourth) {
	            this.pendingState = stateSixth;
	        }
	        if (this.pendingState == stateSecond) {
	            this.round = 1;
	            if (this.activity != null) {
	                this.activity.updateRounds();
	            }
	            loadDice();
	            try {
	                // State is set to none before sending, so repeated shakes or selections are
	                // refused; a failed send is ignored and state stays none.
	                this.state = stateNone;
	                synchronized (this.output) {
	                    this.buffer.reset();
	                    this.output.writeInt(110);
	                    this.connection.sendServiceData(this.buffer);
	                }
	            } catch (Exception e) {
	            }
	            // This sets stateShaking, so finishShake later moves state to stateSecond.
	            playShakeAnimation();
	        } else if (this.pendingState == stateFourth) {
	            this.state = stateNone;
	            try {
	            	this.state = stateNone;
	                synchronized (this.output) {
	                    this.buffer.reset();
	                    this.output.writeInt(120);
	                    this.connection.sendServiceData(this.buffer);
	                }
	            } catch (Exception e2) {
	            }
	        } else if (this.pendingState == stateSixth) {
	            this.state = stateNone;
	            try {
	            	this.state = stateNone;
	                synchronized (this.output) {
	                    this.buffer.reset();
	                    this.output.writeInt(130);
	                    this.connection.sendServiceData(this.buffer);
	                }
	            } catch (Exception e3) {
	            }
	        }
	    }
	    
	    /**
	     * Clears round, players, current player, selection, dice slots and seats; state, timer and
	     * remainingDice keep their values.
	     */
	    final void reset() {
	        this.round = 0;
	        this.players.removeAllElements();
	        this.currentPlayer = null;
	        this.selectedDice.removeAllElements();
	        clearDice();
	        this.diceValues.removeAllElements();
	        this.seats.removeAllElements();
	    }
	    
	    /**
	     * The index must be 0 to 4. Example: dice {3,5,-1,-1,-1} with selectDice(1) gives dice[1]
	     * = -1 and selectedDice [5], and sends 170 then 5. An empty slot is ignored.
	     */
	    public void selectDice(int index) {
	        if (this.state == stateNone || this.state == stateShaking) {
	            return;
	        }
	        int diceValue = this.dice[index];
	        if (diceValue >= 0) {
	            this.dice[index] = -1;
	            this.selectedDice.addElement(Integer.valueOf(diceValue));
	            new StringBuilder("selected diceValue ").append(diceValue).append(" on index ").append(index);
	            try {
	                synchronized (this.output) {
	                    this.buffer.reset();
	                    this.output.writeInt(170);
	                    this.output.writeInt(diceValue);
	                    this.connection.sendServiceData(this.buffer);
	                }
	            } catch (Exception e) {
	            }
	            if (this.activity != null) {
	                this.activity.refreshBoard();
	            }
	        }
	    }
	    
	    /**
	     * The value goes back into the first empty slot, not its original slot. Example: after
	     * selecting 3 from slot 0 and then 5 from slot 1, unSelectDice(1) puts 5 into slot 0. An
	     * index outside selectedDice throws.
	     */
	    public void unSelectDice(int index) {
	        if (this.state == stateNone || this.state == stateShaking) {
	            return;
	        }
	        int diceValue = this.selectedDice.elementAt(index).intValue();
	        this.selectedDice.removeElementAt(index);
	        for (int i = 0; i < this.dice.length; i++) {
	            if (this.dice[i] == -1) {
	                this.dice[i] = diceValue;
	                break;
	            }
	        }
	        new StringBuilder("unselected diceValue ").append(diceValue).append(" on index ").append(index);
	        try {
	            synchronized (this.output) {
	                this.buffer.reset();
	                this.output.writeInt(180);
	                this.output.writeInt(diceValue);
	                this.connection.sendServiceData(this.buffer);
	            }
	        } catch (Exception e) {
	        }
	        if (this.activity != null) {
	            this.activity.refreshBoard();
	        }
	    }
	    
	    /**
	     * Every seat is scanned, so with duplicate ids the last match wins; returns null when no
	     * seat matches.
	     */
	    public final KnobelScoreSheet getSeat(int playerId) {
	        KnobelScoreSheet tmpSeat = null;
	        for (int i = 0; i < this.seats.size(); i++) {
	            tmpSeat = this.seats.elementAt(i).playerId == playerId ? this.seats.elementAt(i) : tmpSeat;
	        }
	        return tmpSeat;
	    }

	    public void leaveTable() {
	        // The connection is enabled only for users who are neither invisible nor regular
	        // users; the activity is detached before the leave request is sent.
	        if (!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser()) {
	            this.connection.enabled = true;
	        }
	        setActivity(null);
	        this.connection.sendLeaveTable();
	    }
	    
	 public final void sendChoice(boolean choice) {
		    try {
		        synchronized (this.output) {
		            this.buffer.reset();
		            this.output.writeInt(220);
		            this.output.writeBoolean(choice);
		            this.connection.sendServiceData(this.buffer);
		            // Reached only if the send did not throw, so after a failure the state is
		            // unchanged.
		            this.state = stateNone;
		        }
		    } catch (Exception e) {
		    }
		  }
	 
	 /**
	  * Finds currentPlayer in players by reference and starts the countdown. Example: duration
	  * 30000 gives a deadline 30 seconds from now. When the game is untimed it only clears running
	  * and does not refresh the board.
	  */
	 final void startTimer() {
		    if (this.timed) {
		      int i = 0;
		      int numplayers = this.players.size();
		      while (i < numplayers) {
		        if (this.currentPlayer == this.players.elementAt(i)) {
		          break;
		        }
		        i++;
		      }
		      // fall back to the first player if the current one is not seated
		      if (i >= numplayers) {
		        i = 0;
		      }
		      this.timer.index = i;
		      this.timer.deadline = System.currentTimeMillis() + this.timer.duration;
		      this.timer.running = true;
		      if (this.activity != null) {
		        this.activity.refreshBoard();
		      }
		    } else {
		      this.timer.running = false;
		    }
		  }

	 final void stopTimer() {
		    this.timer.running = false;
		    if (this.activity != null) {
		      this.activity.refreshBoard();
		    }
		  }
	 
	 /**
	  * Example: diceValues [4,2,6] gives dice {4,2,6,-1,-1}; values past the fifth are ignored.
	  */
	 final void loadDice() {
		    for (int i = 0; i < this.dice.length; i++) {
		      this.dice[i] = i < this.diceValues.size() ? this.diceValues.elementAt(i).intValue() : -1;
		    }
		  }
	 final void clearDice() {
		    for (int i = 0; i < this.dice.length; i++) {
		      this.dice[i] = -1;
		    }
		  }
	 public void close() {
		    // Sends nothing to the server; exitGame sends the leave request.
		    this.state = stateClosed;
		  }
	 
	 Table currentPlayer;
	 Table pendingPlayer;
	 int turnCount;
	Dialog2 listener;
	/**
	 * Sets stateShaking even with no activity attached, so finishShake is still needed afterwards.
	 * Each die with a value is shown, disabled and animated out of the cup; its earlier enabled
	 * flag is passed to the listener. The remaining buttons are hidden.
	 */
	final void playShakeAnimation() {
          
          this.state = stateShaking;
          if (this.activity != null) {
              KnobelGameActivity activity = this.activity;
              Vector<Integer> dices = KnobelGameManager.getInstance().diceValues;
              
              int[] startPosition = {
      			0,0
              };
              
              activity.cup.getLocationInWindow(startPosition);
              // Start point is a quarter of the width and a third of the height into the cup.
              // Example: a cup at (100,200) sized 80x90 starts at (120,230).
              startPosition[0] += (activity.cup.getWidth() / 4);
              startPosition[1] += (activity.cup.getHeight() /3);
              new StringBuilder("statrposition is ").append(startPosition[0]).append(", ").append(startPosition[1]);
              

              
              
              for (int i = 0; i < activity.diceButtons.length; i++) {
                  ImageButton diceBtn;
                  
                  if (i < dices.size()) {
                      diceBtn = activity.diceButtons[i];
                      diceBtn.setVisibility(View.VISIBLE);
                      boolean enabled = diceBtn.isEnabled();
                      diceBtn.setEnabled(false);

                      
                      int[] endposition = {
              			0,0
                      };
                      diceBtn.getLocationInWindow(endposition);
                      
                      // The offsets start the button at the cup point and end it at its own
                      // position, one second long after a 1.5 second delay.
                      TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, startPosition[0] - endposition[0], Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, startPosition[1] - endposition[1], Animation.ABSOLUTE, 0.0f);
                      ta.setDuration(1000);
                      ta.setStartOffset(1500);
                      // Only the first die gets the first listener type; every other die gets the
                      // second.
                      if (i == 0) {
                          ta.setAnimationListener(activity.new AnimationListenerImpl(diceBtn, enabled));
                      } else {
                          ta.setAnimationListener(activity.new AnimationListenerImpl2(diceBtn, enabled));
                      }
                      activity.diceButtons[i].startAnimation(ta);
                      activity.diceButtons[i].setBackgroundDrawable(activity.getDiceDrawable(dices.elementAt(i).intValue()));
                  } else {
                      activity.diceButtons[i].setVisibility(View.INVISIBLE);
                  }
              }
              // Rounds below 3 use the normal cup animation and later rounds use the last-turn
              // one.
              activity.cup.setBackgroundResource(KnobelGameManager.getInstance().round < 3 ? R.drawable.cup_animation : R.drawable.cup_animation_last_turn);
              activity.cupAnimation = (AnimationDrawable) activity.cup.getBackground();
              activity.cupAnimation.setCallback(activity.cup);
              activity.cupAnimation.setVisible(true, true);
              activity.cupAnimation.start();
              if (DataManager.getInstance().soundInGames) {
                  // A single die uses the s1 sound and any other count uses s3; the completion
                  // listener releases the player.
                  MediaPlayer mp = MediaPlayer.create(activity, dices.size() == 1 ? R.raw.s1 : R.raw.s3);
                  mp.setOnCompletionListener(new MediaCompletionListener(this));
                  mp.start();
              }
          }
      }
	/**
	 * stateClosed makes isActive false afterwards. Unlike leaveTable, connection.enabled is left
	 * unchanged.
	 */
	public void exitGame() {
        this.state = stateClosed;
        this.connection.sendLeaveTable();
        setActivity(null);
    }
	/**
	 * The activity is told to update its message button so the button matches the new dialog.
	 */
	public final void setListener(Dialog2 dialog) {
		this.listener = dialog;
	
	      if (this.activity != null) {
	          this.activity.updateEdenMessageButton();
	     }
	  }
	
}
