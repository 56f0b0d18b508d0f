/*
 * Decodes a completed payment as three strings: user id, receipt id and text. When handled, it
 * logs them at debug level and forwards all three to onPaymentCallbackReceived between the
 * matching beginRequest and endRequest calls.
 */
package de.jaltavik.mobile.android.base.eden.request;

import android.util.Log;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class AmazonPayedRequest extends Request
{
  public AmazonPayedRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // The three readUTF calls must stay in this order, because each one consumes its own
    // length-prefixed string from the stream.
    this.userId = paramDataInputStream.readUTF();
    this.receiptId = paramDataInputStream.readUTF();
    this.text = paramDataInputStream.readUTF();
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestAmazonPayed" + nextId();
    beginRequest(str);
    Log.d(TAG, "RequestAmazonPayed userId(" + this.userId + "), receiptId(" + this.receiptId + "), text(" + this.text + ")");
    paramConnectionListener.onPaymentCallbackReceived(this.userId, this.receiptId, this.text);
    endRequest(str);
    beginRequest("");
  }
  private String receiptId;
  private String text;
  private String userId;
  private static final String TAG = AmazonPayedRequest.class.getName();
}
