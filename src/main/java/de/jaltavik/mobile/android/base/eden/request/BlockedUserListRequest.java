/*
 * Reads an int-counted list of blocked users and keeps only each lowercased name. When handled, it
 * reports each name in order through onBlockedUser and then closes the request scope.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class BlockedUserListRequest extends Request
{
  public BlockedUserListRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // A count of zero gives an empty list, while a negative count makes the ArrayList constructor
    // throw IllegalArgumentException before any entry is read.
    int i = paramDataInputStream.readInt();
    this.blockedUsers = new ArrayList<String>(i);
    while (true)
    {
      int j = i - 1;
      if (i <= 0)
        return;
    	// Lowercasing uses the fixed German locale, so the result does not depend on the device's
    	// default locale.
    	String str2 = paramDataInputStream.readUTF().toLowerCase(Locale.GERMANY);
      // The second string, the short and the byte are read and dropped only to move the stream to
      // the start of the next entry.
      paramDataInputStream.readUTF();
      paramDataInputStream.readShort();
      paramDataInputStream.read();
      this.blockedUsers.add(str2);
      new StringBuilder("received blocked user(").append(str2).append(") in list");
      i = j;
    }
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestBlockedUserList" + nextId();
    beginRequest(str);
    Iterator<String> localIterator = this.blockedUsers.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        endRequest(str);
        beginRequest("");
        return;
      }
      paramConnectionListener.onBlockedUser(localIterator.next());
    }
  }

  private ArrayList<String> blockedUsers;
  private static final String TAG = BlockedUserListRequest.class.getName();

}
