/*
 * Shows the user's name, last name and email next to the temperature and speed unit choices, and
 * saves them. onCreate calls loadUserSettings, which fills the form from the cached user file and
 * the stored unit preferences, then asks the web service for the user and, on success, caches and
 * redisplays it. The unit selectors are plain text views whose labels cycle on tap. The apply
 * button stores both units in preferences, copies the form into mUser and sends it to the server;
 * the user is cached locally only after the server accepts it. Analytics timing starts in onStart
 * and onResume and stops in onPause.
 */
package co.zalvevel.agruweather.controllers.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.data.MixpanelManager;
import co.zalvevel.agruweather.dialogs.Dialogs;
import co.zalvevel.agruweather.models.User;
import co.zalvevel.agruweather.webservices.GetUserService;
import co.zalvevel.agruweather.webservices.UpdateUserService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

import org.json.JSONException;

public class SettingsActivity extends Activity {

    private Dialogs mDialogs;
    private ProgressDialog mProgressDialog;

    private LocalDataManager mLocalDataManager;
    private MixpanelManager mMixpanelManager;

    private WebServicesManager mWebServicesManager;

    /**
     * Null until a cached or server copy is loaded; if it is still null on save,
     * setUserDataFromForm builds a new one from the form.
     */
    private User mUser;
    /**
     * Read from preferences in loadUserSettings; it selects the cache folder and is given to a
     * newly built user.
     */
    private String mActualUserId;

    private EditText mUserNameEditor;
    private EditText mUserLastNameEditor;
    private TextView mUserEmailText;

    /**
     * Shows a display label (celsius or fahrenheit), while the stored preference holds the
     * separate degree strings; the two are mapped on load and on save.
     */
    private TextView mTemperatureUnitSelector;
    private TextView mSpeedUnitSelector;

