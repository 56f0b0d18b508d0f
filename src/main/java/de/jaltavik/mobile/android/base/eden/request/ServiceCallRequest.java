/*
 * Decodes a service call made of a service name, two variable-length ints and a length-prefixed
 * binary payload. When handled, it passes them to onBinaryMessageReceived and then drops its
 * reference to the payload.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ServiceCallRequest extends Request {
    private static final String TAG = ServiceCallRequest.class.getName();

    private String m_serviceName;
    private int m_requestType;
    private int m_requestId;
    private byte[] payload;

    public ServiceCallRequest(final DataInputStream in) throws Exception {
        m_serviceName = in.readUTF();
        // readVarInt comes from the Request base class; the request type is read before the
        // request id.
        m_requestType = readVarInt(in);
        m_requestId = readVarInt(in);

        // payload length as big-endian unsigned 16-bit value
        int read0 = in.read();
        int read1 = in.read();
        // The high byte comes first, so bytes 0x01 and 0x02 give a size of 258.
        int size = (read0 << 8) + read1;

        // A zero size leaves an empty array rather than null, so the listener receives a non-null
        // payload on the first handle call.
        payload = new byte[0];

        if (size > 0) {
            payload = new byte[size];
            in.readFully(payload, 0, payload.length);
        }
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestServiceRequest" +  nextId();
        beginRequest(reqId);

        listener.onBinaryMessageReceived(m_requestType, m_requestId, payload, m_serviceName);

        // After this line payload is null, so a second handle call on the same instance would pass
        // null to the listener.
        payload = null;

        endRequest(reqId);
        beginRequest("");
    }
}
