/*
 * Parses a service id with a name string and a code string, and forwards all three unchanged to
 * the listener's service callback.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class FortumaServiceId extends Request {
    private static final String className = FortumaServiceId.class.getName();

    private int serviceId;
    private String serviceName;
    private String serviceCode;

    public FortumaServiceId(DataInputStream in) throws Exception {
        super();
        serviceId = in.readInt();
        serviceName = in.readUTF();
        serviceCode = in.readUTF();
    }

    @Override
    public final void handle(ConnectionListener listener) {
        // The listener call sits between beginRequest and endRequest on the same id-suffixed name,
        // followed by beginRequest with an empty string.
        final String r = "RequestFortumaServiceId" + nextId();
        beginRequest(r);
        listener.onFortumoServiceReceived(serviceId, serviceName, serviceCode);
        endRequest(r);
        beginRequest("");
    }
}
