/*
 * Ends one card's flight back after a move is undone. Every landing unhides its card, redraws and
 * posts removal of the copy, but only the isLast listener touches CanastaGame. That listener drops
 * the pending move and sends a code-110 frame. The frame is built in the game's shared byteStream
 * through its out stream, so the stream is reset before writing.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

final class ReturnAndDrawLandingListener implements Animation.AnimationListener {

    final CanastaGameActivity activity;
    final Card card;
    final ImageView view;
    final boolean isLast;

    ReturnAndDrawLandingListener(CanastaGameActivity canastagameactivity, Card card, ImageView view, boolean isLast) {
        activity = canastagameactivity;
        this.card = card;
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
        activity.update();
        activity.mainLayout.post(new Runnable() {
            @Override
            public final void run() {
                activity.mainLayout.removeView(view);
            }
        });
        // Pending cards and sets are cleared and the screen refreshed before the code-110 frame,
        // which carries only the table id and own user id. A send failure is ignored.
        if (isLast) {
            CanastaGame g = activity.game;
            g.removedCards.clear();
            g.newSets.clear();
            if (g.activity != null) {
                g.activity.update();
            }
            try {
                // reset drops any bytes left from an earlier frame; without it, the new fields
                // would follow stale data in the same buffer.
                g.byteStream.reset();
                // The fields go out as table id, then code, then user id, each as a four-byte int
                // from writeInt.
                g.out.writeInt(g.tableId);
                g.out.writeInt(110);
                g.out.writeInt(DataManager.getInstance().ownUserId);
                CanastaClient.send(g.byteStream);
            } catch (Exception e) {
            }
        }
    }
}
