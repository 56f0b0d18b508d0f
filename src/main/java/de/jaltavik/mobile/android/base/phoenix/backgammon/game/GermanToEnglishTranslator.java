/*
 * Translates German status messages of the backgammon game into English by replacing known German
 * phrases inside a text with fixed English ones. The phrase table is applied from top to bottom,
 * and every match is rewritten in place. The rest of the text, such as a player name in front of a
 * phrase, is kept as it is.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

final class GermanToEnglishTranslator
{
	
	/**
	 * Each row holds a German key and its English text. Rows run in order, and each later row
	 * works on the text the earlier rows have already rewritten. A longer phrase must therefore
	 * come before any shorter key it contains: "gewinnt dieses Spiel. Wollen Sie noch mal spielen
	 * ?" is listed ahead of "gewinnt dieses Spiel.", so the whole sentence is swapped as one unit.
	 */
	private static final String[][] TRANSLATIONS = {
		
		{"Es wird ausgew\u00fcrfelt wer anfangen darf, Sie haben gew\u00fcrfelt ...", "It is diced who can start, you have diced ..."},
		{"Pasch ! Es wird weiterhin ausgew\u00fcrfelt wer anfangen darf ...", "Doubles! It will be diced again who can start ..."},
		{"gewinnt dieses Spiel. Wollen Sie noch mal spielen ?", "wins this game. Do you want to play again?"},
		{"kann nicht ziehen. Sie sind mit w\u00fcrfeln dran.", "can not draw. It's your turn."},
		{"Es wird ausgew\u00fcrfelt wer anfangen darf ...", "It is diced who can start ..."},
		{"wird nach einem weiteren Spiel gefragt ...", "asked for another game ..."},
		{"hat den letzten Zug doch nicht gemacht.", "has not made the last move yet."},
		{"Sie wollen verdoppeln und warten ob ", "You want to double and wait if "},
		{"Unentschieden ! Keiner hat gewonnen.", "Draw! No one has won."},
		{"Das Spiel wird initialisiert ...", "The game is initialized ..."},
		{"hat die Verdopplung akzeptiert.", "has accepted the doubling."},
		{"Ihre Spielzeit ist abgelaufen.", "Your playing time is over."},
		{"Wollen Sie noch mal spielen ?", "Do you want to play again?"},
		{"will nicht mehr weiterspielen.", "do not want to continue playing."},
		{"hat gew\u00fcrfelt, Sie sind dran.", "rolled the dice, it's your turn."},
		{"Ihr Countdown ist abgelaufen.", "Your countdown is complete."},
		{"'s Countdown ist abgelaufen.", "'s countdown ends."},
		{"'s Spielzeit ist abgelaufen.", "'s playing time has expired."},
		{"Ihre Zeit ist abgelaufen.", "Your playing time is over."},
		{"Sie sind mit w\u00fcrfeln dran", "It's your turn"},
		{"Sie k\u00f6nnen nicht ziehen.", "You can not drag."},
		{"Das Spiel wurde beendet.", "The game was finished."},
		{"hat den Tisch verlassen", "has left the table"},
		{"Der n\u00e4chste Gegner ist", "The next opponent is"},
		{"hat einen Zug gemacht.", "has made a move"},
		{"ist mit w\u00fcrfeln dran.", "has a throw"},
		{"gewinnt dieses Spiel.", "wins this game."},
		{"will verdoppeln.", "wants to double."},
		{", Ihr Spiel mit", "Your game with"},
		{"Sie sind am Zug", "It's your turn"},
		{"hat gew\u00fcrfelt.", "has thrown"},
		{"ist am Zug.", "has to move."},
		{"akzeptiert.", "accepted."},
		{"Spiel Nr.", "Game No."},
	};
	
	
	/**
	 * Returns the input with every occurrence of each known phrase replaced. A text with no match
	 * comes back unchanged, and a null text throws NullPointerException at the first contains
	 * call.
	 */
	public static String translate(String text) {
		
		for (int i = 0; i < TRANSLATIONS.length; i++) {
			String[] tuple = TRANSLATIONS[i];
			if (text.contains(tuple[0])) {
				text = text.replace(tuple[0], tuple[1]);
			}
		}
		
		return text;
	}
	
}
