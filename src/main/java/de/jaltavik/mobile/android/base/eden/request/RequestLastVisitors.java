/*
 * Decodes a counted list of visitor records and reports them one by one to the listener, followed
 * by a single completion call. The constructor fills the whole list before handle runs, so handle
 * only walks memory.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.ArrayList;

public class RequestLastVisitors extends Request {


  // -- variables --
  private static final String TAG = RequestLastVisitors.class.getName();
  /**
   * Filled in wire order by the constructor; an incoming count of zero or less leaves it empty.
   */
  private ArrayList<Visitor> visitors;
  // </-
  // -> <int> -> number of visitors
  // for each visitor: {
  //      -> <String> -> visitorName
  //      -> <short> -> year
  //      -> <byte> -> month
  //      -> <byte> -> day
  //      -> <byte> -> hour
  //      -> <byte> -> minute
  //      -> <byte> -> flags
  //      -> <short> -> photo
  //      -> <byte> -> online
  //      -> <byte> -> protect
  //      }
  // </IN>

  public RequestLastVisitors(DataInputStream inputStream) throws Exception {
    super();
    final int visitorCount = inputStream.readInt();
    this.visitors = new ArrayList<Visitor>();
    for (int i = 0; i < visitorCount; ++i) {
      Visitor visitor = new Visitor();
      visitor.name = inputStream.readUTF();
      // readShort and readByte are signed, so a byte of 200 arrives as -56 and a short above 32767
      // as a negative value; each record takes a string plus eleven bytes.
      visitor.year = inputStream.readShort();
      visitor.month = inputStream.readByte();
      visitor.day = inputStream.readByte();
      visitor.hour = inputStream.readByte();
      visitor.minute = inputStream.readByte();
      visitor.flags = inputStream.readByte();
      visitor.photoFlag = inputStream.readShort();
      visitor.online = inputStream.readByte();
      visitor.protect = inputStream.readByte();

      this.visitors.add(visitor);
    }
  }

  @Override
  public final void handle(ConnectionListener connectionListener) {
    String sectionName = "RequestLastVisitors" + this.nextId();
    this.beginRequest(sectionName);

    // <OUT>
    StringBuilder sb = new StringBuilder();
    sb.append("received last visitors(");
    sb.append(this.visitors.size());
    sb.append(")");
    // Each visitor triggers one onLastVisitor call in list order, passing its name, date and time
    // parts, photo, online and protect values.
    for (Visitor lastVisitor : this.visitors) {
      sb = new StringBuilder();
      sb.append("received last visitor(");
      sb.append(lastVisitor.name);
      sb.append(") : year(");
      sb.append(lastVisitor.year);
      sb.append("), month(");
      sb.append(lastVisitor.month);
      sb.append("), hour(");
      sb.append(lastVisitor.hour);
      sb.append("), day(");
      sb.append(lastVisitor.day);
      sb.append("), minute(");
      sb.append(lastVisitor.minute);
      sb.append("), protect(");
      sb.append(lastVisitor.protect);
      sb.append(")");
      connectionListener.onLastVisitor(lastVisitor.name, lastVisitor.year, lastVisitor.month, lastVisitor.day, lastVisitor.hour, lastVisitor.minute, lastVisitor.photoFlag, lastVisitor.online, lastVisitor.protect);
    }
    // Called once after the loop even when the list is empty, so a listener still receives this
    // call for zero visitors.
    connectionListener.onLastVisitorsReceived();
    // </OUT>
    this.endRequest(sectionName);
    this.beginRequest("");
  }

  /**
   * Plain holder for one decoded record; it is an inner class used only inside this message.
   */
  private final class Visitor {
    int day;
    int hour;
    int minute;
    String name;
    int online;
    int photoFlag;
    int protect;
    int flags;
    int month;
    int year;

    private Visitor() {
    }

  }
}
