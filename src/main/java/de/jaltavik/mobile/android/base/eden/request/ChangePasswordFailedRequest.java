/*
 * Reads a status int, a code int and a reason string from the stream. Handling only opens and
 * closes a named request scope and then begins one with an empty name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ChangePasswordFailedRequest extends Request
{
  public ChangePasswordFailedRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // The two ints must be read before the string, matching the order in which they arrive.
    this.status = paramDataInputStream.readInt();
    this.code = paramDataInputStream.readInt();
    this.reason = paramDataInputStream.readUTF();
    new StringBuilder("received change password failed(").append(this.reason).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestChangePasswordFailed" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }

  private String reason;
  private int status;
  private int code;
  private static final String TAG = ChangePasswordFailedRequest.class.getName();

}
