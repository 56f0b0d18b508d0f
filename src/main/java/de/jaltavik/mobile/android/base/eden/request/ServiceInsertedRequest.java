/*
 * Reads a service name and, when handled, reports it to the listener through onServiceInserted
 * inside a named request.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ServiceInsertedRequest extends Request {
    private static final String TAG = ServiceInsertedRequest.class.getName();

    private String m_serviceName;

    public ServiceInsertedRequest(final DataInputStream in) throws Exception {
        // The name, a readUTF string, is the only body content, so parsing consumes exactly its
        // 2-byte length prefix and its bytes.
        m_serviceName = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("service(").append(m_serviceName).append(") inserted");

    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestServiceInserted" +  nextId();
        beginRequest(reqId);

        listener.onServiceInserted(m_serviceName);

        endRequest(reqId);
        beginRequest("");
    }
}
