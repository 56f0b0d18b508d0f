/*
 * Reads a name followed by an int status. When handled, it forwards both to onCheckNameAvailable
 * inside a named request scope.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class CheckNameAvaibleRequest extends Request
{
  public CheckNameAvaibleRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    this.name = paramDataInputStream.readUTF();
    // The status is read after the length-prefixed name. Swapping the two reads would interpret
    // the string's bytes as the number.
    this.status = paramDataInputStream.readInt();
    new StringBuilder("received checked logon name avaible with name: ").append(this.name).append(", and status: ").append(this.status);
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestCheckNameAvaible" + nextId();
    beginRequest(str);
    paramConnectionListener.onCheckNameAvailable(this.name, this.status);
    endRequest(str);
    beginRequest("");
  }
  private String name;
  private int status;
  private static final String TAG = CheckNameAvaibleRequest.class.getName();
}
