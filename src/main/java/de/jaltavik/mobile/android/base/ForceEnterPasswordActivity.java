/*
 * A dialog that makes the user set a password and an e-mail address. send checks the passwords
 * locally (at least 4 characters after trimming, both fields equal) and only then sends them with
 * the e-mail to the server. The reply comes through the StreamListener slot in chatStateManager:
 * showError puts the message under the e-mail or password field, and onPasswordAccepted clears
 * mustSetPassword, unregisters and closes. The slot is set in onCreate and in send, and is cleared
 * on acceptance, or on destroy if it still points here. Back presses are ignored, so acceptance is
 * the way out.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnectionThread;

/**
 * dialog activity that forces the user to set a password and an e-mail address
 */
public class ForceEnterPasswordActivity extends Activity implements EventDispatcher.StreamListener
{
    private static final String TAG = ForceEnterPasswordActivity.class.getName();

    private LinearLayout rootLayout;

    private TextView passwordHeader;

    private EditText password1Field;
    private EditText password2Field;
    private EditText emailField;

    private TextView passwordErrorText;
    private TextView emailErrorText;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DataManager.getInstance().fallbackContext = this;
        setContentView(R.layout.force_enter_password);

        this.rootLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        this.passwordHeader = (TextView) findViewById(R.id.force_enter_password_password_header);

        this.password1Field = (EditText) findViewById(R.id.enterPassword1);
        this.password2Field = (EditText) findViewById(R.id.enterPassword2);
        this.emailField = (EditText) findViewById(R.id.enterEmail);

        this.passwordErrorText  = (TextView) findViewById(R.id.force_enter_password_password_error_text);
        this.emailErrorText  = (TextView) findViewById(R.id.force_enter_password_email_error_text);



        // Routes showError and onPasswordAccepted to this activity. It is cleared when the
        // password is accepted or when this activity is destroyed.
        DataManager.getInstance().chatStateManager.streamListener = this;
    }

    @Override
    protected void onResume()
    {
        final DataManager dm = DataManager.getInstance();
        // Same resume order as the other screens: showPaymentActivity first, then logout if the
        // connection is lost, otherwise the backdrop and a header showing the user's own name.
        dm.showPaymentActivity(this);
        final EdenConnectionThread cs = ConnectionService.getConnection();

        if (cs.isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else
        {
            this.rootLayout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(
                    getResources(), this));

            this.passwordHeader.setText(getString(R.string.force_enter_password_header, DataManager.getInstance().ownUsername));
        }

        super.onResume();
    }

    /**
     * checks the entered passwords and sends password and e-mail
     */
    public void send(View v)
    {
        // Values are trimmed, so " ab " counts as 2 characters and fails the length check.
        String p1 = this.password1Field.getText().toString().trim();
        String p2 = this.password2Field.getText().toString().trim();
        String em = this.emailField.getText().toString().trim();

        // Hides both errors before each try; INVISIBLE keeps their space in the layout.
        this.passwordErrorText.setVisibility(View.INVISIBLE);
        this.emailErrorText.setVisibility(View.INVISIBLE);

        // E.g. "abc" fails here, while "abcd" with "abce" fails the equality check. The e-mail is
        // not checked locally; server errors come back through showError.
        if (p1.length() < 4)
        {
            this.passwordErrorText.setText(getString(R.string.invalid_password));
            this.passwordErrorText.setVisibility(View.VISIBLE);
        }
        else if (!p1.equals(p2))
        {
            this.passwordErrorText.setText(getString(R.string.invalid_passwords));
            this.passwordErrorText.setVisibility(View.VISIBLE);
        }
        else
        {
            // Sets the shared slot again right before the request, since the reply is routed
            // through it.
            DataManager.getInstance().chatStateManager.streamListener = this;
            ConnectionService.getConnection().heartbeat.sendCredentialsUpdate(p1, em);
        }
    }

    @Override
    public final void showError(final String text, final int errorCode)
    {
        // Error code 165 is shown under the e-mail field and hides the password error; any other
        // code goes under the password field.
        if (errorCode == 165)
        {
            this.emailErrorText.setText(text);
            this.emailErrorText.setVisibility(View.VISIBLE);
            this.passwordErrorText.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.passwordErrorText.setText(text);
            this.passwordErrorText.setVisibility(View.VISIBLE);
            this.emailErrorText.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public final void onPasswordAccepted()
    {
        DataManager.getInstance().mustSetPassword = false;
        DataManager.getInstance().chatStateManager.streamListener = null;
        finish();

    }


    @Override
    protected void onDestroy()
    {
        // Clears the slot only if it still points here, so a listener registered by another screen
        // stays in place.
        if (DataManager.getInstance().chatStateManager.streamListener == this)
        {
            DataManager.getInstance().chatStateManager.streamListener = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // blocks going back, the password has to be entered
    }

}
