/*
 * Reads a failed-payment notice made of a status, a code and a reason from the stream. When
 * handled, it passes only the reason to the listener's onAmazonPaymentFailed inside a named
 * request scope.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class AmazonPaidFailedRequest extends Request
{
  public AmazonPaidFailedRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // The fields are read in wire order: two four-byte big-endian ints, then a length-prefixed
    // modified UTF-8 string. Reordering these reads would misalign every later read.
    this.status = paramDataInputStream.readInt();
    this.code = paramDataInputStream.readInt();
    this.reason = paramDataInputStream.readUTF();
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestAmazonPaidFailed" + nextId();
    beginRequest(str);
    new StringBuilder("amazon payment failed(").append(this.reason).append(")");
    paramConnectionListener.onAmazonPaymentFailed(this.reason);
    endRequest(str);
    beginRequest("");
  }
  private String reason;
  private int status;
  private int code;
  private static final String TAG = AmazonPaidFailedRequest.class.getName();

}
