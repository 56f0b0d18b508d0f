package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

/**
 * The flying copy of a card, which knows the card it stands for.
 */
public class CanastaCardImageView extends ImageView {

	public Card card;

	public CanastaCardImageView(Context context) {
		super(context);
	}

	public final void setCard(Card card) {
		this.card = card;
	}
}
