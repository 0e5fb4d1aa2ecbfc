/*
 * Tests LocalDataManager's storage round trips under Robolectric. Fields stored for a user id come
 * back in order with their current weather, forecast days and last update time. A stored user
 * comes back with every property and is written under the app's internal files directory. An id
 * with nothing stored gives a null user and an empty field list. setUp resets the singletons
 * before getInstance, so each test gets a new manager.
 */
package co.zalvevel.agruweather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import co.zalvevel.agruweather.TestSupport;
import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.User;
import co.zalvevel.agruweather.models.Weather;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataManagerTest {

    private LocalDataManager mLocalDataManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mLocalDataManager = LocalDataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Weather weather(int temperature, String icon) {
        // Min and max are the temperature minus and plus 2; the rainfall of 1.25 is there to test
        // how decimals are kept.
        return new Weather(temperature, temperature - 2, temperature + 2, "caution", 1.25, 30, 12, "SW", 225, 70, "Rain", icon);
    }

    @Test
    public void fieldsComeBackWithTheirWeatherForecastAndLastUpdate() throws Exception {
        // Period 1 is null, so the test can see how a missing period is stored.
        ArrayList<Weather> weathers = new ArrayList<Weather>(Arrays.asList(weather(8, "ic_weather_snow"), null,
                weather(15, "ic_weather_rain"), weather(9, "ic_weather_cloudy")));
        Field field = new Field("North", "Bogotá", "Cundinamarca", 12.5, 4.6, -74.1, -5, weather(14, "ic_weather_rain"),
                new ArrayList<DateWeather>(Arrays.asList(new DateWeather("2026-12-16", weathers))));
        field.setLastWeatherUpdate(1765900000000L);
        Field other = new Field("South", "", "", 3, -33.4, -70.6, -5, weather(30, "ic_weather_sunny"), new ArrayList<DateWeather>());

        mLocalDataManager.storeFields("u1", new ArrayList<Field>(Arrays.asList(field, other)));
        ArrayList<Field> stored = mLocalDataManager.getFields("u1");

        assertEquals(2, stored.size());
        Field north = stored.get(0);
        assertEquals("North", north.getName());
        assertEquals("Bogotá", north.getCity());
        assertEquals(12.5, north.getArea(), 0);
        assertEquals(-74.1, north.getLongitude(), 0);
        assertEquals(-5, north.getGmtOffset());
        assertEquals(1765900000000L, north.getLastWeatherUpdate());
        assertEquals("ic_weather_rain", north.getCurrentWeather().getIcon());
        // The 1.25 given to weather() comes back as 1.2: only one decimal survives storage, and
        // the value isn't rounded up.
        assertEquals(1.2, north.getCurrentWeather().getRainfalls(), 0);
        DateWeather day = north.getExtendedWeather().get(0);
        assertEquals("2026-12-16", day.getDay());
        // The empty period is not stored, so the later ones move up
        assertEquals(3, day.getWeathers().size());
        // Index 1 now holds the former index 2 at 15°, and index 2 the former index 3, whose wind
        // direction is weather()'s "SW".
        assertEquals(15, day.getWeather(1).getTemperature());
        assertEquals("SW", day.getWeather(2).getWindDirectionPoint());
        // A field stored with no forecast days comes back with an empty list, not null.
        assertTrue(stored.get(1).getExtendedWeather().isEmpty());
    }

    @Test
    public void theUserComesBackFromTheAppsOwnStorageAndAnUnknownUserHasNoUserNorFields() throws Exception {
        mLocalDataManager.storeUser(new User("u1", "Ana", "Díaz", "ana@example.com", 5551234L));

        User user = mLocalDataManager.getUser("u1");
        assertEquals("u1", user.getId());
        assertEquals("Ana", user.getFirstName());
        assertEquals("Díaz", user.getLastName());
        assertEquals("ana@example.com", user.getEmail());
        assertEquals(5551234L, user.getPhoneNumber());
        // Kept where other apps can't read it
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "AgruWeather/user-u1/user.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AgruWeather/user-u1").exists());

        // SettingsActivity then waits for the user from the backend
        assertNull(mLocalDataManager.getUser("u2"));
        // Fields for an unknown id come back as an empty list, not null.
        assertTrue(mLocalDataManager.getFields("u2").isEmpty());
    }
}
