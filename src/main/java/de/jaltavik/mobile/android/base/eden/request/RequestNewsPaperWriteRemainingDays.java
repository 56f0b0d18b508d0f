/*
 * Reads one 4-byte remaining-days count and passes it unchanged to onNewsPaperWriteRemainingDays
 * while the request tag is open.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestNewsPaperWriteRemainingDays
  extends Request
{
  private static final String className = RequestNewsPaperWriteRemainingDays.class.getName();
  private int remainingDays;
  
  public RequestNewsPaperWriteRemainingDays(DataInputStream stream)
    throws Exception
  {
    // This is a big-endian readInt with no range check, so zero or negative counts reach the
    // listener exactly as sent.
    this.remainingDays = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestNewsPaperWriteRemainingDays" + nextId();
    beginRequest(str);
    listener.onNewsPaperWriteRemainingDays(this.remainingDays);
    endRequest(str);
    beginRequest("");
  }
}
