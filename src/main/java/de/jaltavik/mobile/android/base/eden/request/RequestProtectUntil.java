/*
 * Reads a user id and an until-time as two ints. Handling passes only the until-time to
 * onProtectedUntilReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestProtectUntil
  extends Request
{
  private static final String className = RequestProtectUntil.class.getName();
  private int untilTime;
  private int userId;
  
  public RequestProtectUntil(DataInputStream stream)
    throws Exception
  {
    // The user id is read first, and consuming it makes untilTime come from the correct four
    // bytes.
    this.userId = stream.readInt();
    this.untilTime = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestProtectUntil" + nextId();
    beginRequest(str);
    listener.onProtectedUntilReceived(this.untilTime);
    endRequest(str);
    beginRequest("");
  }
}
