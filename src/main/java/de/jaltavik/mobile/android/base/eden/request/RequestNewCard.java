/*
 * Decodes a card notice holding a variable-length id, a user name, three signed shorts, a country
 * string and a status byte, and forwards all of them except the status byte to onNewCard.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestNewCard extends Request {


  // -- variables --
  private static final String TAG = RequestNewCard.class.getName();
  private int cardId;
  private String user;
  private int flags;
  private int latitude;
  private int longitude;
  private String countryCode;
  private int statusByte;

  // -/-
  // -> <varInt> -> cardId
  // -> <String> -> user
  // -> <short> -> flags
  // -> <short> -> latitude
  // -> <short> -> longitude
  // -> <String> -> countryBanner
  // -> <byte> -> statusByte
  // </IN>


  public RequestNewCard(DataInputStream inputStream) throws Exception {
    super();
    // readVarInt comes from the base class; the id is decoded there before any fixed-size field.
    this.cardId = this.readVarInt(inputStream);
    this.user = inputStream.readUTF();
    // flags, latitude and longitude are signed shorts of two big-endian bytes each, so a value
    // above 32767 on the wire arrives negative.
    this.flags = inputStream.readShort();
    this.latitude = inputStream.readShort();
    this.longitude = inputStream.readShort();
    this.countryCode = inputStream.readUTF();
    // The status byte is read last with read(), which gives 0 to 255, or -1 at end of stream, and
    // it consumes the final byte of the message.
    this.statusByte = inputStream.read();
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestNewCard" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    StringBuilder sb = new StringBuilder();
    sb.append("received new card for user(");
    sb.append(this.user);
    sb.append("), flags(");
    sb.append(this.flags);
    sb.append("), lat(");
    sb.append(this.latitude);
    sb.append("), long(");
    sb.append(this.longitude);
    sb.append(", countryCode(");
    sb.append(this.countryCode);
    sb.append(")");
    connectionListener.onNewCard(this.cardId, this.user, this.flags, this.latitude, this.longitude, this.countryCode);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
