/*
 * Decodes a compact user record in which several values are packed into bytes, then hands all
 * decoded fields to the listener's onUserInserted in one call. The constructor reads the stream
 * strictly in wire order and only afterwards unpacks the saved bytes, so the bit arithmetic never
 * touches the stream.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestInsertUser2 extends Request {


  // -- variables --
  private static final String TAG = RequestInsertUser2.class.getName();
  private int sex;
  private int appearance;
  private String nickname;
  private String firstName;
  private int hairColor;
  private String countryBanner;
  private int weight;
  private int height;
  private int age;
  private int status;
  private int flagsValue;
  private int maritalStatus;
  private int tally;
  private short version;
  private boolean hasPhoto;
  private int userId;

  // -/-
  // <BYTE> <BYTE> <BYTE> -> flags (24 bit)
  // <BYTE> -> sex
  // <BYTE> -> maritalStatus (low 4 bits), tally and photo (high bits)
  // <SHORT> -> appearance
  // -> <String> -> nickname
  // -> <String> -> firstName
  // <BYTE> -> status
  // <SHORT> -> height
  // <SHORT> -> weight
  // <BYTE> -> age (255 = none)
  // <SHORT> -> hairColor
  // -> <String> -> country
  // <SHORT> -> version (low 4 bits)
  // <INT> -> userId
  // <BYTE> -> not used
  // </IN>

  public RequestInsertUser2(DataInputStream inputStream) throws Exception {
    super();
    // read() returns one unsigned byte, 0 to 255, or -1 at end of stream; these three bytes are
    // combined into flagsValue further down.
    final int flags1 = inputStream.read();
    final int flags2 = inputStream.read();
    final int flags3 = inputStream.read();
    this.sex = inputStream.read();
    final int byte10 = inputStream.read();
    this.appearance = inputStream.readShort();
    this.nickname = inputStream.readUTF();
    this.firstName = inputStream.readUTF();
    this.status = inputStream.read();
    this.height = inputStream.readShort();
    this.weight = inputStream.readShort();
    this.age = inputStream.read();
    // The byte 255 stands for no age and is stored as -1.
    if (this.age == 255) {
      this.age = -1;
    }
    this.hairColor = inputStream.readShort();
    this.countryBanner = inputStream.readUTF().toLowerCase();
    // Only the low four bits of the short are kept: 0x1234 gives 4.
    this.version = (short) (0xf & inputStream.readShort());
    // Big-endian assembly of three bytes: 0x01, 0x02 and 0x03 give 0x010203.
    this.flagsValue = 0xffffff & (flags1 << 16 | flags2 << 8 | flags3);
    this.maritalStatus = 0xf & byte10;
    // The shift binds tighter than the mask, so a byte10 of 0x5A gives maritalStatus 0xA from the
    // low nibble, tally 1 from bits four and five, and hasPhoto true because bit six is set.
    this.tally = 3 & byte10 >> 4;
    this.hasPhoto = (4 & byte10 >> 4) > 0;
    this.userId = inputStream.readInt();
    // This trailing byte is read and dropped, so the stream ends exactly after the record.
    inputStream.read();

  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestInsertUser2" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    StringBuilder sb = new StringBuilder();
    sb.append("insert user(");
    sb.append(this.nickname);
    sb.append(") with countryBanner(");
    sb.append(this.countryBanner);
    sb.append(")");
    connectionListener.onUserInserted(this.sex, this.appearance, this.nickname, this.firstName, this.status, this.height, this.weight, this.age, this.hairColor, this.countryBanner, this.flagsValue, this.maritalStatus, this.tally, hasPhoto, this.version, this.userId);
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
