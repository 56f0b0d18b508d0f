/*
 * Reads one favorite string when constructed; handle opens and closes the named section and gives
 * the string to no listener method.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestInsertFavorite extends Request {

  // -- variables --
  private static final String TAG = RequestInsertFavorite.class.getName();
  private String favorite;
  // -/-
  // -> <String> -> favorite
  // </IN>


  public RequestInsertFavorite(DataInputStream inputStream) throws Exception {
    super();
    // If the stream ends before the string's length prefix or its bytes, readUTF throws, so
    // construction fails instead of leaving favorite null.
    this.favorite = inputStream.readUTF();
    StringBuilder sb = new StringBuilder();
    sb.append("received favorite(");
    sb.append(this.favorite);
    sb.append(")");
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestInsertFavorite" + this.nextId();
    this.beginRequest(sectionName);

    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
