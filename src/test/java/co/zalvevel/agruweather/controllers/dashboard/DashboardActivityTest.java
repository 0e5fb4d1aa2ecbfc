/*
 * Drives the dashboard under Robolectric against the backend that TestSupport runs. Each test
 * starts with a freshly registered user whose id is stored as the logged-in user. Fields are
 * either added on the backend or stored locally before the dashboard opens, and openDashboard
 * waits until the update has drawn the expected number of cards. The tests then check card
 * contents, view reuse, stored copies, deletion, the forecast screen, the drawer items, the
 * lifecycle, and the error on a lost backend.
 */
package co.zalvevel.agruweather.controllers.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.zalvevel.agruweather.TestSupport.card;
import static co.zalvevel.agruweather.TestSupport.cardCount;
import static co.zalvevel.agruweather.TestSupport.openDashboard;
import static co.zalvevel.agruweather.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ListView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.TestSupport;
import co.zalvevel.agruweather.controllers.field.weather.FieldWeatherActivity;
import co.zalvevel.agruweather.controllers.settings.SettingsActivity;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.data.MixpanelManager;
import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.Weather;
import co.zalvevel.agruweather.webservices.GetFieldsService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Holds the backend's id for this test's user, which is also stored locally, so the dashboard
     * loads this user's fields.
     */
    private String mUserId;

    /**
     * The backend must run before registration, and the singletons must be reset before it, so
     * that the id is stored through a LocalDataManager made for this test's application.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.resetSingletons();
        mUserId = TestSupport.registerUser(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fieldsShowAsWeatherCardsAndAreStoredForOfflineUse() throws Exception {
        // Fields are added on the backend before the dashboard opens, so its first update receives
        // both.
        TestSupport.addField(mUserId, "North", 4.6, -74.1);
        TestSupport.addField(mUserId, "South", -33.4, -70.6);

        DashboardActivity activity = openDashboard(2);

        View north = card(activity, 0);
        assertEquals("North", text(north, R.id.FWC_field_name));
        // TestSupport.addField gives every field an area of 12.5, hence the fixed area text.
        assertEquals("Area: 12.5 ha", text(north, R.id.FLD_country));
        // The temperatures come from the backend's weather, so only the format is checked, with
        // negative values allowed.
        assertTrue(text(north, R.id.FWC_min_max_temp).matches("T: -?\\d+° / -?\\d+°"));
        assertTrue(text(north, R.id.RWD_rainfalls_probability).matches("\\d+ %"));
        assertTrue(text(north, R.id.RWD_workability).matches("Work|Caution|Stop"));
        assertEquals("South", text(card(activity, 1), R.id.FWC_field_name));
        // The add-field hint is hidden once at least one card exists.
        assertEquals(View.GONE, activity.findViewById(R.id.D_add_field_indicator_container).getVisibility());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.UIF_update_date).matches("Updated: \\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d"));

        // Index 1 is South because the fields are stored in the order the backend returned them,
        // which here is the order they were added.
        Field stored = LocalDataManager.getInstance(activity).getFields(mUserId).get(1);
        assertEquals("South", stored.getName());
        assertEquals(5, stored.getExtendedWeather().size());
        // Usage events go to Mixpanel under the user's id
        assertEquals(mUserId, MixpanelAPI.getInstance(activity, MixpanelManager.MIXPANEL_PROJECT_TOKEN).getDistinctId());
    }

    @Test
    public void aCardReusedForAnotherFieldShowsNothingOfThePreviousOne() throws Exception {
        // These fields are built locally and never sent to the backend, so their weather values
        // are fully known.
        Field north = new Field("North", "", "", 1, 4.6, -74.1, -5,
                new Weather(20, 15, 25, "workable", 0, 40, 10, "N", 0, 50, "Sunny", "ic_weather_sunny"), new ArrayList<DateWeather>());
        // -1000 marks a missing minimum temperature and rainfall probability
        Field south = new Field("South", "", "", 1, -33.4, -70.6, -5,
                new Weather(20, -1000, 25, "workable", 0, -1000, 10, "N", 0, 50, "Sunny", "ic_weather_sunny"), new ArrayList<DateWeather>());
        // Both fields carry the current time as their last weather update.
        north.setLastWeatherUpdate(System.currentTimeMillis());
        south.setLastWeatherUpdate(System.currentTimeMillis());
        // These fields go only to local storage, and the dashboard must draw its two cards from
        // there.
        LocalDataManager.getInstance(RuntimeEnvironment.getApplication()).storeFields(mUserId, new ArrayList<Field>(Arrays.asList(north, south)));
        DashboardActivity activity = openDashboard(2);

        View card = card(activity, 0);
        // A long press shows the delete button on this card, a state the reused view must lose.
        assertTrue(card.performLongClick());
        ListView list = TestSupport.cardsList(activity);
        // Passing the long-pressed card as the recycled view makes the adapter rebind it for
        // South.
        View reused = list.getAdapter().getView(1, card, list);

        assertEquals("South", text(reused, R.id.FWC_field_name));
        // With -1000 for South's minimum temperature and rainfall probability, both texts must be
        // empty rather than keep North's values.
        assertEquals("", text(reused, R.id.FWC_min_max_temp));
        assertEquals("", text(reused, R.id.RWD_rainfalls_probability));
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.FWC_delete_field_button).getVisibility());
    }

    @Test
    public void aRotationKeepsTheAppRunningAndClosingTheDashboardEndsIt() throws Exception {
        // setup takes the dashboard through create, start and resume.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();

        // A recreation, as on rotation, destroys and rebuilds the activity, and the process must
        // stay alive through it.
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        controller.get().finish();
        // Only a destroy after finish is expected to kill the process.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withNoFieldsTheHintShowsAndPullToRefreshRightAfterSaysUpToDate() throws Exception {
        // With no fields, openDashboard(0) waits only for the indicator text, and the add-field
        // hint stays visible.
        DashboardActivity activity = openDashboard(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.D_add_field_indicator_container).getVisibility());

        // The field is added on the backend after the dashboard has loaded, so it only shows after
        // a refresh.
        TestSupport.addField(mUserId, "North", 4.6, -74.1);
        activity.onRefresh();
        TestSupport.waitFor(() -> cardCount(activity) == 1);

        // A second refresh straight after the first shows the up-to-date toast, which the
        // assertion reads as the latest toast.
        activity.onRefresh();
        assertEquals(activity.getString(R.string.weather_information_is_up_to_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAFieldRemovesItsCardAndItsStoredCopy() throws Exception {
        // The ampersand checks that the name appears in the confirmation text exactly as given.
        TestSupport.addField(mUserId, "North & East", 4.6, -74.1);
        TestSupport.addField(mUserId, "South", -33.4, -70.6);
        DashboardActivity activity = openDashboard(2);

        View north = card(activity, 0);
        assertTrue(north.performLongClick());
        View deleteButton = north.findViewById(R.id.FWC_delete_field_button);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        // The delete button opens a two-button confirmation, and its accept button carries the
        // TBTD_accept_button id.
        deleteButton.performClick();
        Dialog confirmation = TestSupport.shownDialog();
        assertEquals("Are you sure you want to delete the field \"North & East\"?", TestSupport.shownDialogMessage());
        confirmation.findViewById(R.id.TBTD_accept_button).performClick();

        // The card disappears only after the backend confirms the deletion, so the test waits
        // rather than checking at once.
        TestSupport.waitFor(() -> cardCount(activity) == 1);
        assertEquals("South", text(card(activity, 0), R.id.FWC_field_name));
        assertEquals(activity.getString(R.string.field_successfully_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocalDataManager.getInstance(activity).getFields(mUserId).size());
        // The backend no longer has it either
        final AtomicReference<ArrayList<Field>> fields = new AtomicReference<ArrayList<Field>>();
        // The backend is asked directly, bypassing the dashboard, to prove the deletion reached
        // the server.
        WebServicesManager.getInstance().getFields(mUserId, new GetFieldsService.GetFieldsServiceListener() {
            @Override
            public void onSuccess(ArrayList<Field> received) {
                fields.set(received);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        TestSupport.waitFor(() -> fields.get() != null);
        assertEquals(1, fields.get().size());
    }

    @Test
    public void tappingACardShowsTheFieldsForecast() throws Exception {
        TestSupport.addField(mUserId, "North", 4.6, -74.1);
        DashboardActivity activity = openDashboard(1);

        // A tap on a card starts the forecast screen with the field and the last update date as
        // extras.
        card(activity, 0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FieldWeatherActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent gives it the same extras the dashboard
        // put.
        FieldWeatherActivity forecast = Robolectric.buildActivity(FieldWeatherActivity.class, intent).setup().get();
        assertEquals("North", forecast.getActionBar().getTitle());
        // The forecast repeats the dashboard footer's text, because both come from the same
        // last-update extra.
        assertEquals(text(activity.getWindow().getDecorView(), R.id.UIF_update_date),
                text(forecast.getWindow().getDecorView(), R.id.FWA_last_update_date));
        ListView days = (ListView) forecast.findViewById(R.id.FWA_extended_weather_list);
        // One row for each of the five days in the field's extended weather.
        assertEquals(5, days.getAdapter().getCount());
        View today = days.getAdapter().getView(0, null, days);
        assertTrue(text(today, R.id.DW_day).startsWith("Today "));
        assertTrue(text(today, R.id.DW_min_max_temperature_afternoon).matches("-?\\d+° / -?\\d+°"));
        assertTrue(text(today, R.id.DW_wind_velocity_night).matches("\\d+\\.0 km/h"));
    }

    @Test
    public void drawerItemsOpenSettingsAndTheEmailChooser() throws Exception {
        DashboardActivity activity = openDashboard(0);
        // The drawer fragment's whole view is its ListView, so it can be cast directly.
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.D_navigation_drawer).getView();
        assertEquals(2, drawer.getAdapter().getCount());

        // Position 0 opens settings and position 1 opens the contact e-mail, following the
        // drawer's item order.
        drawer.performItemClick(drawer, 0, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer.performItemClick(drawer, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the e-mail intent, so the e-mail intent itself is read from the
        // EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The mailto target must match the contact address the test expects.
        assertEquals("info@example.com", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void withNoBackendPullToRefreshShowsTheConnectionErrorDialog() throws Exception {
        DashboardActivity activity = openDashboard(0);
        // The backend stops only after the first load succeeds, so only the refresh meets the lost
        // connection.
        TestSupport.stopBackend();

        activity.onRefresh();

        // The error comes back from a background call, so the test waits for the dialog to appear.
        TestSupport.waitFor(() -> TestSupport.shownDialog() != null);
        assertEquals(activity.getString(R.string.connection_error_message), TestSupport.shownDialogMessage());
    }
}
