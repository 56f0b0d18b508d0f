/*
 * Translates German game messages into Spanish by plain substring replacement against a fixed
 * table of phrase pairs. translate walks the table from top to bottom and replaces every
 * occurrence of each German phrase, so the order of the rows decides the result.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

public class PhraseTranslator {

  private static final String CLASS_NAME = PhraseTranslator.class.getName();

  /**
   * Rows run from longer, more specific phrases down to short words, so that a whole sentence is
   * replaced before its parts. For example, "Karten" comes before "Karte", which stops it from
   * turning into "carta" plus a stray "n". The single word "hat" comes last, so that it does not
   * break up the longer phrases that contain it.
   */
  private static final String phrases[][] = {
    {
      "hat eine Strafkarte erhalten da Mau gesagt wurde ohne abzulegen",
      "se ha extraído una carta de sanción porque se dijo Mau sin haber tirado una carta"
    },
    {
      "Karten aufnehmen oder eine weitere 7 ablegen",
      "roba cartas o tira un 7"
    },
    {
      "Bitte warten, das Spiel wird initialisiert",
      "Por favor, espera, el juego se está iniciando"
    },
    {
      "darf sich eine neue Farbe aussuchen",
      "puede escoger un nuevo palo"
    },
    {
      "möchte nicht noch einmal spielen",
      "no quiere volver a jugar"
    },
    {
      "Die Karten wurden neu gemischt",
      "Se han vuelto a barajar las cartas"
    },
    {
      "Die Richtung hat gewechselt",
      "La dirección del juego ha cambiado"
    },
    {
      "möchte noch einmal spielen",
      "quiere volver a jugar"
    },
    {
      "darf jede Karte ausspielen",
      "puede jugar cualquier carta"
    },
    {
      "hat sich Kreuz gewünscht",
      "pidió tréboles"
    },
    {
      "hat gewonnen und hat nun",
      "ganó y tiene"
    },
    {
      "hat sich Herz gewünscht",
      "pidió corazones"
    },
    {
      "hat sich Karo gewünscht",
      "pidió diamantes"
    },
    {
      "hat den Tisch verlassen",
      "abandonó la mesa"
    },
    {
      "hat sich Pik gewünscht",
      "pidió picas"
    },
    {
      "hat das Spiel gewonnen",
      "ganó la partida"
    },
    {
      "gleich geht's weiter",
      "el juego continuará pronto"
    },
    {
      "hat nicht Mau gesagt",
      "no dijo Mau"
    },
    {
      "Zeit ist abgelaufen",
      "Se ha acabado el tiempo"
    },
    {
      "hat 1 Karte gezogen",
      "robó 1 carta"
    },
    {
      "hat 2 Karte gezogen",
      "robó 2 cartas"
    },
    {
      "hat 3 Karte gezogen",
      "robó 3 cartas"
    },
    {
      "hat 4 Karte gezogen",
      "robó 4 cartas"
    },
    {
      "hat 5 Karte gezogen",
      "robó 5 cartas"
    },
    {
      "hat 6 Karte gezogen",
      "robó 6 cartas"
    },
    {
      "hat 7 Karte gezogen",
      "robó 7 cartas"
    },
    {
      "hat 8 Karte gezogen",
      "robó 8 cartas"
    },
    {
      "ist weiterhin dran",
      "todavía tiene un turno"
    },
    {
      "hat dies bestraft",
      "lo penalizó"
    },
    {
      "hat Mau gesagt",
      "dijo Mau"
    },
    {
      "muß aussetzen",
      "se ha saltado"
    },
    {
      "muß entweder",
      "tiene que elegir"
    },
    {
      "kann nicht",
      "no puede ir"
    },
    {
      "gewünscht",
      "pidió"
    },
    {
      "abgelegt",
      "jugó" 
    },
    {
      "ist dran",
      "turno de"
    },
    {
      "hat sich",
      "hizo"
    },
    {
      "gezogen",
      "robó"
    },
    {
      "Punkte",
      "puntos"
    },
    {
      "Karten",
      "cartas"
    },
    {
      "Karte",
      "carta"
    },
    {
      "hat",
      "tiene"
    }
  };

  public static String translate(String text) {
    new StringBuilder("replaceString: (").append(text).append(")");
    // Each pass works on the text left by the earlier passes. For "Max hat 3 Karte gezogen", the
    // row "hat 3 Karte gezogen" gives "Max robó 3 cartas". After that, none of the later rows such
    // as "Karte", "gezogen" or "hat" still match.
    for (int i = 0; i < phrases.length; i++) {
      String phrase[] = phrases[i];
      // String.replace changes every occurrence, not just the first. A null text throws a
      // NullPointerException here, because contains is called on it.
      if (text.contains(phrase[0])) {
        text = text.replace(phrase[0], phrase[1]);
      }
    }
    // Any part of the text that matches no row is returned unchanged.
    return text;
  }
}
