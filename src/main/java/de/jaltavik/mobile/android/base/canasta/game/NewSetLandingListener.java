/*
 * Ends the flight of one card of a new meld. Each landing unhides its card, redraws the activity
 * and posts removal of the flying copy. Only the listener flagged isLast settles the turn on the
 * shared CanastaGame. It confirms every set in newSets, takes the given cards out of ownCards, and
 * then either sends the sets or keeps them local. The cards vector holds the cards to take out of
 * the hand.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.util.Iterator;
import java.util.Vector;

final class NewSetLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final ImageView view;
    final boolean isLast;
    final Vector cards;

    NewSetLandingListener(CanastaGameActivity canastagameactivity, Card card, ImageView view, boolean isLast, Vector cards) {
        activity = canastagameactivity;
        this.card = card;
        this.view = view;
        this.isLast = isLast;
        this.cards = cards;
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
        // After the last card every new set is marked confirmed and the cards leave the hand. Once
        // opened, only the newest set is sent. Before opening, the sets are sent, with state set
        // to 4, only when points reach the requirement. Otherwise they stay local.
        if (isLast) {
            CanastaGame g = activity.game;
            Vector c = cards;
            // The for loop has an empty body: its update clause sets confirmed on each set as the
            // iterator moves past it.
            for (Iterator itsetCard = g.newSets.iterator(); itsetCard.hasNext(); ((CardSet) itsetCard.next()).confirmed = true) ;
            if (g.hasOpened) {
                // Both branches take the cards out of the hand, refresh the hand view and disable
                // own-set moves. They differ only in what gets sent.
                g.ownCards.removeAll(c);
                g.updateOwnCards();
                g.ownSetsEnabled = false;
                // Only the newest set goes into a fresh vector, so sendNewSets sees a single set
                // while newSets still keeps all of them.
                Vector lastSet = new Vector();
                lastSet.add(g.newSets.lastElement());
                g.sendNewSets(lastSet);
            } else {
                g.ownCards.removeAll(c);
                g.updateOwnCards();
                g.ownSetsEnabled = false;
                // For example, if getPoints returns 45 and getNeededPoints 50, the sets stay local
                // and state is untouched. At 50 or more, state becomes 4 and all of newSets are
                // sent.
                if (g.getPoints() >= g.getNeededPoints()) {
                    g.state = 4;
                    g.sendNewSets(g.newSets);
                }
            }
            if (g.activity != null) {
                g.activity.update();
            }
        }
    }
}
