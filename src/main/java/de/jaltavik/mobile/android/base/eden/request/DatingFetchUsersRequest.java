/*
 * Decodes an int-counted list of dating candidates. Each candidate has a name, a packed color and
 * protection byte, a level byte, and a 32-bit interest mask that is expanded into a list of set
 * bit positions. Handling reports every candidate through onDatingListEntryAdded and then calls
 * onDatingListChanged once, after the last entry, before closing the request scope.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class DatingFetchUsersRequest extends Request
{
  public DatingFetchUsersRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // This list starts with default capacity, so a negative or zero count just skips the loop and
    // leaves the list empty.
    int i = paramDataInputStream.readInt();
    this.candidates = new ArrayList<DatingCandidate>();
    new StringBuilder("received possible dating users(").append(i).append(")");
    for (int j = 0; j < i; j++)
    {
      DatingCandidate localDatingCandidate = new DatingCandidate();
      localDatingCandidate.name = paramDataInputStream.readUTF();
      int k = paramDataInputStream.read();
      // This uses the same packing as the buddy list: for example, byte 0x2B gives color 11 and
      // protection 2.
      localDatingCandidate.color = (k & 0xF);
      localDatingCandidate.protection = (3 & k >> 4);
      localDatingCandidate.level = paramDataInputStream.read();
      // each set bit marks an interest index
      int m = paramDataInputStream.readInt();
      localDatingCandidate.interests = new ArrayList<Integer>(5);
      // For example, mask 9 (binary 1001) yields interests [0, 3]. n runs up to 31, so bit 31 is
      // tested too, and the candidate is added once n reaches 32.
      for (int n = 0; ; n++)
      {
        if (n >= 32)
        {
          new StringBuilder("received dating candidate(").append(localDatingCandidate.name).append(")");
          this.candidates.add(localDatingCandidate);
          break;
        }
        if ((m & 1 << n) != 0)
          localDatingCandidate.interests.add(Integer.valueOf(n));
      }
    }
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestDatingFetchUsers" + nextId();
    beginRequest(str);
    Iterator<DatingCandidate> localIterator = this.candidates.iterator();
    while (true)
    {
      DatingCandidate localDatingCandidate;
      if (!localIterator.hasNext())
      {
        // This call runs once after the loop, even when no candidates arrived.
        paramConnectionListener.onDatingListChanged();
        endRequest(str);
        beginRequest("");
        return;
      }
      localDatingCandidate = localIterator.next();
      paramConnectionListener.onDatingListEntryAdded(localDatingCandidate.name, localDatingCandidate.color, localDatingCandidate.protection, localDatingCandidate.level, localDatingCandidate.interests);
    }
  }

  private ArrayList<DatingCandidate> candidates;
  private static final String TAG = DatingFetchUsersRequest.class.getName();
  private final class DatingCandidate
  {
    int color;
    ArrayList<Integer> interests;
    int level;
    String name;
    int protection;

    private DatingCandidate()
    {
    }
  }
}
