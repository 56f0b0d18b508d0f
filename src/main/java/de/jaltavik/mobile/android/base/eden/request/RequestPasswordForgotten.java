/*
 * Reads a user name and passes it to onPasswordForgotten while the request tag is open.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPasswordForgotten
  extends Request
{
  private static final String className = RequestPasswordForgotten.class.getName();
  private String userName;
  
  public RequestPasswordForgotten(DataInputStream stream)
    throws Exception
  {
    // readUTF takes a 2-byte length prefix followed by modified UTF-8 bytes, and throws
    // EOFException if the stream ends early.
    this.userName = stream.readUTF();
    new StringBuilder("received password forgotten(").append(this.userName).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPasswordForgotten" + nextId();
    beginRequest(str);
    listener.onPasswordForgotten(this.userName);
    endRequest(str);
    beginRequest("");
  }
}
