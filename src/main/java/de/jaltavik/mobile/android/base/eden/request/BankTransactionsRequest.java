/*
 * Decodes a short-prefixed list of bank transactions into BankTransaction objects in the
 * constructor, and handing the message passes the whole list to onBankTransactions. Each record
 * has a fixed field order: two ints, two strings, a two-byte year, four single bytes for month,
 * day, hour and minute, one ignored byte, and two more strings.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.ArrayList;

public class BankTransactionsRequest extends Request
{
  public BankTransactionsRequest(DataInputStream paramDataInputStream)
    throws Exception
  {
    // The count is a signed 16-bit value. A count above 32767 on the wire therefore reads as
    // negative, and the loop stops at once, leaving the list empty.
    int i = paramDataInputStream.readShort();
    for (int j = 0; ; j++)
    {
    	BankTransaction localBankTransaction;
      // The loop leaves the constructor through return as soon as j reaches the count, so a count
      // of zero reads nothing more.
      if (j >= i)
        return;
      localBankTransaction = new BankTransaction();
      localBankTransaction.transactionId = paramDataInputStream.readInt();
      localBankTransaction.amount = paramDataInputStream.readInt();
      localBankTransaction.sender = paramDataInputStream.readUTF();
      localBankTransaction.receiver = paramDataInputStream.readUTF();
      localBankTransaction.year = paramDataInputStream.readShort();
      // read() returns one unsigned byte from 0 to 255, or -1 once the stream has ended.
      localBankTransaction.month = paramDataInputStream.read();
      localBankTransaction.day = paramDataInputStream.read();
      localBankTransaction.hour = paramDataInputStream.read();
      localBankTransaction.minute = paramDataInputStream.read();
      // skipped byte
      paramDataInputStream.read();
      localBankTransaction.text = paramDataInputStream.readUTF();
      localBankTransaction.comment = paramDataInputStream.readUTF();
      this.transactions.add(localBankTransaction);
    }
  }

  @Override
  public final void handle(ConnectionListener paramConnectionListener)
  {
    String str = "RequestBankTransactions" + nextId();
    beginRequest(str);
    new StringBuilder("received ").append(this.transactions.size()).append(" bank transactions.");
    paramConnectionListener.onBankTransactions(this.transactions);
    endRequest(str);
    beginRequest("");
  }
  
  /**
   * This list is filled by the constructor, and handle passes the list object itself to the
   * listener.
   */
  private final ArrayList<BankTransaction> transactions = new ArrayList<BankTransaction>();
  private static final String TAG = BankTransactionsRequest.class.getName();
}
