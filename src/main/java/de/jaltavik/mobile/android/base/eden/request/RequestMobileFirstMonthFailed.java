/*
 * Reads a user number, a session number and a reason text at construction; handle opens and closes
 * its named section and passes none of them to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMobileFirstMonthFailed extends Request {


  // -- variables --
  private static final String TAG = RequestMobileFirstMonthFailed.class.getName();
  private int sessionId;
  private String reason;
  private int userId;
  // -/-
  // -> <int> -> userId
  // -> <int> -> sessionId
  // -> <String> -> reason
  // </IN>

  public RequestMobileFirstMonthFailed(DataInputStream inputStream) throws Exception {
    super();
    // The two ints must come before the string, because readUTF expects its two-byte length prefix
    // right after the eight bytes of the ints.
    this.userId = inputStream.readInt();
    this.sessionId = inputStream.readInt();
    this.reason = inputStream.readUTF();
    StringBuilder sb = new StringBuilder();
    sb.append("received mobile first month failed(");
    sb.append(this.reason);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMobileFirstMonthFailed" + this.nextId();
    this.beginRequest(sectionName);

    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
