/*
 * Receives a named binary payload addressed by a service number and a request number, reads the
 * payload in bounded pieces, and delivers all four values to onBinaryMessageReceived. handle drops
 * its own reference to the payload after delivery, so it is meant to run once per message.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class RequestLargeServiceRequest extends Request {


    // -- variables --
    private static final String TAG = RequestLargeServiceRequest.class.getName();
    // -/-
    // -> <String> -> payloadName
    // -> <varInt> -> serviceId
    // -> <varInt> -> serviceRequestId
    // -> <int> -> payload length
    // -> <bytes[payload length]> -> payload
    // </IN>
    private String payloadName;
    private int serviceId;
    private int requestId;
    private byte[] payload;


    public RequestLargeServiceRequest(DataInputStream inputStream) throws Exception {
        super();
        this.payloadName = inputStream.readUTF();
        this.serviceId = this.readVarInt(inputStream);
        this.requestId = this.readVarInt(inputStream);
        int payloadLength = inputStream.readInt();
        // A length of zero or less leaves the empty array, so a freshly built message never holds
        // a null payload.
        this.payload = new byte[0];
        if (payloadLength > 0) {
            this.payload = readPayload(inputStream, payloadLength);
        }
    }

    private static byte[] readPayload(DataInputStream inputStream, int length) throws IOException {
        // The buffer is capped at 8192 bytes; for a length of 20000 the loop asks for at most
        // 8192, 8192 and then 3616 bytes, and a shorter read simply repeats the loop until
        // remaining reaches zero.
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int read = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            // A negative count means the stream ended before all length bytes arrived, so an
            // EOFException is thrown instead of returning a short array.
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    @Override
    public final void handle(ConnectionListener connectionListener) {
        String sectionName = "RequestLargeServiceRequest" + this.nextId();
        this.beginRequest(sectionName);

        // <OUT>
        connectionListener.onBinaryMessageReceived(this.serviceId, this.requestId, this.payload, this.payloadName);
        // Releasing the array keeps this object from holding a large buffer; a second handle call
        // would pass null.
        this.payload = null;
        // </OUT>

        this.endRequest(sectionName);
        this.beginRequest("");
    }
}
