/*
 * Exercises LoginActivity under Robolectric against the backend started in setUp. submit() builds
 * the screen, types an email and a password and clicks register or login. Each test uses a random
 * email, so the address is never one already registered. One test checks that registering stores
 * the new id and opens DashboardActivity, and that a later launch with that id goes straight to
 * the dashboard. The other checks that a wrong password keeps the user on the screen with a
 * dialog.
 */
package co.zalvevel.agruweather.controllers.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.TestSupport;
import co.zalvevel.agruweather.controllers.dashboard.DashboardActivity;
import co.zalvevel.agruweather.data.LocalDataManager;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.resetSingletons();
    }

    private LoginActivity submit(String email, String password, int button) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.LA_email_editor)).setText(email);
        ((EditText) activity.findViewById(R.id.LA_password_editor)).setText(password);
        activity.findViewById(button).performClick();
        return activity;
    }

    @Test
    public void registeringANewEmailStoresTheIdAndOpensTheDashboard() throws Exception {
        final LoginActivity activity = submit(UUID.randomUUID() + "@example.com", "secret", R.id.LA_register_button);
        // Registering answers later; the activity finishing shows it is done, and only then is the
        // started intent read.
        TestSupport.waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        String userId = LocalDataManager.getInstance(activity).getUserDataParam(LocalDataManager.USER_ID, activity);
        // 36 characters is the length of a UUID string written with its hyphens.
        assertEquals(36, userId.length());

        // With the id stored, the launcher screen opens the dashboard at once
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingInWithAWrongPasswordShowsTheErrorDialogAndStays() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        final LoginActivity registering = submit(email, "secret", R.id.LA_register_button);
        TestSupport.waitFor(() -> registering.isFinishing());
        // Takes the dashboard intent from registering off the recorded queue, so the null check at
        // the end sees only what the login attempt starts.
        shadowOf(registering).getNextStartedActivity();
        // With no id stored, the next LoginActivity shows its form instead of going straight to
        // the dashboard, as the first test shows it does when an id is stored.
        LocalDataManager.getInstance(registering).storeUserDataParam(LocalDataManager.USER_ID, null, registering);

        LoginActivity activity = submit(email, "wrong", R.id.LA_login_button);
        TestSupport.waitFor(() -> TestSupport.shownDialog() != null);

        // A wrong password is reported with the general technical-problems message.
        assertEquals(activity.getString(R.string.technical_problems_message), TestSupport.shownDialogMessage());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
