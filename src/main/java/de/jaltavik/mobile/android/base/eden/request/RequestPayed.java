/*
 * Has no payload and no stream constructor. Handling calls onStatusRefreshed between the paired
 * begin and end calls on its tag.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class RequestPayed
  extends Request
{
  private static final String className = RequestPayed.class.getName();
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPayed" + nextId();
    beginRequest(str);
    listener.onStatusRefreshed();
    endRequest(str);
    beginRequest("");
  }
}
