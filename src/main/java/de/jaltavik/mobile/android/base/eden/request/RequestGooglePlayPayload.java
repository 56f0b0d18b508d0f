/*
 * Carries one string read at construction and delivers it unchanged to the listener through
 * onHomepageReceived when handle runs.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestGooglePlayPayload extends Request {


  // -- variables --
  private static final String TAG = RequestGooglePlayPayload.class.getName();
  private String payload;
  // -/-
  // -> <String> -> payload
  // </IN>


  public RequestGooglePlayPayload(DataInputStream inputStream) throws Exception {
    super();
    // readUTF expects a two-byte length prefix followed by modified UTF-8 bytes, so even an empty
    // payload takes two bytes on the wire.
    this.payload = inputStream.readUTF();
    StringBuilder sb = new StringBuilder();
    sb.append("In-app billing got payload: ");
    sb.append(this.payload);
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestGooglePlayPayload" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onHomepageReceived(this.payload);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
