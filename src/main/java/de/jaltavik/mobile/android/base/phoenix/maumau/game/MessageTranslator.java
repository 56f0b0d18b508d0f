/*
 * Turns German game messages into English by plain substring replacement, using a fixed table of
 * German and English pairs. translate goes through the pairs in table order and replaces every
 * occurrence of each German key. Text for later keys is then matched against the already partly
 * translated string, so table order decides the result.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

public class MessageTranslator {
    private static final String TAG = MessageTranslator.class.getName();
    // longer phrases come first so they are replaced before their parts
    private static final String[][] translations = {
            new String[]{"hat eine Strafkarte erhalten da Mau gesagt wurde ohne abzulegen", "a penalty card was drawn because Mau was said without putting a card down"},
            new String[]{"Karten aufnehmen oder eine weitere 7 ablegen", "draw cards or put down a 7"},
            new String[]{"Bitte warten, das Spiel wird initialisiert", "Please wait, game is initializing"},
            new String[]{"darf sich eine neue Farbe aussuchen", "may choose a new suit"},
            new String[]{"m\u00f6chte nicht noch einmal spielen", "doesn\u2019t want to play again"},
            new String[]{"Die Karten wurden neu gemischt", "The cards have been reshuffled"},
            new String[]{"Die Richtung hat gewechselt", "The direction of play has changed"},
            new String[]{"m\u00f6chte noch einmal spielen", "wants to play again"},
            new String[]{"darf jede Karte ausspielen", "can play any card"},
            new String[]{"hat sich Kreuz gew\u00fcnscht", "asked for clubs"},
            new String[]{"hat gewonnen und hat nun", "won and has"},
            new String[]{"hat sich Herz gew\u00fcnscht", "asked for heart"},
            new String[]{"hat sich Karo gew\u00fcnscht", "asked for diamond"},
            new String[]{"hat den Tisch verlassen", "left the table"},
            new String[]{"hat sich Pik gew\u00fcnscht", "asked for spades"},
            new String[]{"hat das Spiel gewonnen", "won the match"},
            new String[]{"gleich geht's weiter", "play will continue soon"},
            new String[]{"hat nicht Mau gesagt", "didn\u2019t say Mau"},
            new String[]{"Zeit ist abgelaufen", "Time is up"},
            new String[]{"hat 1 Karte gezogen", "draw 1 card"},
            new String[]{"hat 2 Karte gezogen", "draw 2 card"},
            new String[]{"hat 3 Karte gezogen", "draw 3 card"},
            new String[]{"hat 4 Karte gezogen", "draw 4 card"},
            new String[]{"hat 5 Karte gezogen", "draw 5 card"},
            new String[]{"hat 6 Karte gezogen", "draw 6 card"},
            new String[]{"hat 7 Karte gezogen", "draw 7 card"},
            new String[]{"hat 8 Karte gezogen", "draw 8 card"},
            new String[]{"ist weiterhin dran", "still has a turn"},
            new String[]{"hat dies bestraft", "penalised it"},
            new String[]{"hat Mau gesagt", "said Mau"},
            new String[]{"mu\u00df aussetzen", "is being skipped"},
            new String[]{"mu\u00df entweder", "needs to choose"},
            new String[]{"kann nicht", "can\u2019t go"},
            new String[]{"gew\u00fcnscht", "asked for"},
            new String[]{"abgelegt", "played"},
            new String[]{"ist dran", "\u2018s turn"},
            new String[]{"hat sich", "did"},
            new String[]{"gezogen", "drew"},
            new String[]{"Punkte", "points"},
            new String[]{"Karten", "cards"},
            new String[]{"Karte", "card"},
            new String[]{"hat", "has"}};

    MessageTranslator() {
    }

    /**
     * aSubject must not be null. Trace: "Max hat 2 Karte gezogen" matches the whole phrase first
     * and becomes "Max draw 2 card". "Max hat 9 Karten gezogen" matches no full phrase, so
     * "gezogen", then "Karten", then "hat" are replaced one after another, giving "Max has 9 cards
     * drew".
     */
    public static String translate(String aSubject) {
        StringBuilder sb = new StringBuilder("replaceString: (").append(aSubject).append(")");
        for (int i = 0; i < translations.length; i++) {
            String[] el = translations[i];
            if (aSubject.contains(el[0])) {
                // replace changes every occurrence of the key, not just the first one.
                aSubject = aSubject.replace(el[0], el[1]);
            }
        }
        return aSubject;
    }
}
