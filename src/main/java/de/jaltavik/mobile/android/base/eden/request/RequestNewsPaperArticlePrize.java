/*
 * Decodes newspaper article pricing: a total free count, a section free count, then a counted list
 * of price pairs collected as NewspaperEntry objects. Handling forwards the free count and the
 * list to onNewsPaperArticlePrices.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import de.jaltavik.mobile.android.base.newspaper.NewspaperEntry;
import java.io.DataInputStream;
import java.util.Vector;

public class RequestNewsPaperArticlePrize
  extends Request
{
  private static final String className = RequestNewsPaperArticlePrize.class.getName();
  private final Vector<NewspaperEntry> articlePrices = new Vector();
  private int freeCount;
  
  public RequestNewsPaperArticlePrize(DataInputStream stream)
    throws Exception
  {
    this.freeCount = stream.readShort();
    short sectionFree = stream.readShort();
    new StringBuilder("ARTICLE_PRICE totalFree=").append(this.freeCount).append(" sectionFree=").append(sectionFree);
    short entryCount = stream.readShort();
    // Each entry is two signed shorts, 4 bytes in all. A count of 2 consumes 8 bytes and yields
    // two entries in wire order, and a zero or negative count leaves the vector empty.
    for (int i = 0; i < entryCount; i++)
    {
      NewspaperEntry entry = new NewspaperEntry();
      entry.ownArticlePrice = stream.readShort();
      entry.price = stream.readShort();
      this.articlePrices.add(entry);
      new StringBuilder("ARTICLE_PRICE ").append(i).append(" ownArticlePrice=").append(entry.ownArticlePrice).append(" articlePrice=").append(entry.price);
    }
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestNewsPaperArticlePrize" + nextId();
    beginRequest(str);
    listener.onNewsPaperArticlePrices(this.freeCount, this.articlePrices);
    endRequest(str);
    beginRequest("");
  }
}
