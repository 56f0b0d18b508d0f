/*
 * Collects a counted list of city names into cityNames. Handling opens and closes its tag without
 * passing the list to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.ArrayList;

public class RequestPostalCodeToCity
  extends Request
{
  private static final String className = RequestPostalCodeToCity.class.getName();
  private ArrayList<String> cityNames;
  
  public RequestPostalCodeToCity(DataInputStream stream)
    throws Exception
  {
    // The count is a signed short, so a negative value skips the loop and leaves the list empty.
    // Names keep their wire order, duplicates included.
    short count = stream.readShort();
    this.cityNames = new ArrayList();
    for (int i = 0; i < count; i++)
    {
      String cityName = stream.readUTF();
      this.cityNames.add(cityName);
      new StringBuilder("received city name(").append(cityName).append(")");
    }
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestPostalCodeToCity" + nextId();
    beginRequest(str);
    endRequest(str);
    beginRequest("");
  }
}
