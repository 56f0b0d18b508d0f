/*
 * Reads a user name, lower-cases it at once and passes the lowered name to the listener's
 * onBlockedUser from handle.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.Locale;

public class RequestInsertBlockedUser extends Request {


  // -- variables --
  private static final String TAG = RequestInsertBlockedUser.class.getName();
  private String blockedUser;
  // -/-
  // -> <String> -> blocked user
  // </IN>


  public RequestInsertBlockedUser(DataInputStream inputStream) throws Exception {
    super();
    // A fixed German locale makes the lowering independent of the device's default locale, so the
    // same received name always yields the same lowered text; for example "ABC" becomes "abc".
    this.blockedUser = inputStream.readUTF().toLowerCase(Locale.GERMANY);
    StringBuilder sb = new StringBuilder();
    sb.append("received blocked user(");
    sb.append(this.blockedUser);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestInsertBlockedUser" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onBlockedUser(this.blockedUser);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
