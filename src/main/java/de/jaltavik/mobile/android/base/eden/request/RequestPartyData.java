/*
 * Fills a Room2 with a party's counters and descriptive strings in fixed wire order, skips eight
 * bytes it does not keep, then reads a trailing party id. Handling passes both the Room2 and that
 * id to onPartyUpdated.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.Room2;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPartyData
  extends Request
{
  private static final String className = RequestPartyData.class.getName();
  private final Room2 partyData = new Room2();
  private int partyId;
  
  public RequestPartyData(DataInputStream stream)
    throws Exception
  {
    // Five 4-byte ints come first, then six readUTF strings, and reordering any read shifts every
    // later field.
    this.partyData.sequence = stream.readInt();
    this.partyData.currentUsers = stream.readInt();
    this.partyData.state = stream.readInt();
    this.partyData.quality = stream.readInt();
    this.partyData.maxUsers = stream.readInt();
    this.partyData.streamName = stream.readUTF();
    this.partyData.roomName = stream.readUTF();
    this.partyData.ownerId = stream.readUTF();
    this.partyData.ownerName = stream.readUTF();
    this.partyData.language = stream.readUTF();
    this.partyData.ownerUrl = stream.readUTF();
    // Short, byte, byte, short, byte, byte make 2+1+1+2+1+1 = 8 bytes, read and discarded so that
    // partyId is taken from the right offset.
    stream.readShort();
    stream.read();
    stream.read();
    stream.readShort();
    stream.read();
    stream.read();
    // This trailing id is kept apart from partyData.sequence, and both are given to the listener.
    this.partyId = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPartyData" + nextId();
    beginRequest(str);
    listener.onPartyUpdated(this.partyData, this.partyId);
    endRequest(str);
    beginRequest("");
  }
}
