/*
 * Finishes a card's flight onto a meld built with the taken stack card. Each landing shows the
 * card and drops its flying view. The landing marked isLast commits the meld, either at once as
 * frame 160 or, before opening, through sendNewSets once the points are enough.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

final class StackSetLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final ImageView view;
    final boolean isLast;
    final CardSet cardSet;
    final Card movedCard;

    StackSetLandingListener(CanastaGameActivity canastagameactivity, Card card, ImageView view, boolean isLast, CardSet cardSet, Card movedCard) {
        activity = canastagameactivity;
        this.card = card;
        this.view = view;
        this.isLast = isLast;
        this.cardSet = cardSet;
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
        // The removal is posted so the view leaves the layout only after this animation callback
        // has returned.
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(view);
            }
        });
        if (isLast) {
            CanastaGame g = activity.game;
            CardSet s = cardSet;
            // The meld's cards leave the hand only now, once every card of it has landed.
            g.ownCards.removeAll(s.cards);
            g.updateOwnCards();
            g.ownSetsEnabled = false;
            g.stackEnabled = false;
            // A team that has opened may meld the stack card alone. Frame 160 lists the meld's
            // other cards and skips movedCard by id, so a meld of three sends the count 2 and two
            // ids.
            if (g.hasOpened) {
                g.state = 4;
                try {
                    g.byteStream.reset();
                    g.out.writeInt(g.tableId);
                    g.out.writeInt(160);
                    g.out.writeInt(DataManager.getInstance().ownUserId);
                    g.out.writeInt(s.cards.size() - 1);
                    for (int i = 0; i < s.cards.size(); i++) {
                        Card card = s.cards.get(i);
                        if (card.id != movedCard.id) {
                            g.out.writeInt(card.id);
                        }
                    }
                    CanastaClient.send(g.byteStream);
                    // The meld takes the number the server will give it next, so a later frame 130
                    // can name it.
                    s.id = g.nextSetId++;
                    g.removedCards.clear();
                    g.newSets.clear();
                } catch (Exception e) {
                }
            } else {
                // Before opening, the meld counts toward the minimum. With too few points it stays
                // in newSets and only the screen is refreshed.
                if (g.getPoints() >= g.getNeededPoints()) {
                    g.state = 4;
                    g.sendNewSets(g.newSets);
                    g.removedCards.clear();
                    g.newSets.clear();
                } else {
                    g.activity.update();
                }
            }
        }
    }
}
