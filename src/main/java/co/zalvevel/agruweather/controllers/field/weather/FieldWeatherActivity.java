/*
 * Shows one field's forecast, built only from the extras of the starting intent: the Field parcel
 * gives the title and the day rows, and the last update text goes to a label. No data is loaded
 * here. The up button finishes the screen, which returns to the screen beneath it.
 */
package co.zalvevel.agruweather.controllers.field.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.Weather;

/**
 * Shows the forecast of the field chosen on the dashboard, one row a day.
 */
public class FieldWeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.field_weather_activity);

        // Both extras are put by DashboardActivity.onFieldWeatherCardSelected.
        Field field = getIntent().getParcelableExtra("field_weather");
        CharSequence lastUpdateDate = getIntent().getCharSequenceExtra(Weather.LAST_UPDATE_DATE);

        ActionBar actionBar = getActionBar();
        // Without an action bar, the title and up button are skipped but the rest of the screen is
        // still filled.
        if (actionBar != null) {
            actionBar.setTitle(field.getName());
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView lastUpdateDateText = (TextView) findViewById(R.id.FWA_last_update_date);
        lastUpdateDateText.setText(lastUpdateDate);

        ListView extendedWeatherList = (ListView) findViewById(R.id.FWA_extended_weather_list);
        // The adapter gets one row for each entry of the field's extended weather list, so a
        // five-day list shows five rows.
        extendedWeatherList.setAdapter(new ExtendedWeatherAdapter(this, field.getExtendedWeather()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
