/*
 * Reads a payment notice made of a has-to-pay flag, an amount, an extend flag and a text, and
 * gives the amount, the extend flag and the text to onPaymentInfoReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMobileHasToPay extends Request {


  // -- variables --
  private static final String TAG = RequestMobileHasToPay.class.getName();
  private int neededAmount;
  private boolean canExtendAbo;
  private boolean hasToPay;
  private String text;
  // -/-
  // -> <int> -> has to pay
  // -> <int> -> neededAmount
  // -> <int> -> canExtendAbo
  // -> <String> -> text
  // </IN>

  public RequestMobileHasToPay(DataInputStream inputStream) throws Exception {
    super();
    // Both flags use the above-zero rule: 1 gives true, and 0 or a negative int gives false.
    this.hasToPay = inputStream.readInt() > 0;
    // The amount stays a raw int; readInt is signed, so a value with the top bit set arrives
    // negative.
    this.neededAmount = inputStream.readInt();
    this.canExtendAbo = true;
    this.canExtendAbo = inputStream.readInt() > 0;
    this.text = inputStream.readUTF();
    StringBuilder sb = new StringBuilder();
    sb.append("received mobile has to pay(");
    sb.append(this.hasToPay);
    sb.append(")");
    sb.append(" with needed amount(");
    sb.append(this.neededAmount);
    sb.append(")");
    sb.append(", canExtendAbo(");
    sb.append(this.canExtendAbo);
    sb.append(")");
    sb.append(", text(");
    sb.append(this.text);
    sb.append(")");
  }


  /**
   * The listener is called with the other three values whatever hasToPay holds.
   */
  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMobileHasToPay" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onPaymentInfoReceived(this.neededAmount, this.canExtendAbo, this.text);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
