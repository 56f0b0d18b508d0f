package de.jaltavik.mobile.android.base.application;

/**
 * One booking of the own bank account, as BankTransactionsRequest reads it. Amounts are in cents;
 * balance is the account balance after this booking, filled in by the ServerEventHandler.
 */
public class BankTransaction {

    public int transactionId;
    public int amount;
    public int balance;
    public String sender;
    public String receiver;
    public short year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public String text;
    public String comment;
}
