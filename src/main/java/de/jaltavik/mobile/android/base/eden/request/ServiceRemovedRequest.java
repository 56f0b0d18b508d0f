/*
 * Reads one service name as a readUTF string and, when handled, passes it to onServiceRemoved. No
 * other field is read, so the body is just the 2-byte length and the name's bytes.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ServiceRemovedRequest extends Request {
    private static final String TAG = ServiceRemovedRequest.class.getName();

    private String m_serviceName;

    public ServiceRemovedRequest(final DataInputStream in) throws Exception {
        m_serviceName = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("service(").append(m_serviceName).append(") removed");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        // The request name joins a fixed prefix with nextId(), so each handling gets its own name.
        String reqId = "RequestServiceRemoved" +  nextId();
        beginRequest(reqId);

        listener.onServiceRemoved(m_serviceName);

        endRequest(reqId);
        beginRequest("");
    }
}
