/*
 * Decodes a user id and a one-byte communication flag, and passes both to onUserFlagsUpdated while
 * the request tag is open.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestNewCommunicationFlagEvent
  extends Request
{
  private static final String className = RequestNewCommunicationFlagEvent.class.getName();
  private int communicationFlag;
  private int userId;
  
  public RequestNewCommunicationFlagEvent(DataInputStream stream)
    throws Exception
  {
    this.userId = stream.readInt();
    // read() takes a single unsigned byte, so the flag is 0 to 255. At end of stream it returns -1
    // instead of throwing, unlike readInt above.
    this.communicationFlag = stream.read();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestNewCommunicationFlagEvent" + nextId();
    beginRequest(str);
    listener.onUserFlagsUpdated(this.userId, this.communicationFlag);
    endRequest(str);
    beginRequest("");
  }
}
