/*
 * Ends one card's flight back after a move is undone. For the last card, it sets the game state to
 * a value chosen by whoever created the listener. Every landing unhides its card, redraws and
 * posts removal of the copy. The isLast listener also restores the stack and clears the pending
 * move on the shared CanastaGame, then redraws.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class ReturnLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final ImageView view;
    final boolean isLast;
    /**
     * The state to enter once the last card lands; this class only copies it into g.state.
     */
    final int value;

    ReturnLandingListener(CanastaGameActivity canastagameactivity, Card card, ImageView view, boolean isLast, int value) {
        activity = canastagameactivity;
        this.card = card;
        this.view = view;
        this.isLast = isLast;
        this.value = value;
    }

    @Override
    public final void onAnimationStart(Animation a) {
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        card.hidden = false;
        activity.update();
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(view);
            }
        });
        // After the last card, state takes the value the caller passed. Any taken stack card goes
        // back on top of the stack, and the pending move is cleared.
        if (isLast) {
            CanastaGame g = activity.game;
            g.state = value;
            if (g.takenStackCard != null) {
                g.topStackCard = g.takenStackCard;
                g.takenStackCard = null;
                g.stackCards.add(g.topStackCard);
            }
            g.removedCards.clear();
            g.newSets.clear();
            // The game's own activity reference may be null, so it is checked before the final
            // redraw.
            if (g.activity != null) {
                g.activity.update();
            }
        }
    }
}
