/*
 * Decodes a user name followed by a 4-byte status. Handling only brackets a per-instance tag with
 * beginRequest and endRequest, and no listener method is called.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestAcceptDating
  extends Request
{
  private static final String className = RequestAcceptDating.class.getName();
  private int status;
  private String userName;
  
  public RequestAcceptDating(DataInputStream stream)
    throws Exception
  {
    // The name comes first as a readUTF string and the int status follows, so swapping these reads
    // would misparse both fields.
    this.userName = stream.readUTF();
    this.status = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestAcceptDating" + nextId();
    beginRequest(str);
    new StringBuilder("received accept dating for user(").append(this.userName).append(") with status(").append(this.status).append(")");
    endRequest(str);
    beginRequest("");
  }
}
