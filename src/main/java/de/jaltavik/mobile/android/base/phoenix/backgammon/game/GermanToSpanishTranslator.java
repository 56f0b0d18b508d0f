/*
 * Translates German status messages of the backgammon game into Spanish by swapping known German
 * phrases inside a text for fixed Spanish ones. The rest of the text, such as a player name, is
 * left as it is. Rows are applied one after another to the running result.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

public final class GermanToSpanishTranslator
{
	
	/**
	 * Each row holds a German key and its Spanish text, and the order matters. "Sie sind mit
	 * würfeln dran" is part of the earlier key "kann nicht ziehen. Sie sind mit würfeln dran.", so
	 * the longer row must run first or the short one would break it apart. Keys that begin with
	 * "'s" match the German possessive right after a name, and that name stays in front of the
	 * replacement.
	 */
	private static final String[][] TRANSLATIONS = {
		
		{"Es wird ausgew\u00fcrfelt wer anfangen darf, Sie haben gew\u00fcrfelt ...", "Se tiran los dados para ver qui\u00e9n empieza, has sacado ..."},
		{"Pasch ! Es wird weiterhin ausgew\u00fcrfelt wer anfangen darf ...", "\u00a1Dobles! El que tenga la tirada m\u00e1s alta puede empezar ..."},
		{"gewinnt dieses Spiel. Wollen Sie noch mal spielen ?", "gan\u00f3 esta partida. \u00bfQuieres jugar otra vez?"},
		{"kann nicht ziehen. Sie sind mit w\u00fcrfeln dran.", "no puede robar. Es tu turno."},
		{"Es wird ausgew\u00fcrfelt wer anfangen darf ...", "El que tenga la tirada m\u00e1s alta puede empezar..."},
		{"wird nach einem weiteren Spiel gefragt ...", "pidi\u00f3 otra partida ..."},
		{"hat den letzten Zug doch nicht gemacht.", "todav\u00eda no ha hecho el \u00faltimo movimiento."},
		{"Sie wollen verdoppeln und warten ob ", "Quieres doblar y esperar para ver si "},
		{"Unentschieden ! Keiner hat gewonnen.", "\u00a1Empate! Nadie ha ganado."},
		{"Das Spiel wird initialisiert ...", "El juego se ha iniciado ..."},
		{"hat die Verdopplung akzeptiert.", "ha aceptado doblar."},
		{"Ihre Spielzeit ist abgelaufen.", "Tu tiempo de juego ha terminado."},
		{"Wollen Sie noch mal spielen ?", "\u00bfQuieres volver a jugar ?"},
		{"will nicht mehr weiterspielen.", "no quiere seguir jugando."},
		{"hat gew\u00fcrfelt, Sie sind dran.", "tir\u00f3 el dado, es tu turno."},
		{"Ihr Countdown ist abgelaufen.", "Tu cuenta atr\u00e1s se ha completado."},
		{"'s Countdown ist abgelaufen.", "Ha terminado la cuenta atr\u00e1s de."},
		{"'s Spielzeit ist abgelaufen.", "Ha terminado el tiempo de juego de."},
		{"Ihre Zeit ist abgelaufen.", "Tu tiempo de juego ha terminado."},
		{"Sie sind mit w\u00fcrfeln dran", "Es tu turno"},
		{"Sie k\u00f6nnen nicht ziehen.", "No puedes arrastrar."},
		{"Das Spiel wurde beendet.", "La partida ha terminado."},
		{"hat den Tisch verlassen", "ha abandonado la mesa"},
		{"Der n\u00e4chste Gegner ist", "El siguiente oponente es"},
		{"hat einen Zug gemacht.", "ha hecho un movimiento"},
		{"ist mit w\u00fcrfeln dran.", "tiene una tirada"},
		{"gewinnt dieses Spiel.", "gana esta partida."},
		{"will verdoppeln.", "quiere doblar."},
		{", Ihr Spiel mit", "Tu partida con"},
		{"Sie sind am Zug", "Es tu turno"},
		{"hat gew\u00fcrfelt.", "ha tirado"},
		{"ist am Zug.", "tiene que mover."},
		{"akzeptiert.", "aceptado."},
		{"Spiel Nr.", "Partida N\u00ba"},
	};
	
	
	/**
	 * Walks the rows in order and replaces every occurrence of each key found in the current text.
	 * An empty or unmatched text is returned as given, and null throws NullPointerException.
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
