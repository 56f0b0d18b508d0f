/*
 * Reads a party id and a counted list of user ids, then passes both to onPartyMembersReplaced
 * during handling.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.Vector;

public class RequestPartyUsers
  extends Request
{
  private static final String className = RequestPartyUsers.class.getName();
  private int partyId;
  private final Vector<Integer> userIds = new Vector();
  
  public RequestPartyUsers(DataInputStream stream)
    throws Exception
  {
    this.partyId = stream.readInt();
    int count = stream.readInt();
    // Each entry is a 4-byte id plus a 2-byte value that is read and dropped, so a count of 3
    // consumes 18 bytes. A zero or negative count leaves the list empty.
    for (int j = 0; j < count; j++)
    {
      int userId = stream.readInt();
      stream.readShort();
      this.userIds.add(Integer.valueOf(userId));
    }
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPartyUsers" + nextId();
    beginRequest(str);
    listener.onPartyMembersReplaced(this.partyId, this.userIds);
    endRequest(str);
    beginRequest("");
  }
}
