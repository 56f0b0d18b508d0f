/*
 * Decodes a close-connection notice made of reason code, opcode and text. On handling only the
 * text goes to onCloseConnection.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestReasonCloseConn
  extends Request
{
  private static final String className = RequestReasonCloseConn.class.getName();
  private int opcode;
  private int reasonCode;
  private String text;
  
  public RequestReasonCloseConn(DataInputStream stream)
    throws Exception
  {
    // The reason code comes before the opcode on the wire. Both are 4-byte ints, kept here without
    // being passed on.
    this.reasonCode = stream.readInt();
    this.opcode = stream.readInt();
    this.text = stream.readUTF();
    new StringBuilder("received reason(").append(this.reasonCode).append(") close conn with opcode=(").append(this.opcode).append(") and text(").append(this.text).append(")");
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestReasonCloseConn" + nextId();
    beginRequest(str);
    listener.onCloseConnection(this.text);
    endRequest(str);
    beginRequest("");
  }
}
