/*
 * Decodes a party chat entry: a party id, then an Attendee holding sender id, name, count, a
 * length-prefixed text and a final readUTF string. Handling hands the party id and the Attendee to
 * onPartyMessageReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPartyMessage
  extends Request
{
  private static final String className = RequestPartyMessage.class.getName();
  private final Attendee partyMessage = new Attendee();
  private int partyId;
  
  public RequestPartyMessage(DataInputStream stream)
    throws Exception
  {
    this.partyId = stream.readInt();
    this.partyMessage.id = stream.readInt();
    this.partyMessage.name = stream.readUTF();
    this.partyMessage.count = stream.readInt();
    // the message text is sent as length-prefixed UTF-8 bytes
    int length = stream.readUnsignedShort();
    byte[] bytes = new byte[length];
    // readFully blocks until every byte arrives and throws EOFException if the stream ends first,
    // so a partial string is never built. A length of 0 yields an empty array.
    stream.readFully(bytes, 0, bytes.length);
    // The bytes are decoded as standard UTF-8, unlike readUTF's modified UTF-8.
    String messageText = new String(bytes, 0, bytes.length, "UTF-8");
    new StringBuilder("msgText(").append(messageText).append(")");
    // The decoded text is stored in url, and the next readUTF string goes into text.
    this.partyMessage.url = messageText;
    this.partyMessage.text = stream.readUTF();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPartyMessage" + nextId();
    beginRequest(str);
    listener.onPartyMessageReceived(this.partyId, this.partyMessage);
    endRequest(str);
    beginRequest("");
  }
}
