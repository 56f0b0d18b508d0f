/*
 * Reads a status int, a code int and a reason string. Handling reports the failure through
 * onCreditCardStatus with false and the reason, so the listener sees the same call as for invalid
 * card data.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class CreditCardPaymentFailedRequest extends Request
{
  public CreditCardPaymentFailedRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // Both ints must be consumed before readUTF, so that the reason string starts at the correct
    // byte.
    this.status = paramDataInputStream.readInt();
    this.code = paramDataInputStream.readInt();
    this.reason = paramDataInputStream.readUTF();
    new StringBuilder("credit card payment failed(").append(this.reason).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestCreditCardPaymentFailed" + nextId();
    beginRequest(str);
    paramConnectionListener.onCreditCardStatus(false, this.reason);
    endRequest(str);
    beginRequest("");
  }

  private String reason;
  private int status;
  private int code;
  private static final String TAG = CreditCardPaymentFailedRequest.class.getName();
}
