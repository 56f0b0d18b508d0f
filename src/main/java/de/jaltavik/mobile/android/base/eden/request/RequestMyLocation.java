/*
 * Reads a latitude and a longitude as two signed shorts and passes them, latitude first, to
 * onLocationReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMyLocation extends Request {


  // -- variables --
  private static final String TAG = RequestMyLocation.class.getName();
  private int longitude;
  private int latitude;
  // -/-
  // -> <short> -> latitude
  // -> <short> -> longitude
  // </IN>


  public RequestMyLocation(DataInputStream inputStream) throws Exception {
    super();
    // readShort yields -32768 to 32767, widened to int unchanged; the bytes 0xFF 0x9C give -100.
    this.latitude = inputStream.readShort();
    this.longitude = inputStream.readShort();
    StringBuilder sb = new StringBuilder();
    sb.append("received latitude(");
    sb.append(this.latitude);
    sb.append("), longitude(");
    sb.append(this.longitude);
    sb.append(")");
  }

  /**
   * Latitude is read first and also passed first, so the argument order mirrors the wire.
   */
  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMyLocation" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onLocationReceived(this.latitude, this.longitude);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
