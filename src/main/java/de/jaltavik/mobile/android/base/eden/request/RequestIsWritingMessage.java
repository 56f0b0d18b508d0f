/*
 * Turns a typing notice into a sender name and a flag, both read by the constructor, which handle
 * passes to onIsWriting.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestIsWritingMessage extends Request {


  // -- variables --
  private static final String TAG = RequestIsWritingMessage.class.getName();
  private boolean writing;
  private int senderId;
  private String sender;
  // -/-
  // -> <int> => sender userId
  // -> <String> => sender
  // -> <int> => writing (> 0 = start writing; = 0 stop writing)
  // </IN>

  public RequestIsWritingMessage(DataInputStream inputStream) throws Exception {
    super();
    // The sender number is consumed so that the name and flag that follow are read from the right
    // position.
    this.senderId = inputStream.readInt();
    this.sender = inputStream.readUTF();
    // Any positive int means writing started, and zero or a negative value means stopped; for
    // example 3 gives true and -1 gives false.
    this.writing = inputStream.readInt() > 0;
    StringBuilder sb = new StringBuilder();
    sb.append("isWriting: sender(");
    sb.append(this.sender);
    sb.append(") is writing(");
    sb.append(this.writing);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestIsWritingMessage" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onIsWriting(this.sender, this.writing);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
