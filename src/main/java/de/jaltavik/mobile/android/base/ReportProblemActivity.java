/*
 * Collects a free-text problem report and a contact email and sends both as one support request
 * over the connection heartbeat. onResume runs the shared checks: payment activity, logout when
 * disconnected, and the backdrop. send() validates the two fields, puts together a message with
 * user and device details, sends it and closes the screen.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class ReportProblemActivity extends Activity
{
    private static final String logTag = ReportProblemActivity.class.getName();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_problem);
    }

    @Override
    protected void onResume()
    {
        // Runs on every resume, so a lost connection leads to logout even while the form is open.
        DataManager.getInstance().showPaymentActivity(this);

        if (ConnectionService.getConnection().isDisconnected())
        {
            DataManager.getInstance().logout();
        }

        ((ScrollView)findViewById(R.id.scrollView1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));

        super.onResume();
    }

    @Override
    public void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("ReportProblemActivity");
        super.onStart();
    }

    public void send(final View view)
    {
        final TextView text = (TextView)findViewById(R.id.report_problem_text);
        final TextView email = (TextView)findViewById(R.id.report_problem_email);

        // Both fields are trimmed, so input made only of whitespace counts as empty. The message
        // is checked before the email, so at most one error toast appears per tap.
        final String msg = text.getText().toString().trim();
        final String em = email.getText().toString().trim();
        
        if (msg.length() <= 0)
        {
            Toast.makeText(this, R.string.error_text_to_short, Toast.LENGTH_SHORT).show();
        }
        else if (em.length() <= 0)
        {
            Toast.makeText(this, R.string.error_no_email, Toast.LENGTH_SHORT).show();
        }
        else
        {
            final String deviceHash = DataManager.getDeviceHash();
            final StringBuilder sb = new StringBuilder();

            // The diagnostic part holds the Android release version followed by a fixed app build
            // string.
            sb.append("systemVersion:").append(Build.VERSION.RELEASE).append(" version: b170905_0 v3.254");

            final String diagInfo = sb.toString();
            final DataManager dm = DataManager.getInstance();
            String username = dm.ownUsername;
            // Without an own username the report still names the user, as "null (" plus the
            // display name plus ")".
            if (username == null)
            {
            	username = "null (" + dm.ownDisplayName + ")";
            }
            // The result reads "User: <name>, <device hash> systemVersion:<release> version: …",
            // then a line "Email: <address>", a blank line and the trimmed message.
            final String finalMessage = "User: " + username + ", " + deviceHash + " " + diagInfo + "\nEmail: " + em + "\n\n" + msg;

            // The activity finishes right after the request is handed to the heartbeat, and no
            // success toast is shown.
            ConnectionService.getConnection().heartbeat.sendSupportRequest(finalMessage);

            finish();
        }
    }
}
