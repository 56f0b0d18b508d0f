/*
 * Reads a two-byte picture index into a field. Handling only opens and closes a named request
 * scope, then begins one with an empty name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class DeletePictureOkRequest extends Request
{
  public DeletePictureOkRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // readShort is signed, so an index above 32767 on the wire is stored as a negative int.
    this.index = paramDataInputStream.readShort();
    new StringBuilder("received delete picture ok for index(").append(this.index).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestDeletePictureOK" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }

  private int index;
  private static final String TAG = DeletePictureOkRequest.class.getName();

}
