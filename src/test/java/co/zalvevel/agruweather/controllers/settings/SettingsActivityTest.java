/*
 * Follows one settings change under Robolectric from end to end. A registered user gets one field,
 * and the Celsius minimum and maximum are read from that field's dashboard card. In
 * SettingsActivity the units are switched and the name edited. After Apply, the test checks the
 * units and name stored locally, the name the backend returns through WebServicesManager.getUser,
 * the card's temperatures in Fahrenheit, and the forecast screen opened from the card in °F and
 * mph. fahrenheit() converts the saved Celsius values into the expected card text.
 */
package co.zalvevel.agruweather.controllers.settings;

import static co.zalvevel.agruweather.TestSupport.card;
import static co.zalvevel.agruweather.TestSupport.openDashboard;
import static co.zalvevel.agruweather.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.TestSupport;
import co.zalvevel.agruweather.controllers.dashboard.DashboardActivity;
import co.zalvevel.agruweather.controllers.field.weather.FieldWeatherActivity;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.models.User;
import co.zalvevel.agruweather.webservices.GetUserService;
import co.zalvevel.agruweather.webservices.WebServicesManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.resetSingletons();
    }

    private static int fahrenheit(int celsius) {
        // Integer arithmetic multiplies before dividing, so 9 / 5 never becomes 1, and the result
        // is cut toward zero: 13 gives 117 / 5 = 23, plus 32 = 55.
        return celsius * 9 / 5 + 32;
    }

    @Test
    public void fahrenheitAndMphChangeTheCardsAndTheForecastAndTheEditedNameIsSaved() throws Exception {
        String userId = TestSupport.registerUser(RuntimeEnvironment.getApplication());
        TestSupport.addField(userId, "North", 4.6, -74.1);
        // Splits on runs of non-digits. The card text starts with "T: ", so element 0 is empty,
        // and 1 and 2 hold the two temperatures.
        String[] celsius = text(card(openDashboard(1), 0), R.id.FWC_min_max_temp).split("\\D+");

        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView email = (TextView) settings.findViewById(R.id.UIC_email_text);
        // The form is touched only once the user's email is shown.
        TestSupport.waitFor(() -> email.getText().toString().endsWith("@example.com"));
        TextView temperatureUnit = (TextView) settings.findViewById(R.id.SA_temperature_unit_selector);
        TextView speedUnit = (TextView) settings.findViewById(R.id.SA_speed_unit_selector);
        assertEquals("Celsius", temperatureUnit.getText().toString());
        assertEquals("km/h", speedUnit.getText().toString());
        // One click on each selector turns it to the other unit, Celsius to Fahrenheit and km/h to
        // mph, as the stored values checked after Apply show.
        temperatureUnit.performClick();
        speedUnit.performClick();
        EditText name = (EditText) settings.findViewById(R.id.UIC_name_editor);
        // Nothing in the window holds the focus when Apply is pressed
        name.setText("Ana");
        settings.findViewById(R.id.SA_apply_button).performClick();

        // The stored values are read only after the saved toast appears.
        TestSupport.waitFor(() -> settings.getString(R.string.user_successfully_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("°F", LocalDataManager.getInstance(settings).getUserDataParam(LocalDataManager.TEMPERATURE_UNIT, settings));
        assertEquals("mph", LocalDataManager.getInstance(settings).getUserDataParam(LocalDataManager.SPEED_UNIT, settings));
        assertEquals("Ana", LocalDataManager.getInstance(settings).getUser(userId).getFirstName());

        // The reference carries the user from the listener callback to the test; onError stores
        // nothing, so only a successful answer ends the wait.
        final AtomicReference<User> saved = new AtomicReference<User>();
        WebServicesManager.getInstance().getUser(userId, new GetUserService.GetUserServiceListener() {
            @Override
            public void onSuccess(User user) {
                saved.set(user);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        TestSupport.waitFor(() -> saved.get() != null);
        assertEquals("Ana", saved.get().getFirstName());

        // A new dashboard reads the units just stored, so its card is expected in Fahrenheit.
        DashboardActivity dashboard = openDashboard(1);
        View card = card(dashboard, 0);
        assertEquals("T: " + fahrenheit(Integer.parseInt(celsius[1])) + "° / " + fahrenheit(Integer.parseInt(celsius[2])) + "°",
                text(card, R.id.FWC_min_max_temp));

        card.performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The card's intent is used as it is, without the parcel round trip
        // FieldWeatherActivityTest uses.
        FieldWeatherActivity forecast = Robolectric.buildActivity(FieldWeatherActivity.class, intent).setup().get();
        ListView days = (ListView) forecast.findViewById(R.id.FWA_extended_weather_list);
        View today = days.getAdapter().getView(0, null, days);
        assertEquals("°F / °F", text(today, R.id.DW_temperature_unit));
        assertEquals("mph", text(today, R.id.DW_speed_unit));
        // Any speed with one decimal followed by " mph" passes; the value itself depends on the
        // forecast.
        assertTrue(text(today, R.id.DW_wind_velocity_dawn).matches("\\d+\\.\\d mph"));
    }
}
