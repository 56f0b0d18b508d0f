/*
 * A payload-free notice: nothing is read from the stream, and handle calls onMobileHasNoPassword
 * once between opening and closing its named section.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class RequestMobileHasNoPassword extends Request {


  // -- variables --
  private static final String TAG = RequestMobileHasNoPassword.class.getName();

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMobileHasNoPassword" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onMobileHasNoPassword();
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
