package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

/**
 * Three 4-byte ints in fixed order: party id, member-count delta (+1 join, -1 leave), user id. All
 * three reach the listener unchanged.
 */
public class RequestPartyUserCounter
  extends Request
{
  private static final String className = RequestPartyUserCounter.class.getName();
  private int partyId;
  private int delta;
  private int userId;
  
  public RequestPartyUserCounter(DataInputStream stream)
    throws Exception
  {
    this.partyId = stream.readInt();
    this.delta = stream.readInt();
    this.userId = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPartyUserCounter" + nextId();
    beginRequest(str);
    listener.onPartyMemberChanged(this.partyId, this.delta, this.userId);
    endRequest(str);
    beginRequest("");
  }
}
