/*
 * Reads a party id then a user id, both 4-byte ints. On handling it only opens and closes its tag,
 * without calling the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestReadyForAudioParty
  extends Request
{
  private static final String className = RequestReadyForAudioParty.class.getName();
  private int partyId;
  private int userId;
  
  public RequestReadyForAudioParty(DataInputStream stream)
    throws Exception
  {
    this.partyId = stream.readInt();
    this.userId = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestReadyForAudioParty" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
