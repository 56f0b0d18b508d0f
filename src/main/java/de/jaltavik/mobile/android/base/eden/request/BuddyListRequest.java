/*
 * Decodes an int-counted list of buddies into private BuddyEntry records. When handled, it reports
 * each entry through onBuddy with its name, status, color and protection. The detail string is
 * stored in each entry but is not passed on.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class BuddyListRequest extends Request
{
  public BuddyListRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // A negative count makes the ArrayList constructor throw IllegalArgumentException, and a count
    // of zero yields no entries.
    int i = paramDataInputStream.readInt();
    this.buddies = new ArrayList<BuddyEntry>(i);
    while (true)
    {
      int j = i - 1;
      if (i <= 0)
        return;
      BuddyEntry localBuddyEntry = new BuddyEntry();
      localBuddyEntry.name = paramDataInputStream.readUTF();
      localBuddyEntry.detail = paramDataInputStream.readUTF();
      localBuddyEntry.status = paramDataInputStream.readShort();
      // low nibble holds the color, the next two bits the protection
      int k = paramDataInputStream.read();
      // For example, byte 0x2B (43) gives color 11 from its low four bits.
      localBuddyEntry.color = (k & 0xF);
      // Shift binds tighter than &, so this is 3 & (k >> 4). For 43, that is 2 & 3 = 2, and bits 6
      // and 7 are ignored.
      localBuddyEntry.protection = (3 & k >> 4);
      this.buddies.add(localBuddyEntry);
      new StringBuilder("received favorite(").append(localBuddyEntry.name).append("), color(").append(localBuddyEntry.color).append("), protect(").append(localBuddyEntry.protection).append(")");
      i = j;
    }
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestBuddyList" + nextId();
    beginRequest(str);
    Iterator<BuddyEntry> localIterator = this.buddies.iterator();
    while (true)
    {
      BuddyEntry localBuddyEntry;
      if (!localIterator.hasNext())
      {
        endRequest(str);
        beginRequest("");
        return;
      }
      localBuddyEntry = localIterator.next();
      paramConnectionListener.onBuddy(localBuddyEntry.name, localBuddyEntry.status, localBuddyEntry.color, localBuddyEntry.protection);
    }
  }

  private ArrayList<BuddyEntry> buddies;
  private static final String TAG = BuddyListRequest.class.getName();
  /**
   * A plain holder for one decoded buddy, whose fields are set directly by the constructor's loop.
   */
  private final class BuddyEntry
  {
    int color;
    String detail;
    String name;
    int protection;
    int status;

    private BuddyEntry()
    {
    }
  }
}
