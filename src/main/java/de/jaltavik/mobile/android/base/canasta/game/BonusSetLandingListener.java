/*
 * Handles the end of a bonus set card's flight, as BonusCardLandingListener does for a single
 * card: the card becomes visible in the sets view, the flying CanastaCardImageView is removed from
 * the layout, and frame 100 with the card id and the bonus card id goes to the server. Only for
 * the last card, and only while the player has no canasta, frame 110 follows.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class BonusSetLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final CanastaSetsView setsView;
    final CanastaCardImageView cardView;
    final boolean isLast;

    BonusSetLandingListener(CanastaGameActivity canastagameactivity, Card card, CanastaSetsView setsview, CanastaCardImageView canastacardimageview, boolean isLast) {
        activity = canastagameactivity;
        this.card = card;
        setsView = setsview;
        cardView = canastacardimageview;
        this.isLast = isLast;
    }

    @Override
    public final void onAnimationStart(Animation a) {
        String s = CanastaGameActivity.TAG;
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        String s = CanastaGameActivity.TAG;
        card.hidden = false;
        setsView.invalidate();
        // Posted so the view is removed after this animation callback returns, not inside it.
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(cardView);
            }
        });
        CanastaGame g = activity.game;
        boolean isLast = this.isLast;
        Card c = card;
        StringBuilder builder = new StringBuilder();
        builder.append("newBonusSetAnimationFinished ").append(c.toString());
        // A game without a bonus card sends -1 in its place.
        int bonusCardId = (g.bonusCard != null ? g.bonusCard.id : -1);
        try {
            // The shared frame buffer must be reset first, or the earlier frame's bytes would be
            // sent again ahead of this one.
            g.byteStream.reset();
            g.out.writeInt(g.tableId);
            g.out.writeInt(100);
            g.out.writeInt(DataManager.getInstance().ownUserId);
            g.out.writeInt(c.id);
            g.out.writeInt(bonusCardId);
            CanastaClient.send(g.byteStream);
            if (!g.hasCanasta && isLast) {
                // One more card to take is counted locally before frame 110 asks the server for
                // it.
                g.cardsToTake++;
                g.byteStream.reset();
                g.out.writeInt(g.tableId);
                g.out.writeInt(110);
                g.out.writeInt(DataManager.getInstance().ownUserId);
                CanastaClient.send(g.byteStream);
            }
        } catch (Exception e1) {
        }
        // Set whether or not the sends succeeded, because any write error is silently caught
        // above.
        g.throwCardEnabled = false;
    }
}
