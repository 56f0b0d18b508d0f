/*
 * Turns German game-log messages into English by plain substring substitution over a fixed phrase
 * table. The static initializer copies the table into a list sorted by descending German length.
 * translateToEnglish applies that list in order, so a long phrase is replaced before any shorter
 * phrase inside it. Text that matches no phrase comes back unchanged.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import java.util.Vector;

public class GermanTranslator {

    private static final String TAG = GermanTranslator.class.getName();

    /**
     * Each row holds the German source, then the English target. Array order only breaks ties
     * between sources of equal length.
     */
    private static final String[][] translationPairs = new String[][]{
            {"setzt den small blind.", "posts the small blind."},
            {"setzt den small blind und ist All-in.", "posts the small blind and is All-in."},
            {"setzt den big blind.", "posts the big blind."},
            {"setzt den big blind und ist All-in.", "posts the big blind and is All-in."},
            {"ist dran.", "\u2018s turn."},
            {"passt.", "folded."},
            {"schiebt.", "checked."},
            {"ist All-in.", "is All-in."},
            {"setzt", "bets"},
            {"erh\u00f6ht auf", "raises to"},
            {"geht mit.", "called."},
            {"geht mit und ist All-in.", "called and is All-in."},
            {"und ist All-in.", "and is All-in."},
            {"zeigt", "shows"},
            {"hat", "has"},
            {"gewinnt", "wins"},
            {"Nach dieser Runde steigen die Blinds auf", "After this hand the blinds will be"},
            {"erh\u00e4lt", "gets"},
            {"zur\u00fcck.", "back."},
            {"hat das Turnier gewonnen.", "won the tournament."},
            {"Das Turnier startet in", "The tournament starts in"},
            {"Sekunden", "seconds"},
            {"Ihre Karten", "Your cards"},
            {"Zwei hoch", "Two high"},
            {"Drei hoch", "Three high"},
            {"Vier hoch", "Four high"},
            {"F\u00fcnf hoch", "Five high"},
            {"Sechs hoch", "Six high"},
            {"Sieben hoch", "Seven high"},
            {"Acht hoch", "Eight high"},
            {"Neun hoch", "Nine high"},
            {"Zehn hoch", "Ten high"},
            {"Bube hoch", "Jack high"},
            {"Dame hoch", "Queen high"},
            {"K\u00f6nig hoch", "King high"},
            {"As hoch", "Ace high"},
            {"ein Paar", "One Pair"},
            {"zwei Paare", "Two Pair"},
            {"Drilling", "Three of a Kind"},
            {"Strasse, ", "Straight, "},
            {"Flush", "Flush"},
            {"Full House", "Full House"},
            {"Vierling", "Four of a Kind"},
            {"Royal Flush", "Royal Flush"},
            {"Straight Flush", "Straight Flush"},
    };

    private static final class GermanPhrasePair {
        public String from;
        public String to;

        public GermanPhrasePair(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static Vector<GermanPhrasePair> replacements = new Vector<GermanPhrasePair>();

    // Sort by descending source length so longer phrases are replaced first
    static {
        for (int i = 0; i < translationPairs.length; i++) {
            GermanPhrasePair pair = new GermanPhrasePair(translationPairs[i][0], translationPairs[i][1]);
            boolean inserted = false;
            for (int j = 0; j < replacements.size(); j++) {
                // The new pair goes before the first entry with a strictly shorter source, so
                // entries of equal length keep table order. For example "setzt den small blind."
                // (22 chars) sits ahead of "setzt" (5), so a small blind message becomes "posts
                // the small blind." instead of "bets den small blind.".
                if (replacements.elementAt(j).from.length() < pair.from.length()) {
                    replacements.insertElementAt(pair, j);
                    inserted = true;
                    break;
                }
            }
            // No shorter entry exists, which includes the case where the list is still empty, so
            // the pair goes last.
            if (!inserted) {
                replacements.add(pair);
            }
        }
    }


    /**
     * A null input throws NullPointerException at the first contains call.
     */
    public static String translateToEnglish(String input) {
        String replaceString = input;
        new StringBuilder("replaceString: (").append(replaceString).append(")");
        for (int i = 0; i < replacements.size(); i++) {
            GermanPhrasePair pair = replacements.elementAt(i);
            // Matches are not limited to word boundaries, and replace swaps every occurrence. Each
            // later, shorter pair also scans text already produced by earlier pairs.
            if (replaceString.contains(pair.from)) {
                replaceString = replaceString.replace(pair.from, pair.to);
            }
        }
        return replaceString;
    }
}
