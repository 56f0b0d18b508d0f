/*
 * Reads a user id, a status and an error text for a failed removal or termination, and shows the
 * error text through showErrorDialog while the tag is open.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestRemoveOrTerminateUserFailed
  extends Request
{
  private static final String className = RequestRemoveOrTerminateUserFailed.class.getName();
  private String errorText;
  private int status;
  private int userId;
  
  public RequestRemoveOrTerminateUserFailed(DataInputStream stream)
    throws Exception
  {
    // The two ints are consumed only to reach the text, and neither is passed to the listener.
    this.userId = stream.readInt();
    this.status = stream.readInt();
    this.errorText = stream.readUTF();
    new StringBuilder("received terminate or remove user failed(").append(this.errorText).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestRemoveOrTerminateUserFailed" + nextId();
    beginRequest(str);
    listener.showErrorDialog(this.errorText);
    endRequest(str);
    beginRequest("");
  }
}
