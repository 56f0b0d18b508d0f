/*
 * Models 32 playing cards, four suits of eight values each. On its first call, Card.find fills a
 * static registry with one instance per rank code and gives each a drawable resource; later calls
 * only look cards up by code. Every lookup hands back the same shared instance, so the mutable
 * highlighted and bounds fields are seen by every holder of that card. toString works the German
 * suit and value name back out of the rank code alone.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.graphics.Rect;

import de.jaltavik.mobile.android.base.R;

import java.util.Iterator;
import java.util.Vector;

public final class Card {
    /**
     * Registry of every card, filled once by find with 32 entries and never cleared here.
     */
    private static final Vector<Card> CARDS = new Vector<>();
    /**
     * Drawable for this card, set by find from the rank code; -1 stands for a code that has no
     * matching image.
     */
    public int imageResId;
    /**
     * Rank code made of a suit offset plus a value 0..7, running from seven to ace; for example,
     * 1005 is the queen of spades.
     */
    public final int rank;
    /**
     * Suit index 0..3 in the order diamond, heart, spades, clubs, which matches the offsets 0,
     * 100, 1000 and 10000.
     */
    public final int group;
    /**
     * Display state that lives on the shared instance, so setting it through one reference shows
     * through all of them.
     */
    public boolean highlighted = false;
    /**
     * Screen area of the card, null until something assigns it.
     */
    public Rect bounds = null;

    /**
     * Private, so find is the only place cards are created, and each rank code exists exactly
     * once.
     */
    private Card(int cardType, int cardGroup) {
        this.rank = cardType;
        this.group = cardGroup;
    }

    /**
     * Returns the registered card whose rank equals the given code, found by a linear scan, or
     * null for any code outside the 32 built ones, such as 8 or 108.
     */
    public static Card find(int rank) {
        // the deck is built on first use; the suit is encoded as 0, 100, 1000 or 10000 added to the value 0..7
        if (CARDS.size() == 0) {
            // i holds the suit offset that is added to each value, and j holds the suit index
            // stored as group.
            int i = 0;
            int j = 0;
            while (i < 100000) {
                for (int s = 0; s < 8; s++) {
                    Card card = new Card(i + s, j);
                    switch (card.rank) {
                        case 0:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_07_diamond;
                            break;
                        case 1:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_08_diamond;
                            break;
                        case 2:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_09_diamond;
                            break;
                        case 3:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_10_diamond;
                            break;
                        case 4:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_jack_diamond;
                            break;
                        case 5:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_queen_diamond;
                            break;
                        case 6:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_king_diamond;
                            break;
                        case 7:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_ace_diamond;
                            break;
                        case 100:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_07_heart;
                            break;
                        case 101:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_08_heart;
                            break;
                        case 102:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_09_heart;
                            break;
                        case 103:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_10_heart;
                            break;
                        case 104:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_jack_heart;
                            break;
                        case 105:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_queen_heart;
                            break;
                        case 106:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_king_heart;
                            break;
                        case 107:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_ace_heart;
                            break;
                        case 1000:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_07_spades;
                            break;
                        case 1001:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_08_spades;
                            break;
                        case 1002:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_09_spades;
                            break;
                        case 1003:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_10_spades;
                            break;
                        case 1004:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_jack_spades;
                            break;
                        case 1005:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_queen_spades;
                            break;
                        case 1006:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_king_spades;
                            break;
                        case 1007:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_ace_spades;
                            break;
                        case 10000:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_07_clubs;
                            break;
                        case 10001:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_08_clubs;
                            break;
                        case 10002:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_09_clubs;
                            break;
                        case 10003:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_10_clubs;
                            break;
                        case 10004:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_jack_clubs;
                            break;
                        case 10005:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_queen_clubs;
                            break;
                        case 10006:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_king_clubs;
                            break;
                        case 10007:
                            card.imageResId = de.jaltavik.mobile.android.base.R.drawable.card_ace_clubs;
                            break;
                        default:
                            card.imageResId = -1;
                            break;
                    }
                    CARDS.add(card);
                }
                // Trace of i: it starts at 0, becomes 10 and is multiplied to 100, then 1000 and
                // 10000, and 100000 ends the loop. This builds exactly four suits with groups
                // 0..3.
                i = i == 0 ? 10 : i;
                j++;
                // Multiplying after the zero check is what moves the first offset from 0 straight
                // to 100.
                i *= 10;
            }
        }
        Card card;
        Iterator<Card> it = CARDS.iterator();
        while (true) {
            if (it.hasNext()) {
                card = it.next();
                if (card.rank != rank) {
                    card = null;
                } else {
                    break;
                }
            } else {
                card = null;
                break;
            }
        }
        return card;
    }

    @Override
    public final String toString() {
        String full;
        // The suit is read from the size of the code: 0..7 is below 10, 100..107 below 1000,
        // 1000..1007 below 10000, and the rest is clubs.
        if (this.rank < 10) {
            full = "Karo ";
        } else if (this.rank < 1000) {
            full = "Herz ";
        } else if (this.rank < 10000) {
            full = "Pik ";
        } else {
            full = "Kreuz ";
        }
        // Every suit offset is a multiple of 10, so rank % 10 gives the value 0..7. For example,
        // 10006 becomes "Kreuz König".
        switch (this.rank % 10) {
            case 0:
                return full + "Sieben";
            case 1:
                return full + "Acht";
            case 2:
                return full + "Neun";
            case 3:
                return full + "Zehn";
            case 4:
                return full + "Bube";
            case 5:
                return full + "Dame";
            case 6:
                return full + "K\u00f6nig";
            case 7:
                return full + "As";
            // Only reached for codes whose last digit is 8 or 9, which find never creates.
            default:
                return full + "Unknown " + this.rank;
        }
    }
}
