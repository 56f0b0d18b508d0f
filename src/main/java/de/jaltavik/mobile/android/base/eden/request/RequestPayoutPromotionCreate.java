/*
 * Parses a single int into the barBonusActive on/off flag. Handling opens and closes its tag
 * without notifying the listener, so the flag stays in this object.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPayoutPromotionCreate
  extends Request
{
  private static final String className = RequestPayoutPromotionCreate.class.getName();
  private boolean barBonusActive;
  
  public RequestPayoutPromotionCreate(DataInputStream stream)
    throws Exception
  {
    this.barBonusActive = false;
    // Any positive int sets the flag. Zero or any negative value leaves the false assigned just
    // above.
    if (stream.readInt() > 0) {
      this.barBonusActive = true;
    }
    new StringBuilder("received barBonus-create ").append(this.barBonusActive ? "activ" : "disabled");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPayoutPromotionCreate" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
