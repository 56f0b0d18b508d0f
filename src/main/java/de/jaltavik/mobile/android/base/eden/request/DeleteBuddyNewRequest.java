/*
 * Consumes one string from the stream without storing it. Handling only brackets a named request
 * scope and then begins one with an empty name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class DeleteBuddyNewRequest extends Request
{
  public DeleteBuddyNewRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // The string is read even though it is not kept, so that the stream moves past this message.
    String str = paramDataInputStream.readUTF();
    new StringBuilder("received deleted buddy(").append(str).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestDeleteBuddyNew" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }

  private static final String TAG = DeleteBuddyNewRequest.class.getName();
}
