/*
 * Decodes an int user id, a user name and a country banner string. When handled, it passes all
 * three to onCountryBannerChanged between the matching beginRequest and endRequest calls.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class CountryBannerChangedRequest extends Request
{
  public CountryBannerChangedRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // The fields arrive as the int id, then the user name, then the banner, and must be read in
    // that order.
    this.userId = paramDataInputStream.readInt();

    this.userName = paramDataInputStream.readUTF();

    // toLowerCase() without an argument lowercases using the JVM's default locale.
    this.countryBanner = paramDataInputStream.readUTF().toLowerCase();
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestCountryBannerChanged" + nextId();
    beginRequest(str);
    new StringBuilder("received country banner changed for user(").append(this.userName).append("), id(").append(this.userId).append("), countryBanner(").append(this.countryBanner).append(")");
    paramConnectionListener.onCountryBannerChanged(this.userId, this.userName, this.countryBanner);
    endRequest(str);
    beginRequest("");
  }

  private String countryBanner;
  private int userId;
  private String userName;
  private static final String TAG = CountryBannerChangedRequest.class.getName();

}
