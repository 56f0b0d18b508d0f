/*
 * Turns a 4-byte int into an on/off flag. Handling only brackets its tag and calls no listener
 * method, so the flag stays inside this object.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPayoutPromotion
  extends Request
{
  private static final String className = RequestPayoutPromotion.class.getName();
  private boolean barBonusActive;
  
  public RequestPayoutPromotion(DataInputStream stream)
    throws Exception
  {
    this.barBonusActive = false;
    // Only positive values count as active: 1 gives true, while 0 and -1 both give false.
    if (stream.readInt() > 0) {
      this.barBonusActive = true;
    }
    new StringBuilder("received barBonus ").append(this.barBonusActive ? "activ" : "disabled");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPayoutPromotion" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
