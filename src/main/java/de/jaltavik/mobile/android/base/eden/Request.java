/*
 * Base for decoded server messages: run passes DataManager's server connection to the subclass's
 * handle, so an instance can be posted as a Runnable. The static helpers label crash reports and
 * read varints.
 */
package de.jaltavik.mobile.android.base.eden;

import java.io.DataInputStream;
import java.io.EOFException;

import org.acra.ACRA;

import de.jaltavik.mobile.android.base.application.DataManager;

/**
 * Abstrakte Klasse, die alle Anfragen vom Server abbildet
 */
public abstract class Request implements Runnable {

    private static int counter = 0;

    protected static int nextId() {
        // Post-increment, so the first id is 0, then 1, 2 and so on.
        return counter++;
    }

    protected static void beginRequest(final String name) {
        ACRA.getErrorReporter().putCustomData("currentRequest", name);
        // An empty name still updates the crash-report field but sends no message.
        if (name.length() > 0) {
            DataManager.getInstance().sendVideoMessage(0, "Request: processing " + name);
        }
    }

    protected static void endRequest(final String name) {
        ACRA.getErrorReporter().putCustomData("lastRequest", name);
        DataManager.getInstance().sendVideoMessage(0, "Request: finished " + name);
    }

    public abstract void handle(ConnectionListener connection);

    @Override
    public void run() {
        handle(DataManager.getInstance().serverConnection);
    }

    /**
     * Liest eine Zahl variabler Länge: 7 Bit pro Byte, das oberste Bit zeigt an, ob ein weiteres Byte folgt.
     */
    protected static int readVarInt(DataInputStream dataInput) throws Exception {
        int b;
        int i = 0;
        do {
            b = dataInput.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Groups arrive most significant first. For example, bytes 0x81, 0x05 give 1, then (1
            // << 7) + 5 = 133.
            i = (i << 7) + (b & 0x7F);
        } while ((b & 0x80) != 0);
        return i;
    }
}
