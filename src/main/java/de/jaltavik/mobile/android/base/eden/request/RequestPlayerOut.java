/*
 * Reads a player id and an out reason with readVarInt on either side of a readUTF name, then
 * passes id, name and reason to onPlayerOut.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPlayerOut
  extends Request
{
  private static final String className = RequestPlayerOut.class.getName();
  private int outReason;
  private int playerId;
  private String playerName;
  
  public RequestPlayerOut(DataInputStream stream)
    throws Exception
  {
    // Both numbers use readVarInt, not readInt, so their byte length is set by that helper rather
    // than fixed at four.
    this.playerId = readVarInt(stream);
    this.playerName = stream.readUTF();
    this.outReason = readVarInt(stream);
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPlayerOut" + nextId();
    beginRequest(str);
    listener.onPlayerOut(this.playerId, this.playerName, this.outReason);
    endRequest(str);
    beginRequest("");
  }
}
