/*
 * Decodes a failed password-reset reply made of user id, status code and error text. Only the
 * error text reaches the listener, through showAlert.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPasswordForgottenFailed
  extends Request
{
  private static final String className = RequestPasswordForgottenFailed.class.getName();
  private String errorText;
  private int statusCode;
  private int userId;
  
  public RequestPasswordForgottenFailed(DataInputStream stream)
    throws Exception
  {
    // Both ints are consumed before the text even though handle ignores them, otherwise readUTF
    // would start in the middle of a field.
    this.userId = stream.readInt();
    this.statusCode = stream.readInt();
    this.errorText = stream.readUTF();
    new StringBuilder("received password forgotten failed(").append(this.errorText).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPasswordForgottenFailed" + nextId();
    beginRequest(str);
    listener.showAlert(this.errorText);
    endRequest(str);
    beginRequest("");
  }
}
