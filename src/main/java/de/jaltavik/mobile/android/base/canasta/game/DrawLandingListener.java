/*
 * Finishes the flight of a drawn card. When the animation ends, the card is shown again and the
 * flying ImageView copy is taken off the main layout. The shared CanastaGame then picks the next
 * step from its start cards and cardsToTake. The listener keeps the activity, card and view it was
 * built with, and reads game state only once the animation has ended.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class DrawLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final ImageView view;

    DrawLandingListener(CanastaGameActivity canastagameactivity, Card card, ImageView view) {
        activity = canastagameactivity;
        this.card = card;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation a) {
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        // The card is cleared before the update at the end, so that redraw already sees it as
        // visible.
        card.hidden = false;
        // The removal is posted, not done directly, so the view leaves the layout in a later pass
        // of the main thread and not inside the animation callback.
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(view);
            }
        });
        CanastaGame g = activity.game;
        Card c = card;
        // Pending start cards take priority. Otherwise cards still to take lead to state 3. After
        // the last card, state becomes 4 with throwing enabled and the card just taken as the only
        // marked card.
        if (g.getStartCards() != null) {
            g.finishStartCards(true);
        } else if (g.cardsToTake > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("takeCardAnimationFinished: mode = START_TURN, cardsToTake=").append(g.cardsToTake);
            g.state = 3;
        } else {
            g.state = 4;
            g.throwCardEnabled = true;
            g.ownSetsEnabled = false;
            g.markedCards.clear();
            g.markedCards.add(c);
            g.stackEnabled = false;
        }
        if (g.activity != null) {
            g.activity.update();
        }
    }
}
