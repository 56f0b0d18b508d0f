/*
 * Assembles an address string from two of three received strings, putting the third string first
 * and the first string after it, and passes the result to onMyIpAddress.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMyIPAdress extends Request {


  // -- variables --
  private static final String TAG = RequestMyIPAdress.class.getName();
  private String ipAddress;
  // -/-
  // -> <String> -> appended to the address
  // -> <String> -> not used
  // -> <String> -> start of the address
  // </IN>


  public RequestMyIPAdress(DataInputStream inputStream) throws Exception {
    super();
    String tmpIpAddress = inputStream.readUTF();
    // The middle string is read and discarded so that the third one can be reached.
    inputStream.readUTF();
    this.ipAddress = inputStream.readUTF();

    // The concatenation order is third then first: a third string "ab" and a first string "cd"
    // give "abcd".
    this.ipAddress = this.ipAddress + tmpIpAddress;

    StringBuilder sb = new StringBuilder();
    sb.append("received myIPAdress(");
    sb.append(this.ipAddress);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMyIPAdress" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onMyIpAddress(this.ipAddress);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
