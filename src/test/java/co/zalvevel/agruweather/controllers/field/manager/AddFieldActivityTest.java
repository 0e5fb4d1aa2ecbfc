/*
 * Drives AddFieldActivity through its own UI under Robolectric. open() builds the screen with the
 * registered user's id as the "user_id" extra, tapMap picks a point by sending a touch to the map
 * fragment's view, and save() presses Add, fills the dialog that opens and presses Save. setUp
 * runs before each test, so every test starts with a backend, reset singletons and a user id of
 * its own. The tests cover a successful save and the dashboard that then lists the field, each
 * error dialog in the order the checks meet them, and the outdated-version dialog whose button
 * leads to the store page.
 */
package co.zalvevel.agruweather.controllers.field.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.TestSupport;
import co.zalvevel.agruweather.data.AppData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFieldActivityTest {

    private String mUserId;
    /**
     * Kept so the first test can take the activity through pause, stop and destroy after it
     * finishes; each call to open() replaces it.
     */
    private ActivityController<AddFieldActivity> mController;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.resetSingletons();
        // Registration comes after the backend is started and the singletons are cleared, so
        // mUserId belongs to this test's fresh state.
        mUserId = TestSupport.registerUser(RuntimeEnvironment.getApplication());
    }

    private AddFieldActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFieldActivity.class).putExtra("user_id", mUserId);
        // setup() runs create, start and resume, so the layout and the map fragment exist before
        // the test touches them.
        mController = Robolectric.buildActivity(AddFieldActivity.class, intent).setup();
        return mController.get();
    }

    private static void tapMap(AddFieldActivity activity, float x, float y) {
        View map = activity.getFragmentManager().findFragmentById(R.id.GM_map).getView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same time make the shape of a tap; x and y
        // are pixels in the map view's own coordinates.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses Add, fills the save dialog and presses Save. */
    private static void save(AddFieldActivity activity, String name, String area) {
        activity.findViewById(R.id.AF_add_button).performClick();
        // There is no wait between the click and shownDialog, so the save dialog has to be showing
        // as soon as performClick returns.
        Dialog dialog = TestSupport.shownDialog();
        ((EditText) dialog.findViewById(R.id.SFD_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.SFD_area)).setText(area);
        dialog.findViewById(R.id.SFD_save_button).performClick();
    }

    @Test
    public void aFieldChosenOnTheMapIsSavedAndTheDashboardRefreshesWithIt() throws Exception {
        final AddFieldActivity activity = open();
        tapMap(activity, 10, 10);
        save(activity, "River", "3.5");

        // The toast doesn't appear as soon as Save is pressed, so the test polls for it instead of
        // reading it at once.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.field_successfully_added), ShadowToast.getTextOfLatestToast());
        // Runs the main-looper tasks posted up to 500 ms ahead, and only then checks that the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertTrue(AppData.getInstance().isRecentFieldAdded());
        // The closed screen no longer asks for the location
        mController.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());

        // Reads the first card of the dashboard, expected to be the field just saved: the "3.5"
        // typed into the dialog shows as "Area: 3.5 ha" in the view whose id is FLD_country.
        View card = TestSupport.card(TestSupport.openDashboard(1), 0);
        assertEquals("River", TestSupport.text(card, R.id.FWC_field_name));
        assertEquals("Area: 3.5 ha", TestSupport.text(card, R.id.FLD_country));
    }

    @Test
    public void eachMistakeShowsItsDialog() throws Exception {
        AddFieldActivity activity = open();

        // Add is pressed before any point is chosen, so the location check fails before any other.
        activity.findViewById(R.id.AF_add_button).performClick();
        assertEquals(activity.getString(R.string.undefined_location_message), TestSupport.shownDialogMessage());
        TestSupport.shownDialog().findViewById(R.id.SBD_accept_button).performClick();

        // The network provider has no last known location yet, so the current-location item gives
        // the no-location dialog.
        shadowOf(activity).clickMenuItem(R.id.AFM_current_location_button);
        assertEquals(activity.getString(R.string.no_current_location_obtained_message), TestSupport.shownDialogMessage());
        TestSupport.shownDialog().findViewById(R.id.SBD_accept_button).performClick();

        // Once the network provider has a last known location at (4.6, -74.1), the same menu item
        // sets the point, so the next save gets past the location check and fails on the data
        // check instead.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(4.6);
        here.setLongitude(-74.1);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(activity).clickMenuItem(R.id.AFM_current_location_button);
        save(activity, "River", "");
        assertEquals(activity.getString(R.string.incomplete_field_data_message), TestSupport.shownDialogMessage());
        TestSupport.shownDialog().findViewById(R.id.SBD_accept_button).performClick();
        // An area that is no number
        save(activity, "River", ".");
        assertEquals(activity.getString(R.string.incomplete_field_data_message), TestSupport.shownDialogMessage());
        TestSupport.shownDialog().findViewById(R.id.SBD_accept_button).performClick();
        // Accepting the error leaves the save dialog open beneath it; cancelling that dialog lets
        // the next save() open a new one.
        TestSupport.shownDialog().findViewById(R.id.SFD_cancel_button).performClick();

        // A field named "River" is added for this user outside the activity, so saving another
        // "River" with a valid area is refused as an existing field.
        TestSupport.addField(mUserId, "River", 1, 1);
        save(activity, "River", "2");
        // The refusal arrives after a delay, so the test waits for a dialog before it reads the
        // message.
        TestSupport.waitFor(() -> TestSupport.shownDialog() != null);
        assertEquals(activity.getString(R.string.existing_field_message), TestSupport.shownDialogMessage());
    }

    @Test
    public void anOutdatedVersionOpensTheUpdateDialogWhoseUpdateButtonOpensTheStorePage() throws Exception {
        // Started again with "9.0" after setUp's start; the save below is expected to be refused
        // with the outdated-version message.
        TestSupport.startBackend("9.0");
        AddFieldActivity activity = open();
        tapMap(activity, 10, 10);
        save(activity, "River", "3.5");

        TestSupport.waitFor(() -> TestSupport.shownDialog() != null);
        assertEquals(activity.getString(R.string.outdated_version_message), TestSupport.shownDialogMessage());
        TestSupport.shownDialog().findViewById(R.id.TBTD_accept_button).performClick();

        // The update button starts an ACTION_VIEW intent for the app's store page, which the
        // shadow recorded rather than opened.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=co.zalvevel.agruweather", store.getData().toString());
    }
}
