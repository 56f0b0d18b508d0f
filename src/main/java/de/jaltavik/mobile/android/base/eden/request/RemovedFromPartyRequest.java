/*
 * Decodes a party id and a member id, each a 4-byte int. When handled, it reports only the party
 * id to the listener through onRemovedFromParty.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RemovedFromPartyRequest extends Request {
    private static final String TAG = RemovedFromPartyRequest.class.getName();

    private int m_partyId;
    private int m_memberId;

    public RemovedFromPartyRequest(final DataInputStream in) throws Exception {
        m_partyId = in.readInt();
        // The member id must still be read to consume its four bytes and keep the stream aligned
        // for the next message.
        m_memberId = in.readInt();
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestRemovedFromParty" +  nextId();
        beginRequest(reqId);

        listener.onRemovedFromParty(m_partyId);

        endRequest(reqId);
        beginRequest("");
    }
}
