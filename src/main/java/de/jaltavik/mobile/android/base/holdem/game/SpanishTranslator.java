/*
 * Turns German game-log messages into Spanish by replacing known phrases with fixed translations.
 * A static initializer orders the phrase table by descending German length. translateToSpanish
 * walks that order once per call, so phrases that contain shorter ones are handled first.
 * Unmatched text is returned as is.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import java.util.Vector;

public class SpanishTranslator {

    private static final String TAG = SpanishTranslator.class.getName();

    /**
     * Each row holds the German source first and the Spanish target second. Position in this array
     * matters only among sources of the same length.
     */
    private static final String[][] translationPairs = new String[][]{
            {"setzt den small blind.", "pone la ciega peque\u00f1a."},
            {"setzt den small blind und ist All-in.", "pone la ciega peque\u00f1a y va con todo."},
            {"setzt den big blind.", "pone la ciega grande."},
            {"setzt den big blind und ist All-in.", "pone la ciega grande y va con todo."},
            {"ist dran.", "Es el turno de."},
            {"passt.", "se retir\u00f3."},
            {"schiebt.", "se pas\u00f3."},
            {"ist All-in.", "va con todo."},
            {"setzt", "apuestas"},
            {"erh\u00f6ht auf", "sube a"},
            {"geht mit.", "igual\u00f3."},
            {"geht mit und ist All-in.", "ha igualado y va con todo."},
            {"und ist All-in.", "y va con todo."},
            {"zeigt", "muestra"},
            {"hat", "tiene"},
            {"gewinnt", "gana"},
            {"Nach dieser Runde steigen die Blinds auf", "Despu\u00e9s de esta mano las ciegas ser\u00e1n"},
            {"erh\u00e4lt", "consigue"},
            {"zur\u00fcck.", "de vuelta."},
            {"hat das Turnier gewonnen.", "gan\u00f3 el torneo."},
            {"Das Turnier startet in", "El torneo empieza en"},
            {"Sekunden", "segundos"},
            {"Ihre Karten", "Tus cartas"},
            {"Zwei hoch", "Carta alta dos"},
            {"Drei hoch", "Carta alta tres"},
            {"Vier hoch", "Carta alta cuatro"},
            {"F\u00fcnf hoch", "Carta alta cinco"},
            {"Sechs hoch", "Carta alta seis"},
            {"Sieben hoch", "Carta alta siete"},
            {"Acht hoch", "Carta alta ocho"},
            {"Neun hoch", "Carta alta nueve"},
            {"Zehn hoch", "Carta alta diez"},
            {"Bube hoch", "Carta alta Jota"},
            {"Dame hoch", "Carta alta Reina"},
            {"K\u00f6nig hoch", "Carta alta Rey"},
            {"As hoch", "Carta alta As"},
            {"ein Paar", "Pareja"},
            {"zwei Paare", "Doble pareja"},
            {"Drilling", "Tr\u00edo"},
            {"Strasse, ", "Escalera, "},
            {"Flush", "Color"},
            {"Full House", "Full"},
            {"Vierling", "P\u00f3ker"},
            {"Royal Flush", "Escalera real"},
            {"Straight Flush", "Escalera de color"},
    };

    private static final class SpanishPhrasePair {
        public String from;
        public String to;

        public SpanishPhrasePair(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Built once when the class loads and read-only afterwards, ordered longest source first.
     */
    private static Vector<SpanishPhrasePair> replacements = new Vector<SpanishPhrasePair>();

    // Sort by descending source length so longer phrases are replaced first
    static {
        for (int i = 0; i < translationPairs.length; i++) {
            SpanishPhrasePair pair = new SpanishPhrasePair(translationPairs[i][0], translationPairs[i][1]);
            boolean inserted = false;
            for (int j = 0; j < replacements.size(); j++) {
                if (replacements.elementAt(j).from.length() < pair.from.length()) {
                    replacements.insertElementAt(pair, j);
                    inserted = true;
                    break;
                }
            }
            // Appends when nothing shorter is found, which also covers the first pair.
            if (!inserted) {
                replacements.add(pair);
            }
        }
    }


    /**
     * Passing null throws NullPointerException on the first contains check.
     */
    public static String translateToSpanish(String input) {
        String replaceString = input;
        new StringBuilder("replaceString: (").append(replaceString).append(")");
        for (int i = 0; i < replacements.size(); i++) {
            SpanishPhrasePair pair = replacements.elementAt(i);
            // Substring matching ignores word boundaries and replaces all occurrences. "Royal
            // Flush" (11) is replaced before "Flush" (5), so it yields "Escalera real" and not
            // "Royal Color".
            if (replaceString.contains(pair.from)) {
                replaceString = replaceString.replace(pair.from, pair.to);
            }
        }
        return replaceString;
    }
}
