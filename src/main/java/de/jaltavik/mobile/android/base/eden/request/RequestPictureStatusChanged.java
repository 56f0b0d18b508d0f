/*
 * Decodes a picture id, two 2-byte coordinates and a status, and passes all four to
 * onPictureStatusChanged in that order.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestPictureStatusChanged
  extends Request
{
  private static final String className = RequestPictureStatusChanged.class.getName();
  private int pictureId;
  private int pictureX;
  private int pictureY;
  private int status;
  
  public RequestPictureStatusChanged(DataInputStream stream)
    throws Exception
  {
    this.pictureId = stream.readInt();
    // The coordinates are signed shorts widened to int, so each lies in -32768 to 32767 and a wire
    // value of 0xFFFF becomes -1.
    this.pictureX = stream.readShort();
    this.pictureY = stream.readShort();
    this.status = stream.readInt();
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPictureStatusChanged" + nextId();
    beginRequest(str);
    listener.onPictureStatusChanged(this.pictureId, this.pictureX, this.pictureY, this.status);
    endRequest(str);
    beginRequest("");
  }
}
