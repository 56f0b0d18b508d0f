/*
 * When a bonus card's flight animation ends, the card is shown in the sets view, the flying image
 * leaves the layout, and the card goes to the server as game frame 100. For the last card, while
 * the player has no canasta, frame 110 follows.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class BonusCardLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final CanastaSetsView setsView;
    final ImageView view;
    final boolean isLast;

    BonusCardLandingListener(CanastaGameActivity canastagameactivity, Card card, CanastaSetsView setsview, ImageView view, boolean isLast) {
        activity = canastagameactivity;
        this.card = card;
        setsView = setsview;
        this.view = view;
        this.isLast = isLast;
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
        setsView.invalidate();
        // Posting defers the removal until this animation callback has returned.
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(view);
            }
        });
        CanastaGame g = activity.game;
        boolean isLast = this.isLast;
        Card c = card;
        // The frame carries -1 when the game has no bonus card.
        int bonusCardId = (g.bonusCard != null ? g.bonusCard.id : -1);
        try {
            // The game's frame buffer is shared, so it is cleared before each frame; every frame
            // starts with table id, code and own user id.
            g.byteStream.reset();
            g.out.writeInt(g.tableId);
            g.out.writeInt(100);
            g.out.writeInt(DataManager.getInstance().ownUserId);
            g.out.writeInt(c.id);
            g.out.writeInt(bonusCardId);
            CanastaClient.send(g.byteStream);
            if (!g.hasCanasta && isLast) {
                // Example: hasCanasta false and isLast true send frame 100 then 110 and raise
                // cardsToTake by one.
                g.cardsToTake++;
                g.byteStream.reset();
                g.out.writeInt(g.tableId);
                g.out.writeInt(110);
                g.out.writeInt(DataManager.getInstance().ownUserId);
                CanastaClient.send(g.byteStream);
            }
        } catch (Exception e1) {
        }
        // Reached even when writing a frame fails, since the catch swallows the error.
        g.throwCardEnabled = false;
    }
}
