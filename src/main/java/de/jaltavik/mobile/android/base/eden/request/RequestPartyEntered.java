/*
 * Reads a 4-byte party id. On handling it calls onPartyEntered with no arguments, so the id stays
 * inside this object.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPartyEntered
  extends Request
{
  private static final String className = RequestPartyEntered.class.getName();
  private int partyId;
  
  public RequestPartyEntered(DataInputStream stream)
    throws Exception
  {
    // Consuming the int keeps the read position past this message's payload.
    this.partyId = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPartyEntered" + nextId();
    beginRequest(str);
    listener.onPartyEntered();
    endRequest(str);
    beginRequest("");
  }
}
