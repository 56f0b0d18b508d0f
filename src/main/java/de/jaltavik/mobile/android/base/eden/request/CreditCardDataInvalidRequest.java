/*
 * Reads one reason string. When handled, it reports a failed credit card status by calling
 * onCreditCardStatus with false and that reason inside a named request scope.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class CreditCardDataInvalidRequest extends Request
{
  public CreditCardDataInvalidRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    this.reason = paramDataInputStream.readUTF();
    new StringBuilder("credit card data invalid(").append(this.reason).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestCreditCardDataInvalid" + nextId();
    beginRequest(str);
    // onCreditCardStatus is shared with the payment-failed and payment-success messages, and the
    // boolean tells the listener which outcome occurred.
    paramConnectionListener.onCreditCardStatus(false, this.reason);
    endRequest(str);
    beginRequest("");
  }
  private String reason;
  private static final String TAG = CreditCardDataInvalidRequest.class.getName();
}
