/*
 * Reads a user id, a user name and a status for a picture-certificate change. Handling brackets
 * its tag without calling the listener, so the values stay in this object.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPictureCertificateChanged
  extends Request
{
  private static final String className = RequestPictureCertificateChanged.class.getName();
  private int status;
  private String userName;
  private int userId;
  
  public RequestPictureCertificateChanged(DataInputStream stream)
    throws Exception
  {
    // The field order is int, readUTF string, int. The name's length prefix decides where status
    // begins.
    this.userId = stream.readInt();
    this.userName = stream.readUTF();
    this.status = stream.readInt();
    new StringBuilder("received RequestPictureCertificateChanged user(").append(this.userName).append("), status(").append(this.status).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPictureCertificateChanged" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
