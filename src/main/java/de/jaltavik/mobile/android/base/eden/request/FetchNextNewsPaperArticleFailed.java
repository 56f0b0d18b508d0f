/*
 * Parses a failure reply holding two int codes and a message. On handling it only signals the
 * listener that fetching the next article failed, without passing any of the parsed values.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class FetchNextNewsPaperArticleFailed extends Request {
    private static final String className = FetchNextNewsPaperArticleFailed.class.getName();

    private int code;
    private int subCode;
    private String message;

    public FetchNextNewsPaperArticleFailed(DataInputStream in) throws Exception {
        super();
        // The codes and the message must still be consumed here, in this order, so the stream is
        // positioned after this record.
        code = in.readInt();
        subCode = in.readInt();
        message = in.readUTF();

        // debug text, not written anywhere
        new StringBuilder("fetch newPaper article failed(").append(message).append(")");
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestFetchNextNewsPaperArticleFailed" + nextId();
        beginRequest(r);
        listener.fetchNextNewsPaperArticleFailed();
        endRequest(r);
        beginRequest("");
    }
}
