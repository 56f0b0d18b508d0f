/*
 * Reads one dialog name from the stream; handling runs the request bracket named with a fresh id
 * and passes nothing to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class DialogMarkedAsRead extends Request {
    private static final String className = DialogMarkedAsRead.class.getName();

    private String dialogName;

    public DialogMarkedAsRead(DataInputStream in) throws Exception {
        super();
        dialogName = in.readUTF();
        // debug text, not written anywhere
        new StringBuilder("dialog(").append(dialogName).append(")");
    }

    @Override
    public final void handle(ConnectionListener listener) {
        // The same id-suffixed string goes to beginRequest and endRequest, followed by a closing
        // beginRequest with an empty string.
        final String r = "RequestDialogMarkedAsReaded" + nextId();
        beginRequest(r);
        endRequest(r);
        beginRequest("");
    }
}
