/*
 * Decodes a failed extended-card read: user id, status, error text and user name. Handling passes
 * the id, status and name to onReadExtendedCard2Failed, and errorText stays in this object.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestReadExtendedCard2Failed
  extends Request
{
  private static final String className = RequestReadExtendedCard2Failed.class.getName();
  private String errorText;
  private int status;
  private String userName;
  private int userId;
  
  public RequestReadExtendedCard2Failed(DataInputStream stream)
    throws Exception
  {
    this.userId = stream.readInt();
    this.status = stream.readInt();
    // The error text comes before the name on the wire, so reordering these two readUTF calls
    // would swap their contents.
    this.errorText = stream.readUTF();
    this.userName = stream.readUTF();
    new StringBuilder("received read extended card 2 for user(").append(this.userName).append(") failed(").append(this.errorText).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestReadExtendedCard2Failed" + nextId();
    beginRequest(str);
    listener.onReadExtendedCard2Failed(this.userId, this.status, this.userName);
    endRequest(str);
    beginRequest("");
  }
}
