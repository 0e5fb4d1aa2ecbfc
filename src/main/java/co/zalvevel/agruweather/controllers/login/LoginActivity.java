/*
 * Runs the launch screen: a user id already stored skips straight to the dashboard, and otherwise
 * two buttons send the typed e-mail and password to the login or register service. A single
 * listener type serves both services, since each answers with a user id or an error code. On
 * success the id is stored before the dashboard opens, and the next launch then skips this screen.
 * A progress dialog covers each request and is dismissed on both outcomes.
 */
package co.zalvevel.agruweather.controllers.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.controllers.dashboard.DashboardActivity;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.dialogs.Dialogs;
import co.zalvevel.agruweather.webservices.LoginUserService;
import co.zalvevel.agruweather.webservices.RegisterUserService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

/**
 * The launcher screen. A stored user id opens the dashboard at once; otherwise the user registers
 * or logs in, and the returned id is stored before the dashboard opens.
 */
public class LoginActivity extends Activity {

    /**
     * The web services manager, dialogs and views are only set when the login screen is shown; on
     * the early-exit path they stay null.
     */
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private Dialogs mDialogs;

    private EditText mEmailEditor;
    private EditText mPasswordEditor;
    /**
     * Replaced on each button press; the listener dismisses whichever dialog the latest press
     * created.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Both services answer with the user's id, or an error code.
     */
    private class UserIdListener implements LoginUserService.LoginUserServiceListener,
            RegisterUserService.RegisterUserServiceListener {
        /**
         * Each press makes its own listener instance, so the state for a request lives in the
         * activity fields.
         */
        @Override
        public void onSuccess(String userId) {
            mProgressDialog.dismiss();
            // The id must be stored before the dashboard opens, because the check in onCreate
            // reads it on the next launch.
            mLocalDataManager.storeUserDataParam(LocalDataManager.USER_ID, userId, LoginActivity.this);
            openDashboard();
        }

        @Override
        public void onError(int errorCode) {
            mProgressDialog.dismiss();
            // The error code is passed on as received, so server statuses and the services' own
            // connection or parse error codes all reach the same dialog.
            mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case),
                    getString(R.string.accept_lower_case), LoginActivity.this);
        }
    }

    private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress dialog is assigned before the request starts, so the callback always
            // has a dialog to dismiss.
            mProgressDialog = mDialogs.getProgressDialog(getString(R.string.logging_in), LoginActivity.this);
            mWebServicesManager.loginUser(getEmail(), getPassword(), new UserIdListener());
        }
    };

    private View.OnClickListener mRegisterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mProgressDialog = mDialogs.getProgressDialog(getString(R.string.registering), LoginActivity.this);
            mWebServicesManager.registerUser(getEmail(), getPassword(), new UserIdListener());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocalDataManager = LocalDataManager.getInstance(this);

        // A stored id means a user is logged in; the method then returns before any layout or
        // listener is set.
        if (mLocalDataManager.getUserDataParam(LocalDataManager.USER_ID, this) != null) {
            openDashboard();
            return;
        }

        setContentView(R.layout.login_activity);

        mWebServicesManager = WebServicesManager.getInstance();
        mDialogs = Dialogs.getInstance();

        mEmailEditor = (EditText) findViewById(R.id.LA_email_editor);
        mPasswordEditor = (EditText) findViewById(R.id.LA_password_editor);

        TextView loginButton = (TextView) findViewById(R.id.LA_login_button);
        TextView registerButton = (TextView) findViewById(R.id.LA_register_button);
        loginButton.setOnClickListener(mLoginButtonListener);
        registerButton.setOnClickListener(mRegisterButtonListener);
    }

    /**
     * The text goes to the service exactly as typed, with no trimming or checks; an empty field
     * sends an empty string.
     */
    private String getEmail() {
        return mEmailEditor.getText().toString();
    }

    private String getPassword() {
        return mPasswordEditor.getText().toString();
    }

    private void openDashboard() {
        // Finishing here takes the login screen off the back stack, so back from the dashboard
        // does not return to it.
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
