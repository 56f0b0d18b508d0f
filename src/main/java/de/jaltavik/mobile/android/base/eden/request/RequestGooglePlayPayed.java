/*
 * Reads a product identifier and a purchase token as two consecutive strings, and handle forwards
 * both unchanged to the listener's onPartyTextReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestGooglePlayPayed extends Request {


  // -- variables --
  private static final String TAG = RequestGooglePlayPayed.class.getName();
  private String productId;
  private String purchaseToken;
  // -/-
  // -> <String> -> productId
  // -> <String> -> purchaseToken
  // </IN>


  public RequestGooglePlayPayed(DataInputStream inputStream) throws Exception {
    super();
    // Order matters: the first string on the wire becomes productId and the second purchaseToken,
    // and the listener receives them in that same order.
    this.productId = inputStream.readUTF();
    this.purchaseToken = inputStream.readUTF();
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestGooglePlayPayed" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onPartyTextReceived(this.productId, this.purchaseToken);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
