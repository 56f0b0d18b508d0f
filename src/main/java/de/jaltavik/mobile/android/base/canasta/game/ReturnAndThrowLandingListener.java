/*
 * Ends one card's flight back into the hand before a discard. Every landing unhides its card,
 * redraws and posts removal of the copy. The listener flagged isLast puts any taken stack card
 * back and drops the pending cards and sets. It then starts the flight of movedCard to the stack
 * through the game's activity.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class ReturnAndThrowLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final ImageView view;
    final boolean isLast;
    final Card movedCard;

    ReturnAndThrowLandingListener(CanastaGameActivity canastagameactivity1, Card card, ImageView view, boolean isLast, Card movedCard) {
        activity = canastagameactivity1;
        this.card = card;
        this.view = view;
        this.isLast = isLast;
        this.movedCard = movedCard;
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
        // takenStackCard goes back onto the stack and is cleared before the discard flight. That
        // way animateCardToStack does not return it to the hand. Without an activity, movedCard is
        // not thrown.
        if (isLast) {
            CanastaGame g = activity.game;
            Card c = movedCard;
            if (g.takenStackCard != null) {
                // The taken card becomes the top card again and is appended to stackCards, so the
                // top card and the end of the stack match once more.
                g.topStackCard = g.takenStackCard;
                g.takenStackCard = null;
                g.stackCards.add(g.topStackCard);
            }
            // Clearing removedCards and newSets here means the discard flight begins with no
            // pending move left.
            g.removedCards.clear();
            g.newSets.clear();
            if (g.activity != null) {
                CanastaGameActivity gameActivity = g.activity;
                c.isWild();
                gameActivity.animateCardToStack(c);
            }
        }
    }
}
