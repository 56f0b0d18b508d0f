/*
 * Carries no payload. Handling calls onCanParkConnection on the listener between beginRequest and
 * endRequest, using a name built from the class prefix and nextId(), and then calls beginRequest
 * with an empty name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class CanParkConnectionRequest extends Request
{
  public CanParkConnectionRequest()
    throws Exception
  {
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestCanParkConnection" + nextId();
    beginRequest(str);
    paramConnectionListener.onCanParkConnection();
    endRequest(str);
    beginRequest("");
  }

  private static final String TAG = CanParkConnectionRequest.class.getName();
}
