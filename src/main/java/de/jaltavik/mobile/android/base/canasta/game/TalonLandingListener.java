/*
 * Ends the flight of a card onto the talon. The flying copy is removed from the layout in a posted
 * call, and the card itself is shown and the talon view redrawn.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class TalonLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final ImageView view;
    final Card card;

    TalonLandingListener(CanastaGameActivity canastagameactivity, ImageView view, Card card) {
        activity = canastagameactivity;
        this.view = view;
        this.card = card;
    }

    @Override
    public final void onAnimationStart(Animation a) {
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(view);
            }
        });
        // The card stays hidden during the flight, so it appears in the talon only once the copy
        // has landed.
        card.hidden = false;
        activity.talonView.invalidate();
    }
}
