/*
 * Has no payload and no declared constructor. Handling just brackets a named request scope with
 * beginRequest and endRequest, then calls beginRequest with an empty name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class ChangePasswordSuccessRequest extends Request
{
  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestChangePasswordSuccess" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
  private static final String TAG = ChangePasswordSuccessRequest.class.getName();

}
