/*
 * Turns card numbers 1 to 52 into drawable resource ids and decoded bitmaps. A card number is
 * split into a rank (2 to 14) and a suit column (0 to 3), which index one of two id tables. The
 * table is picked on every lookup from DataManager's locale flag. loadCardBitmap decodes a card's
 * drawable once through the caller's View resources and keeps it in a static cache shared by all
 * callers.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.Hashtable;

/**
 * Static class that provides access to local card images.
 */
public final class CardImages {
    /**
     * Decoded bitmaps are keyed by card number alone, not by drawable id, so the first decode of a
     * card is what every later call for that card returns. Hashtable synchronizes each single
     * operation but not the check-then-put sequence in loadCardBitmap.
     */
    private static Hashtable<Integer, Bitmap> bitmapCache = new Hashtable<>();
    /**
     * Rows are indexed directly by rank, so rows 0 and 1 are empty and rows 2 to 14 hold two
     * through ace. Columns follow the drawable names: 0 diamond, 1 heart, 2 spades, 3 clubs. Only
     * the jack and queen rows differ from englishCardIds; here they use the en_ prefixed
     * drawables.
     */
    private static final int[][] standardCardIds = new int[][]{
            {}, {},
            {R.drawable.canasta_card_02_diamond,
                    R.drawable.canasta_card_02_heart,
                    R.drawable.canasta_card_02_spades,
                    R.drawable.canasta_card_02_clubs},
            {R.drawable.canasta_card_03_diamond,
                    R.drawable.canasta_card_03_heart,
                    R.drawable.canasta_card_03_spades,
                    R.drawable.canasta_card_03_clubs},
            {R.drawable.canasta_card_04_diamond,
                    R.drawable.canasta_card_04_heart,
                    R.drawable.canasta_card_04_spades,
                    R.drawable.canasta_card_04_clubs},
            {R.drawable.canasta_card_05_diamond,
                    R.drawable.canasta_card_05_heart,
                    R.drawable.canasta_card_05_spades,
                    R.drawable.canasta_card_05_clubs},
            {R.drawable.canasta_card_06_diamond,
                    R.drawable.canasta_card_06_heart,
                    R.drawable.canasta_card_06_spades,
                    R.drawable.canasta_card_06_clubs},
            {R.drawable.canasta_card_07_diamond,
                    R.drawable.canasta_card_07_heart,
                    R.drawable.canasta_card_07_spades,
                    R.drawable.canasta_card_07_clubs},
            {R.drawable.canasta_card_08_diamond,
                    R.drawable.canasta_card_08_heart,
                    R.drawable.canasta_card_08_spades,
                    R.drawable.canasta_card_08_clubs},
            {R.drawable.canasta_card_09_diamond,
                    R.drawable.canasta_card_09_heart,
                    R.drawable.canasta_card_09_spades,
                    R.drawable.canasta_card_09_clubs},
            {R.drawable.canasta_card_10_diamond,
                    R.drawable.canasta_card_10_heart,
                    R.drawable.canasta_card_10_spades,
                    R.drawable.canasta_card_10_clubs},
            {R.drawable.en_canasta_card_jack_diamond,
                    R.drawable.en_canasta_card_jack_heart,
                    R.drawable.en_canasta_card_jack_spades,
                    R.drawable.en_canasta_card_jack_clubs},
            {R.drawable.en_canasta_card_queen_diamond,
                    R.drawable.en_canasta_card_queen_heart,
                    R.drawable.en_canasta_card_queen_spades,
                    R.drawable.en_canasta_card_queen_clubs},
            {R.drawable.canasta_card_king_diamond,
                    R.drawable.canasta_card_king_heart,
                    R.drawable.canasta_card_king_spades,
                    R.drawable.canasta_card_king_clubs},
            {R.drawable.canasta_card_ace_diamond,
                    R.drawable.canasta_card_ace_heart,
                    R.drawable.canasta_card_ace_spades,
                    R.drawable.canasta_card_ace_clubs}
    };
    /**
     * Same rank-by-suit layout as standardCardIds; currentCardIds chooses it when isGermanLocale
     * returns true.
     */
    private static final int[][] englishCardIds = new int[][]{
            {}, {},
            {R.drawable.canasta_card_02_diamond,
                    R.drawable.canasta_card_02_heart,
                    R.drawable.canasta_card_02_spades,
                    R.drawable.canasta_card_02_clubs},
            {R.drawable.canasta_card_03_diamond,
                    R.drawable.canasta_card_03_heart,
                    R.drawable.canasta_card_03_spades,
                    R.drawable.canasta_card_03_clubs},
            {R.drawable.canasta_card_04_diamond,
                    R.drawable.canasta_card_04_heart,
                    R.drawable.canasta_card_04_spades,
                    R.drawable.canasta_card_04_clubs},
            {R.drawable.canasta_card_05_diamond,
                    R.drawable.canasta_card_05_heart,
                    R.drawable.canasta_card_05_spades,
                    R.drawable.canasta_card_05_clubs},
            {R.drawable.canasta_card_06_diamond,
                    R.drawable.canasta_card_06_heart,
                    R.drawable.canasta_card_06_spades,
                    R.drawable.canasta_card_06_clubs},
            {R.drawable.canasta_card_07_diamond,
                    R.drawable.canasta_card_07_heart,
                    R.drawable.canasta_card_07_spades,
                    R.drawable.canasta_card_07_clubs},
            {R.drawable.canasta_card_08_diamond,
                    R.drawable.canasta_card_08_heart,
                    R.drawable.canasta_card_08_spades,
                    R.drawable.canasta_card_08_clubs},
            {R.drawable.canasta_card_09_diamond,
                    R.drawable.canasta_card_09_heart,
                    R.drawable.canasta_card_09_spades,
                    R.drawable.canasta_card_09_clubs},
            {R.drawable.canasta_card_10_diamond,
                    R.drawable.canasta_card_10_heart,
                    R.drawable.canasta_card_10_spades,
                    R.drawable.canasta_card_10_clubs},
            {R.drawable.canasta_card_jack_diamond,
                    R.drawable.canasta_card_jack_heart,
                    R.drawable.canasta_card_jack_spades,
                    R.drawable.canasta_card_jack_clubs},
            {R.drawable.canasta_card_queen_diamond,
                    R.drawable.canasta_card_queen_heart,
                    R.drawable.canasta_card_queen_spades,
                    R.drawable.canasta_card_queen_clubs},
            {R.drawable.canasta_card_king_diamond,
                    R.drawable.canasta_card_king_heart,
                    R.drawable.canasta_card_king_spades,
                    R.drawable.canasta_card_king_clubs},
            {R.drawable.canasta_card_ace_diamond,
                    R.drawable.canasta_card_ace_heart,
                    R.drawable.canasta_card_ace_spades,
                    R.drawable.canasta_card_ace_clubs}
    };

