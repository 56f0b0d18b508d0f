/*
 * Renders each BankTransaction as a list row showing time and date, amount, running balance and
 * text. It inflates the row layout itself, reuses recycled rows, and formats both money values
 * through DataManager.
 */
package de.jaltavik.mobile.android.base.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.List;

class TransactionAdapter extends ArrayAdapter<BankTransaction> {

    private static final String TAG = TransactionAdapter.class.getName();

    /**
     * Kept because the id given to the constructor is the full row layout that getView inflates,
     * not a single text view.
     */
    private final int layoutResId;

    public TransactionAdapter(Context context, int textViewResourceId, List<BankTransaction> objects) {
        super(context, textViewResourceId, objects);

        this.layoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new row is inflated only when the list has no recycled view; attachToRoot is false
        // because the ListView adds the row itself.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }
        
        // Set on every call, because a recycled row may still carry an older background.
        view.setBackgroundDrawable(
                DataManager.getInstance().getCellBackground());
        
        final BankTransaction bankTransaction = getItem(position);

        //date
        final TextView bank_transaction_entry_date = (TextView)view.findViewById(R.id.bank_transaction_entry_date);

        // Only the minute gets a leading zero: hour 9 with minute 5 gives "9:05", and minute 15
        // gives "9:15". Day, month and year are joined with dots and no padding.
        String date = "";
        date += bankTransaction.hour;
        date += bankTransaction.minute > 9 ? ":" : ":0";
        date += bankTransaction.minute + " " +
                bankTransaction.day + "." + bankTransaction.month + "." + bankTransaction.year;
        
        bank_transaction_entry_date.setText(date);

        //amount
        final TextView bank_transaction_entry_amount = (TextView)view.findViewById(R.id.bank_transaction_entry_amount);

        bank_transaction_entry_amount.setText(
                DataManager.getInstance().formatCreditsCr(bankTransaction.amount));
        
        //total
        final TextView bank_transaction_entry_total = (TextView)view.findViewById(R.id.bank_transaction_entry_total);

        bank_transaction_entry_total.setText(
                DataManager.getInstance().formatCreditsCr(bankTransaction.balance));

        //text
        final TextView bank_transaction_entry_text = (TextView)view.findViewById(R.id.bank_transaction_entry_text);
        
        // Every "EUR" in the text becomes "Cr", in line with the credit units formatCreditsCr uses
        // for amount and balance. A null text would throw here.
        bank_transaction_entry_text.setText(bankTransaction.text.replace("EUR", "Cr"));

        return view;
    }
}
