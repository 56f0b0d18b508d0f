/*
 * Reads a visitor name and hands it to onNewVisitor between beginRequest and endRequest, using a
 * tag built from the class name and nextId().
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestNewVisitor
  extends Request
{
  private static final String className = RequestNewVisitor.class.getName();
  private String visitorName;
  
  public RequestNewVisitor(DataInputStream stream)
    throws Exception
  {
    this.visitorName = stream.readUTF();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    // Each instance builds its own tag, and the same string is given to endRequest, so both calls
    // name the same request.
    String str = "RequestNewVisitor" + nextId();
    beginRequest(str);
    listener.onNewVisitor(this.visitorName);
    endRequest(str);
    beginRequest("");
  }
}
