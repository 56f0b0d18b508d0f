/*
 * Reads a 2-byte payment status and passes it to onPaymentTransactionFailed during handling.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPaymentStatus
  extends Request
{
  private static final String className = RequestPaymentStatus.class.getName();
  private int paymentStatus;
  
  public RequestPaymentStatus(DataInputStream stream)
    throws Exception
  {
    // readShort is signed and widened to int, so 0xFFFF arrives as -1 and every value lies in
    // -32768 to 32767.
    this.paymentStatus = stream.readShort();
    new StringBuilder("received payment status ").append(this.paymentStatus);
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPaymentStatus" + nextId();
    beginRequest(str);
    listener.onPaymentTransactionFailed(this.paymentStatus);
    endRequest(str);
    beginRequest("");
  }
}
