/*
 * Reads a user id, a mail id and an error text for a failed mail read. Handling reports only the
 * user id, through onMailSyncDone.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestReadMailFailed
  extends Request
{
  private static final String className = RequestReadMailFailed.class.getName();
  private String errorText;
  private int mailId;
  private int userId;
  
  public RequestReadMailFailed(DataInputStream stream)
    throws Exception
  {
    // All three fields are consumed in order, even though only userId reaches the listener.
    this.userId = stream.readInt();
    this.mailId = stream.readInt();
    this.errorText = stream.readUTF();
    new StringBuilder("received read mail failed(").append(this.errorText).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestReadMailFailed" + nextId();
    beginRequest(str);
    listener.onMailSyncDone(this.userId);
    endRequest(str);
    beginRequest("");
  }
}