    /**
     * Toggles between the two labels; any text other than the celsius label switches to celsius.
     */
    private View.OnClickListener mTemperatureUnitSelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTemperatureUnitSelector.getText().toString().equals(getString(R.string.celsius))) {
                mTemperatureUnitSelector.setText(getString(R.string.fahrenheit));
            } else {
                mTemperatureUnitSelector.setText(getString(R.string.celsius));
            }
        }
    };

    /**
     * Cycles km/h, then mph, then m/s, then back to km/h; text matching none of the three, such as
     * an unexpected stored value, resets to km/h.
     */
    private View.OnClickListener mSpeedUnitSelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mSpeedUnitSelector.getText().toString().equals(getString(R.string.km_per_hour))) {
                mSpeedUnitSelector.setText(getString(R.string.miles_per_hour));
            } else if (mSpeedUnitSelector.getText().toString().equals(getString(R.string.miles_per_hour))) {
                mSpeedUnitSelector.setText(getString(R.string.meters_per_second));
            } else {
                mSpeedUnitSelector.setText(getString(R.string.km_per_hour));
            }
        }
    };

    /**
     * The units are written to preferences before the server call, so they persist even if the
     * update fails, while the user file is rewritten only in onSuccess. mMixpanelManager is
     * assigned in onStart, which runs before any click can arrive.
     */
    private View.OnClickListener mSaveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMixpanelManager.trackEvent("Settings Saves", "Save Settings Button", "Pressed");

            hideKeyboard();

            // Maps the label back to its stored form: the fahrenheit label gives the fahrenheit
            // degree string, and anything else gives the celsius one.
            String temperatureUnit = getString(R.string.celsius_degrees);
            if (mTemperatureUnitSelector.getText().toString().equals(getString(R.string.fahrenheit))) {
                temperatureUnit = getString(R.string.fahrenheit_degrees);
            }

            mLocalDataManager.storeUserDataParam(LocalDataManager.TEMPERATURE_UNIT,
                    temperatureUnit, SettingsActivity.this);
            // Speed is stored as the label text itself, which loadUserFromLocalStorage puts back
            // on the selector unchanged.
            mLocalDataManager.storeUserDataParam(LocalDataManager.SPEED_UNIT,
                    mSpeedUnitSelector.getText().toString(), SettingsActivity.this);

            mProgressDialog = mDialogs.getProgressDialog(getString(R.string.saving_user), SettingsActivity.this);
            mProgressDialog.show();

            // Must run before updateUser so that mUser holds the edited names, or a newly built
            // user when none was loaded.
            setUserDataFromForm();
            mWebServicesManager.updateUser(mUser, new UpdateUserService.UpdateUserServiceListener() {
                @Override
                public void onSuccess() {
                    mProgressDialog.dismiss();

                    Toast.makeText(SettingsActivity.this, getString(R.string.user_successfully_saved),
                            Toast.LENGTH_SHORT).show();

                    mLocalDataManager.storeUser(mUser);
                }

                @Override
                public void onError(int errorCode) {
                    mProgressDialog.dismiss();

                    // The in-memory mUser keeps the edited names even though the server rejected
                    // them.
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case),
                            getString(R.string.accept_lower_case), SettingsActivity.this);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        mLocalDataManager = LocalDataManager.getInstance(this);

        mUserNameEditor = (EditText) findViewById(R.id.UIC_name_editor);
        mUserLastNameEditor = (EditText) findViewById(R.id.UIC_surname_editor);
        mUserEmailText = (TextView) findViewById(R.id.UIC_email_text);

        mTemperatureUnitSelector = (TextView) findViewById(R.id.SA_temperature_unit_selector);
        mSpeedUnitSelector = (TextView) findViewById(R.id.SA_speed_unit_selector);

        TextView applyButton = (TextView) findViewById(R.id.SA_apply_button);

        mTemperatureUnitSelector.setOnClickListener(mTemperatureUnitSelectorListener);
        mSpeedUnitSelector.setOnClickListener(mSpeedUnitSelectorListener);

        mWebServicesManager = WebServicesManager.getInstance();

        mDialogs = Dialogs.getInstance();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Needs the views and mWebServicesManager assigned above, since it fills the form and
        // starts the server request.
        loadUserSettings();

        applyButton.setOnClickListener(mSaveButtonListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assigned here rather than in onCreate; onResume, onPause and the save listener use it,
        // and each of them runs after onStart.
        mMixpanelManager = MixpanelManager.getInstance(this);
        mMixpanelManager.trackTimeEvent("Settings");
    }

    @Override
    public void onResume() {
        super.onResume();

        mMixpanelManager.trackTimeEvent("Settings");
    }

    /**
     * Shows the cached values at once, then replaces them with the server's copy if that request
     * succeeds; on error the cached values stay on screen.
     */
    private void loadUserSettings() {
        mActualUserId = mLocalDataManager.getUserDataParam(LocalDataManager.USER_ID, this);
        String temperatureUnit = mLocalDataManager.getUserDataParam(LocalDataManager.TEMPERATURE_UNIT, this);
        String speedUnit = mLocalDataManager.getUserDataParam(LocalDataManager.SPEED_UNIT, this);

        loadUserFromLocalStorage(mActualUserId, temperatureUnit, speedUnit);

        mWebServicesManager.getUser(mActualUserId, new GetUserService.GetUserServiceListener() {
            @Override
            public void onSuccess(User user) {
                mUser = user;
                mLocalDataManager.storeUser(mUser);

                loadUserSettingsInterface(user);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * A stored temperature value other than the celsius degree string shows the fahrenheit label.
     * A JSON failure in the cache is only printed, which leaves mUser and the name fields as they
     * were.
     */
    private void loadUserFromLocalStorage(String userId, String temperatureUnit, String speedUnit) {
        if (temperatureUnit.equals(getString(R.string.celsius_degrees))) {
            mTemperatureUnitSelector.setText(R.string.celsius);
        } else {
            mTemperatureUnitSelector.setText(R.string.fahrenheit);
        }

        mSpeedUnitSelector.setText(speedUnit);

        try {
            mUser = mLocalDataManager.getUser(userId);
            if (mUser != null) {
                loadUserSettingsInterface(mUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadUserSettingsInterface(User user) {
        mUserNameEditor.setText(user.getFirstName());
        mUserLastNameEditor.setText(user.getLastName());
        mUserEmailText.setText(user.getEmail());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            // The action bar's up button, enabled in onCreate, closes the screen after hiding the
            // keyboard.
            case android.R.id.home:
                hideKeyboard();
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window's own token: no view may hold the focus
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * With a loaded user only the two names change, and the email and phone keep their loaded
     * values.
     */
    private void setUserDataFromForm() {

        if (mUser != null) {
            mUser.setFirstName(mUserNameEditor.getText().toString());
            mUser.setLastName(mUserLastNameEditor.getText().toString());
        } else {
            // The line number comes from the telephony service and may be null, which maps to "0".
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            String phoneNumber = telephonyManager.getLine1Number();
            if (phoneNumber == null) phoneNumber = "0";

            // Numbers that can't be parsed are stored as 0
            long parsedPhoneNumber;
            try {
                // Example: "5551234" parses to 5551234, while "555-1234" or an empty string throws
                // and falls to the catch.
                parsedPhoneNumber = Long.parseLong(phoneNumber);
            } catch (NumberFormatException e) {
                parsedPhoneNumber = 0;
            }

            mUser = new User(mActualUserId, mUserNameEditor.getText().toString(),
                    mUserLastNameEditor.getText().toString(), mUserEmailText.getText().toString(),
                    parsedPhoneNumber);
        }
    }

    @Override
    public void onPause() {
        // Ends the "Settings" timed event, which onResume starts again when the screen returns.
        mMixpanelManager.stopTrackTimeEvent("Settings");
        super.onPause();
    }
}
