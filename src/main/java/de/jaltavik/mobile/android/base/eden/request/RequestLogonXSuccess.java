/*
 * Decodes a successful-logon record of ints, bytes and strings and reports a selection of its
 * fields, ending with the token string, to onLogonSucceeded. The constructor must read every field
 * in wire order, including those handle does not forward, because skipping one would shift every
 * later value.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestLogonXSuccess extends Request {

  // -- variables --
  private static final String TAG = RequestLogonXSuccess.class.getName();
  private int level;
  private int age;
  private String email;
  private String countryCode;
  private String nickname;
  private int ageLimit;
  private int reserved;
  private int zero;
  private int userId;
  private int points;
  private boolean isMale;
  private boolean isVerified;
  private boolean active;
  private boolean hasAdvertisement;
  private boolean premium;
  private boolean confirmed;
  private boolean guest;
  private int sex;
  private int country;
  private int flags;
  private String token;

  // /-
  // -> <int> -> userId
  // -> <String> -> nickname
  // -> <int> -> age
  // -> <int> -> sex
  // -> <int> -> country
  // -> <int> -> flags
  // -> <String> -> email
  // -> <int> -> ageLimit
  // -> <int> -> reserved
  // -> <int> -> isMale
  // -> <int> -> isVerified
  // -> <int> -> level
  // -> <int> -> hasAdvertisement
  // -> <int> -> zero
  // -> <int> -> points
  // -> <byte> -> active
  // -> <byte> -> premium
  // -> <byte> -> confirmed
  // -> <byte> -> guest
  // -> <String> -> token
  // </IN>

  public RequestLogonXSuccess(DataInputStream inputStream) throws Exception {
    super();
    userId = inputStream.readInt();
    this.nickname = inputStream.readUTF();
    this.age = inputStream.readInt();
    this.sex = inputStream.readInt();
    this.country = inputStream.readInt();
    this.flags = inputStream.readInt();
    this.email = inputStream.readUTF();
    this.ageLimit = inputStream.readInt();
    this.reserved = inputStream.readInt();
    // These ints become flags: any value above zero is true, and zero or a negative value is
    // false, so 1 gives true and 0 gives false.
    this.isMale = inputStream.readInt() > 0;
    this.isVerified = inputStream.readInt() > 0;
    this.level = inputStream.readInt();
    this.hasAdvertisement = inputStream.readInt() > 0;
    this.zero = inputStream.readInt();
    this.points = inputStream.readInt();
    // Single bytes follow; read() yields 0 to 255, or -1 at end of stream, which also counts as
    // false.
    this.active = inputStream.read() > 0;
    this.premium = inputStream.read() > 0;
    this.confirmed = inputStream.read() > 0;
    this.guest = inputStream.read() > 0;
    // The token is the last field, so it is reached only after every preceding int and byte has
    // been consumed.
    this.token = inputStream.readUTF();
  }


  /**
   * The listener gets userId, nickname, country, flags, reserved, isVerified, level, points, the
   * four byte flags and the token, keeping the wire order among them.
   */
  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestLogonXSuccess" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    connectionListener.onLogonSucceeded(this.userId, this.nickname, this.country, this.flags, this.reserved, this.isVerified, this.level, this.points, this.active, this.premium, this.confirmed, this.guest, token);
    // </OUT>

    this.endRequest(sectionName);
    this.beginRequest("");
  }
}
