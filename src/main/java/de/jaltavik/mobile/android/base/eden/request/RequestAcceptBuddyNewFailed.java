/*
 * Decodes a server message carrying two user numbers and a reason text, read once by the
 * constructor in wire order. handle later wraps its work in a named section and passes nothing on
 * to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestAcceptBuddyNewFailed extends Request {


  // -- variables --
  private static final String TAG = RequestAcceptBuddyNewFailed.class.getName();
  private int buddyId;
  private String reason;
  private int userId;
  // -/-
  // -> <int> -> userId
  // -> <int> -> buddyId
  // -> <String> -> reason
  // </IN>


  public RequestAcceptBuddyNewFailed(DataInputStream inputStream) throws Exception {
    super();
    // The three reads must stay in this order, and a stream that ends early makes readInt or
    // readUTF throw EOFException, so no object is built.
    this.userId = inputStream.readInt();
    this.buddyId = inputStream.readInt();
    this.reason = inputStream.readUTF();
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestAcceptBuddyNewFailed" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    StringBuilder sb = new StringBuilder();
    sb.append("received accept buddy new failed(");
    sb.append(this.reason);
    sb.append(")");
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
