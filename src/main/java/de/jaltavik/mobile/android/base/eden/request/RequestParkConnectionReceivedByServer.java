/*
 * Carries no payload: the constructor reads nothing, and handling only opens and closes a tag
 * built from the class name and nextId(). The listener is never called.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class RequestParkConnectionReceivedByServer
  extends Request
{
  private static final String className = RequestParkConnectionReceivedByServer.class.getName();
  
  public RequestParkConnectionReceivedByServer()
    throws Exception
  {}
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestParkConnectionReceivedByServer" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
