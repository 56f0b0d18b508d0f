/*
 * Decodes a user's colour change made of id, name, colour and protect type, and passes all four to
 * onNewColor during handling. The protect type is remapped right after it is read, so the listener
 * sees the mapped value, not the raw one.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestNewColor
  extends Request
{
  private static final String className = RequestNewColor.class.getName();
  private int color;
  private int protectType;
  private int userId;
  private String userName;
  
  public RequestNewColor(DataInputStream stream)
    throws Exception
  {
    this.userId = readVarInt(stream);
    this.userName = stream.readUTF();
    this.color = readVarInt(stream);
    // Only 3 changes in the mapping below: 1 and 2 map to themselves, and any other value, say 5,
    // passes through unchanged.
    this.protectType = readVarInt(stream);
    // protect type 3 from the server is mapped to 0
    if (this.protectType == 1) {
      this.protectType = 1;
    } else if (this.protectType == 3) {
      this.protectType = 0;
    } else if (this.protectType == 2) {
      this.protectType = 2;
    }
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestNewColor" + nextId();
    beginRequest(str);
    new StringBuilder("user(").append(this.userName).append(") has new color(").append(this.color).append("), protectType(").append(this.protectType).append(")");
    listener.onNewColor(this.userId, this.userName, this.color, this.protectType);
    endRequest(str);
    beginRequest("");
  }
}