    /**
     * The flag is read on each call rather than stored, so a change in DataManager's locale flag
     * affects the next id lookup.
     */
    private static int[][] currentCardIds() {
        return DataManager.getInstance().isGermanLocale() ? englishCardIds : standardCardIds;
    }

    public static int cardDrawableId(int card) {
        // Each block of 13 card numbers runs from two through ace. Card 27 gives (26 % 13) + 2 =
        // 2, and card 13 gives 12 + 2 = 14. Card 0 gives -1 + 2 = 1 under Java's remainder, which
        // is an empty row, so the lookup below throws ArrayIndexOutOfBoundsException.
        int rank = (card - 1) % 13 + 2;

        int suit;
        // Blocks map to columns in reverse order: 1 to 13 use column 3 (clubs), 14 to 26 column 2,
        // 27 to 39 column 1, and 40 upward column 0 (diamond). Card 27 therefore resolves to row
        // 2, column 1, which is the two of hearts drawable.
        if (card < 14) {
            suit = 3;
        } else if (card < 27) {
            suit = 2;
        } else if (card < 40) {
            suit = 1;
        } else {
            suit = 0;
        }

        return currentCardIds()[rank][suit];
    }

    /**
     * Indexes the current table with no conversion, so rank must be 2 to 14 and suit 0 to 3. A
     * rank of 0 or 1 reaches an empty row and throws.
     */
    public static int cardDrawableAt(int rank, int suit) {
        return currentCardIds()[rank][suit];
    }

    public static Bitmap loadCardBitmap(int card, View v) {
        // The first request for a card decodes its drawable, and later requests skip decoding. If
        // decodeResource returns null, Hashtable.put throws NullPointerException.
        if (!bitmapCache.containsKey(card)) {
            Bitmap image = BitmapFactory.decodeResource(v.getResources(),
                    cardDrawableId(card));
            bitmapCache.put(card, image);
        }

        // The same Bitmap instance goes to every caller, so all callers share it.
        return bitmapCache.get(card);
    }
}
