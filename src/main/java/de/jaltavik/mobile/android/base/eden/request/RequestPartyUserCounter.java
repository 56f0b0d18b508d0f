package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

/**
 * Three 4-byte ints in fixed order: party id, current user count, user limit. All three reach the
 * listener unchanged.
 */
public class RequestPartyUserCounter
  extends Request
{
  private static final String className = RequestPartyUserCounter.class.getName();
  private int partyId;
  private int userCount;
  private int userLimit;
  
  public RequestPartyUserCounter(DataInputStream stream)
    throws Exception
  {
    this.partyId = stream.readInt();
    this.userCount = stream.readInt();
    this.userLimit = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPartyUserCounter" + nextId();
    beginRequest(str);
    listener.onPartyMemberChanged(this.partyId, this.userCount, this.userLimit);
    endRequest(str);
    beginRequest("");
  }
}
