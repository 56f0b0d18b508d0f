/*
 * Reads a forced-logout notice made of three ints and a text, and gives the listener the numeric
 * reason code together with the text.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestKillLogout extends Request {

  // -- variables --
  private static final String TAG = RequestKillLogout.class.getName();
  
  private int reasonCode;
  private int sessionId;
  private int userId;
  private String reason;
  // /-
  // -> <int> -> userId
  // -> <int> -> sessionId
  // -> <int> -> reasonCode
  // -> <String> -> reason
  // </IN>


  public RequestKillLogout(DataInputStream inputStream) throws Exception {
    super();

    // The fields are read in this order: user, session, code, then the length-prefixed text; each
    // readInt takes four big-endian bytes.
    this.userId = inputStream.readInt();
    this.sessionId = inputStream.readInt();
    this.reasonCode = inputStream.readInt();
    this.reason = inputStream.readUTF();
    
    StringBuilder sb = new StringBuilder();
    sb.append("received kill logout with reason(");
    sb.append(this.reason);
    sb.append(")");
  }

  /**
   * Only reasonCode and reason are passed on; the user and session numbers stay in this object.
   */
  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestKillLogout" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onKillLogout(this.reasonCode, this.reason);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
