/*
 * Reads a user id with readVarInt and a name with readUTF, then passes both to onUserRemoved
 * during handling.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestRemoveUser
  extends Request
{
  private static final String className = RequestRemoveUser.class.getName();
  private int userId;
  private String userName;
  
  public RequestRemoveUser(DataInputStream stream)
    throws Exception
  {
    // The id comes before the name. As a varint, its byte width is set by readVarInt rather than
    // fixed.
    this.userId = readVarInt(stream);
    this.userName = stream.readUTF();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestRemoveUser" + nextId();
    beginRequest(str);
    new StringBuilder("remove user(").append(this.userName).append(")");
    listener.onUserRemoved(this.userId, this.userName);
    endRequest(str);
    beginRequest("");
  }
}
