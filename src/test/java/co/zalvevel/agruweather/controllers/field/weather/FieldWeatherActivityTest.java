/*
 * Checks FieldWeatherActivity's list of daily forecast rows under Robolectric. weather() and day()
 * build fixed model data, each day holding four periods at 10, 20, 30 and -7 degrees. open()
 * stores the default units, sends the Field through a real Parcel round trip, checks the title and
 * update line, and returns the list. row() asks the adapter for a new view. The tests check each
 * period's text, that a reused row is cleared where a day lacks a period, and how dates turn into
 * day labels.
 */
package co.zalvevel.agruweather.controllers.field.weather;

import static co.zalvevel.agruweather.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.Weather;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FieldWeatherActivityTest {

    /**
     * Only the temperature, workability and wind speed vary. The minimum is the temperature minus
     * 3 and the maximum plus 3, so 10° shows as "13° / 7°", and the rainfall of 2.37 shows as "2.3
     * mm", cut to one decimal, not rounded up.
     */
    static Weather weather(int temperature, String workability, int windVelocity) {
        return new Weather(temperature, temperature - 3, temperature + 3, workability, 2.37, 25, windVelocity, "NE", 45, 60,
                "Cloudy", "ic_weather_cloudy");
    }

    static DateWeather day(String date) {
        return new DateWeather(date, new ArrayList<Weather>(Arrays.asList(weather(10, "workable", 10),
                weather(20, "caution", 50), weather(30, "unworkable", 100), weather(-7, "workable", 0))));
    }

    /**
     * The screen as the app opens it: the dashboard has stored the default units, and the intent
     * goes through a parcel, as between activities.
     */
    private static ListView open(Field field) {
        // The rows read their units from what is stored, so "°C" and "km/h" must be stored before
        // the activity is built.
        LocalDataManager.getInstance(RuntimeEnvironment.getApplication()).storeUserDataParam(LocalDataManager.TEMPERATURE_UNIT, "°C", RuntimeEnvironment.getApplication());
        LocalDataManager.getInstance(RuntimeEnvironment.getApplication()).storeUserDataParam(LocalDataManager.SPEED_UNIT, "km/h", RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FieldWeatherActivity.class)
                .putExtra("field_weather", field).putExtra("last_update_date", (CharSequence) "Updated: 14/12/2026 - 10:00");
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back sends the Field through its Parcelable code;
        // without the class loader set below, the extras couldn't rebuild the Field class.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(Field.class.getClassLoader());
        FieldWeatherActivity activity = Robolectric.buildActivity(FieldWeatherActivity.class, received).setup().get();
        assertEquals("North", activity.getActionBar().getTitle());
        assertEquals("Updated: 14/12/2026 - 10:00", text(activity.getWindow().getDecorView(), R.id.FWA_last_update_date));
        return (ListView) activity.findViewById(R.id.FWA_extended_weather_list);
    }

    private static View row(ListView days, int position) {
        // A null convertView makes the adapter inflate a new row, so nothing carries over from an
        // earlier row.
        return days.getAdapter().getView(position, null, days);
    }

    @Test
    public void showsOneRowADayWithItsFourPeriods() {
        DateWeather noNight = day("2026-12-15");
        // The second day's night, period 3, is emptied.
        noNight.getWeathers().set(3, null);
        Field field = new Field("North", "", "", 12.5, 4.6, -74.1, -5, weather(20, "caution", 50),
                new ArrayList<DateWeather>(Arrays.asList(day("2026-12-14"), noNight)));
        ListView days = open(field);

        assertEquals(2, days.getAdapter().getCount());
        View today = row(days, 0);
        assertEquals("Today 14", text(today, R.id.DW_day));
        assertEquals("°C / °C", text(today, R.id.DW_temperature_unit));
        // Dawn is period 0, weather(10): max 13, min 7. Night is period 3, weather(-7): -4 and
        // -10.
        assertEquals("13° / 7°", text(today, R.id.DW_min_max_temperature_dawn));
        assertEquals("-4° / -10°", text(today, R.id.DW_min_max_temperature_night));
        assertEquals("25 %", text(today, R.id.DW_rainfall_probability_morning));
        assertEquals("2.3 mm", text(today, R.id.DW_rainfall_afternoon));
        assertEquals("100.0 km/h", text(today, R.id.DW_wind_velocity_afternoon));
        assertEquals("NE", text(today, R.id.DW_wind_direction_night));
        // A row reused for a day without a night shows nothing of the previous day's night
        View tomorrow = days.getAdapter().getView(1, today, days);
        assertEquals("Tuesday 15", text(tomorrow, R.id.DW_day));
        // Night texts are cleared to "", and the wind arrow is made INVISIBLE, which keeps its
        // space in the row, rather than GONE.
        assertEquals("", text(tomorrow, R.id.DW_min_max_temperature_night));
        assertEquals("", text(tomorrow, R.id.DW_wind_velocity_night));
        assertEquals(View.INVISIBLE, tomorrow.findViewById(R.id.DW_wind_direction_indicator_night).getVisibility());
        assertEquals("13° / 7°", text(tomorrow, R.id.DW_min_max_temperature_dawn));
    }

    @Test
    public void dayLabelsNameTheWeekdayAfterTodayAndLeaveABadDateBlank() {
        Field field = new Field("North", "", "", 12.5, 4.6, -74.1, -5, weather(20, "caution", 50),
                new ArrayList<DateWeather>(Arrays.asList(day("2026-12-20"), day("2026-12-20"), day("2026-12-21"),
                        day("unknown"), new DateWeather("2026-12-27", new ArrayList<Weather>()))));
        ListView days = open(field);

        assertEquals("Today 20", text(row(days, 0), R.id.DW_day));
        // Row 1 has the same date as row 0 but reads "Sunday 20", so "Today" goes by the row's
        // position, not by its date.
        assertEquals("Sunday 20", text(row(days, 1), R.id.DW_day));
        assertEquals("Monday 21", text(row(days, 2), R.id.DW_day));
        // A date that can't be read leaves the label empty instead of failing.
        assertEquals("", text(row(days, 3), R.id.DW_day));
        // A day whose period list is empty hides its whole info container.
        assertEquals(View.GONE, row(days, 4).findViewById(R.id.DW_info_container).getVisibility());
    }
}
