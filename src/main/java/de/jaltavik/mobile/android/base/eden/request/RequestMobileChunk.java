/*
 * Reads three ints describing a chunk, an offset, a length and an index, and forwards the offset
 * and length to onMobileChunk.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMobileChunk extends Request {


  // -- variables --
  private static final String TAG = RequestMobileChunk.class.getName();
  private int offset;
  private int length;
  private int chunkIndex;
  // -/-
  // -> <int> -> offset
  // -> <int> -> length
  // -> <int> -> index
  // </IN>

  // -- public interfaces --
  public RequestMobileChunk(DataInputStream inputStream) throws Exception {
    super();
    // All three ints are consumed even though handle forwards only two, so the stream is left at
    // the next message; each int takes four big-endian bytes.
    this.offset = inputStream.readInt();
    this.length = inputStream.readInt();
    this.chunkIndex = inputStream.readInt();
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestMobileChunk" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onMobileChunk(this.offset, this.length);
    // </OUT>

    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
