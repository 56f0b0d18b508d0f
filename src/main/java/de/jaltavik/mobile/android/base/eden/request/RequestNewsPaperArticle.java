/*
 * Builds a NewsArticle from the stream with its rubric, article id, sender, text and a creation
 * timestamp formatted by DataManager. Fields it does not keep are read and dropped. Handling
 * passes the finished article to onNewspaperReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import de.jaltavik.mobile.android.base.newspaper.NewsArticle;
import java.io.DataInputStream;

public class RequestNewsPaperArticle
  extends Request
{
  private static final String className = RequestNewsPaperArticle.class.getName();
  private final NewsArticle article = new NewsArticle();
  
  public RequestNewsPaperArticle(DataInputStream stream)
    throws Exception
  {
    NewsArticle target = this.article;
    // Rubric numbers on the wire are shifted down by one, so a value of 1 becomes rubric 0.
    target.rubricId = (stream.readInt() - 1);
    this.article.articleId = stream.readInt();
    this.article.sender = stream.readUTF();
    // Three strings in total are consumed and dropped (two here and one after text), which keeps
    // every later field aligned.
    stream.readUTF();
    stream.readUTF();
    this.article.text = stream.readUTF();
    stream.readUTF();
    // The date is a signed 2-byte year, then one byte each for month, day, hour and minute, and
    // one more byte is skipped.
    short year = stream.readShort();
    int month = stream.read();
    int day = stream.read();
    int hour = stream.read();
    int minute = stream.read();
    stream.read();
    NewsArticle dateTarget = this.article;
    DataManager.getInstance();
    // The arguments go in reverse of wire order: minute first and year last.
    dateTarget.created = DataManager.formatDateDotted(minute, hour, day, month, year);
  }
  
  @Override
  public final void handle(ConnectionListener listener)
  {
    String str = "RequestNewsPaperArticle" + nextId();
    beginRequest(str);
    listener.onNewspaperReceived(this.article);
    endRequest(str);
    beginRequest("");
  }
}
