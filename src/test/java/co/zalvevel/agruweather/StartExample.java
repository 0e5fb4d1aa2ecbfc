/*
 * Runs the app's first screen, then registers a user through it and follows it to the dashboard.
 * It waits on the main looper for each background web call, and prints each visible screen as an
 * indented tree of its text views. The backend started in TestSupport is used only when no server
 * URL property is set.
 */
package co.zalvevel.agruweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity under Robolectric, as Android would, and
 * prints what its screen shows; then registers a new user and prints the dashboard it opens.
 * The app talks to the backend that the agruweather.server_url setting names, or, without it, to
 * the stand-in backend started here. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // TestSupport.startBackend sets the server URL property itself, so this check also skips a
        // second start within the same run.
        if (System.getProperty("agruweather.server_url") == null) {
            TestSupport.startBackend();
        }
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the merged manifest, so the first screen is whichever
        // activity declares the launcher filter.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume.
        final Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        print(login);

        ((EditText) login.findViewById(R.id.LA_email_editor)).setText("farmer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        ((EditText) login.findViewById(R.id.LA_password_editor)).setText("secret");
        login.findViewById(R.id.LA_register_button).performClick();
        // On success, the register listener stores the id and finishes the login screen, so
        // finishing marks that the web call has answered.
        TestSupport.waitFor(() -> login.isFinishing());

        // The dashboard is built from the class that the login screen started, not from its
        // intent.
        final Activity dashboard = Robolectric.buildActivity(Class.forName(shadowOf(login).getNextStartedActivity().getComponent()
                .getClassName()).asSubclass(Activity.class)).setup().get();
        final TextView footer = (TextView) dashboard.findViewById(R.id.UIF_update_date);
        // The footer's update date is only filled once the dashboard's update finishes, so an
        // empty footer means the data is not yet shown.
        TestSupport.waitFor(() -> footer.getText().length() > 0);
        print(dashboard);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints the hint in parentheses, so an empty editor shows what it asks
            // for.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
