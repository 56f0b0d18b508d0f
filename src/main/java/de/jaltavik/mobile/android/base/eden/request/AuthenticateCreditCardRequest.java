/*
 * Reads a single URL string from the stream. When handled, it passes that URL to the listener's
 * onCreditCardError inside a request scope named from the class prefix and nextId().
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class AuthenticateCreditCardRequest extends Request
{
  public AuthenticateCreditCardRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    this.url = paramDataInputStream.readUTF();
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    // The same name string goes to beginRequest and endRequest so the two calls match, and a call
    // to beginRequest with an empty name follows afterwards.
    String str = "RequestAuthenticateCreditCard" + nextId();
    beginRequest(str);
    new StringBuilder("received authenticate credit card  with url(").append(this.url).append(")");
    paramConnectionListener.onCreditCardError(this.url);
    endRequest(str);
    beginRequest("");
  }
  private String url;
  private static final String TAG = AuthenticateCreditCardRequest.class.getName();
}
