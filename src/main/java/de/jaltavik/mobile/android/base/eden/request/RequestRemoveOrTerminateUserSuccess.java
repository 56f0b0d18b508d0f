/*
 * Consumes a 4-byte int and a user name. handle is empty, so unlike most messages here it neither
 * brackets a tag nor notifies the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestRemoveOrTerminateUserSuccess
  extends Request
{
  private static final String className = RequestRemoveOrTerminateUserSuccess.class.getName();
  
  public RequestRemoveOrTerminateUserSuccess(DataInputStream stream)
    throws Exception
  {
    stream.readInt();
    String userName = stream.readUTF();
    new StringBuilder("received terminate or remove user success(").append(userName).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener) {}
}
