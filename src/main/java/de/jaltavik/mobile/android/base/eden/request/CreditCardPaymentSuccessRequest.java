/*
 * Has no payload. Handling reports a successful credit card payment by calling onCreditCardStatus
 * with true and an empty reason, bracketed by beginRequest and endRequest.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class CreditCardPaymentSuccessRequest extends Request
{
  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestCreditCardPaymentSuccess" + nextId();
    beginRequest(str);
    paramConnectionListener.onCreditCardStatus(true, "");
    endRequest(str);
    beginRequest("");
  }
  private static final String TAG = CreditCardPaymentSuccessRequest.class.getName();
}
