/*
 * Receives two key parts as strings, n first and e second, and passes them in that order to
 * onKeysReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestRSAKeys
  extends Request
{
  private static final String className = RequestRSAKeys.class.getName();
  private String rsaE;
  private String rsaN;
  
  public RequestRSAKeys(DataInputStream stream)
    throws Exception
  {
    // Both parts stay strings here. Swapping these two reads would hand the listener each part in
    // the other's role.
    this.rsaN = stream.readUTF();
    this.rsaE = stream.readUTF();
    new StringBuilder("received rsa-keys n: ").append(this.rsaN);
    new StringBuilder("received rsa-keys e: ").append(this.rsaE);
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestRSAKeys" + nextId();
    beginRequest(str);
    listener.onKeysReceived(this.rsaN, this.rsaE);
    endRequest(str);
    beginRequest("");
  }
}
