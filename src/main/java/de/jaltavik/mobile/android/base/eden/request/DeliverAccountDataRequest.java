/*
 * Parses an account record and keeps the account id, balance, credit and play money. When handled,
 * it passes these to onMoneySettingsReceived in the order balance, credit, account id, play money.
 * Every other field is read and discarded only to keep the later reads aligned.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class DeliverAccountDataRequest extends Request
{
  public DeliverAccountDataRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    this.accountId = paramDataInputStream.readUTF();
    // Two strings, two shorts, an int, a short and one byte lie between the account id and the
    // balance. Their sizes and order must stay exactly as written.
    paramDataInputStream.readUTF();
    paramDataInputStream.readUTF();
    paramDataInputStream.readShort();
    paramDataInputStream.readShort();
    paramDataInputStream.readInt();
    paramDataInputStream.readShort();
    paramDataInputStream.read();

    this.balance = paramDataInputStream.readInt();
    this.credit = paramDataInputStream.readInt();
    // An int, a short and two ints lie between credit and play money, and they are skipped in that
    // order.
    paramDataInputStream.readInt();
    paramDataInputStream.readShort();
    paramDataInputStream.readInt();
    paramDataInputStream.readInt();
    this.playMoney = paramDataInputStream.readInt();
    new StringBuilder("received deliver account data with userSaldo(").append(this.balance).append(") and userDispo(").append(this.credit).append("), moneyToPlay(").append(this.playMoney).append(") for accountId(").append(this.accountId).append(")");
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestDeliverAccountData" + nextId();
    beginRequest(str);
    paramConnectionListener.onMoneySettingsReceived(this.balance, this.credit, this.accountId, this.playMoney);
    endRequest(str);
    beginRequest("");
  }
  
  private String accountId;
  private int balance;
  private int credit;
  private int playMoney;
  private static final String TAG = DeliverAccountDataRequest.class.getName();
}
