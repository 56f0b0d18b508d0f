/*
 * Reads a single big-endian int, the unread count, when the message is constructed; handle only
 * opens and closes its named section and does not hand the count to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestGetUnreadMailCount extends Request {

  // -> <int> -> unread mail count
  private static final String TAG = RequestGetUnreadMailCount.class.getName();
  // </IN>

  // -- variables --
  private int unreadMailCount;


  public RequestGetUnreadMailCount(DataInputStream inputStream) throws Exception {
    super();
    this.unreadMailCount = inputStream.readInt();
    StringBuilder sb = new StringBuilder();
    sb.append("received unread mail count(");
    sb.append(this.unreadMailCount);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    // The section name joins the class name with nextId(), and the same string is given to both
    // beginRequest and endRequest.
    String sectionName = "RequestGetUnreadMailCount" + this.nextId();
    this.beginRequest(sectionName);
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
