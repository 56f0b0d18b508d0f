/*
 * Reads a failed-logon notice made of a user number, a session number and a reason text, and
 * passes the user number and text to onLogonFailed.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestLogonFailed extends Request {

  // -- variables --
  private static final String TAG = RequestLogonFailed.class.getName();
      private int userId;
      private int sessionId;
      private String reason;
  // -/-
  // -> <int> -> userId
  // -> <int> -> sessionId
  // -> <String> -> reason
  // </IN>


  public RequestLogonFailed(DataInputStream inputStream) throws Exception {
    super();
    // Wire order is user, session, reason; the session number is consumed here so that the text
    // after it is read from the right position.
    this.userId = inputStream.readInt();
    this.sessionId = inputStream.readInt();
    this.reason = inputStream.readUTF();
    StringBuilder sb = new StringBuilder();
    sb.append("received logon failed(");
    sb.append(this.reason);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestLogonFailed" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onLogonFailed(this.userId, this.reason);

    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
