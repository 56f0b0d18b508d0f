/*
 * Consumes a place id and a place value as two readVarInt numbers so the stream stays aligned. On
 * handling it only opens and closes its tag, without calling the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestNewPlace
  extends Request
{
  private static final String className = RequestNewPlace.class.getName();
  private int placeId;
  private int placeValue;
  
  public RequestNewPlace(DataInputStream stream)
    throws Exception
  {
    this.placeId = readVarInt(stream);
    this.placeValue = readVarInt(stream);
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestNewPlace" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
