/*
 * Reads a status int, a code int and a reason string, in that order. Handling only opens a request
 * scope named from the class prefix and nextId(), closes it, and then begins one with an empty
 * name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class DatingSetUserFailedRequest extends Request
{
  public DatingSetUserFailedRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // All three fields must be consumed so that the stream is left positioned after this message.
    this.status = paramDataInputStream.readInt();
    this.code = paramDataInputStream.readInt();
    this.reason = paramDataInputStream.readUTF();
    new StringBuilder("received dating set user failed(").append(this.reason).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestDatingSetUserFailed" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }

  private String reason;
  private int status;
  private int code;
  private static final String TAG = DatingSetUserFailedRequest.class.getName();

}
