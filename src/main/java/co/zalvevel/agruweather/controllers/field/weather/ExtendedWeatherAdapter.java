/*
 * Fills one list row per forecast day, showing weather for four parts of the day: a workability
 * colour, temperatures, rain, wind speed and a rotated wind-direction arrow. getView inflates or
 * reuses a row, caches its child views in a ViewHolder stored as the row's tag, sets the day label
 * through getDay, and then calls loadData to fill the four columns. loadData reads the user's
 * temperature and speed units from LocalDataManager and converts each value with UnitsConverter
 * before showing it. Every column is either filled or emptied on each bind, because recycled rows
 * would otherwise keep text and rotations from the day they showed before.
 */
package co.zalvevel.agruweather.controllers.field.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.controllers.Utils.UnitsConverter;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ExtendedWeatherAdapter extends ArrayAdapter<DateWeather> {

    /**
     * Holds the child views of one inflated row so findViewById runs once per inflation, not on
     * every bind. One holder is made per new row and kept as that row's tag.
     */
    private class ViewHolder {

        /**
         * Wraps every weather column; loadData hides it when a day has no weather at all, leaving
         * only the day label visible.
         */
        private LinearLayout mDateWeatherInfoContainer;

        /**
         * Each one shows a colour chosen by setWorkabilityIndicator, or nothing when its part of
         * the day has no weather.
         */
        private ImageView mWorkabilityDawn;
        private ImageView mWorkabilityMorning;
        private ImageView mWorkabilityAfternoon;
        private ImageView mWorkabilityNight;

        private TextView mDay;
        /**
         * The unit labels are set only for some unit values in loadData; otherwise they keep
         * whatever text they already hold.
         */
        private TextView mTemperatureUnit;
        private TextView mSpeedUnit;

        private TextView mMinMaxTemperatureDawn;
        private TextView mMinMaxTemperatureMorning;
        private TextView mMinMaxTemperatureAfternoon;
        private TextView mMinMaxTemperatureNight;

        private TextView mRainfallsProbabilityDawn;
        private TextView mRainfallsProbabilityMorning;
        private TextView mRainfallsProbabilityAfternoon;
        private TextView mRainfallsProbabilityNight;

        private TextView mRainfallsDawn;
        private TextView mRainfallsMorning;
        private TextView mRainfallsAfternoon;
        private TextView mRainfallsNight;

        private TextView mWindVelocityDawn;
        private TextView mWindVelocityMorning;
        private TextView mWindVelocityAfternoon;
        private TextView mWindVelocityNight;

        private TextView mWindDirectionDawn;
        private TextView mWindDirectionMorning;
        private TextView mWindDirectionAfternoon;
        private TextView mWindDirectionNight;

        /**
         * Rotated by setWindDirectionIndicator to the wind bearing, and hidden by clearColumn.
         */
        private ImageView mWindDirectionIndicatorDawn;
        private ImageView mWindDirectionIndicatorMorning;
        private ImageView mWindDirectionIndicatorAfternoon;
        private ImageView mWindDirectionIndicatorNight;
    }

    /**
     * Used to look up strings, get the inflater and read the user's unit settings.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ExtendedWeatherAdapter(Context context, ArrayList<DateWeather> weathers) {
        // The resource id is 0 because getView inflates R.layout.date_weather itself and never
        // calls ArrayAdapter's own getView, so the adapter's default inflation is not used.
        super(context, 0, weathers);

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Binds the day at this position to a row; the list calls this for every visible position,
     * often passing a row that was used before for another day.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated only when the list has none to reuse; its holder is built once
            // here and reused on later binds.
            convertView = mLayoutInflater.inflate(R.layout.date_weather, null);

            viewHolder = getViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A reused row must have come from the branch above, so its tag is always a
            // ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DateWeather dateWeather = getItem(position);

        // The position is passed because position 0 is labelled as today rather than with a
        // weekday.
        viewHolder.mDay.setText(getDay(position, dateWeather));

        // loadData must reset every column, since this row may still show values from another day.
        loadData(viewHolder, dateWeather);

        return convertView;
    }

    /**
     * Looks up each child view by id once; the casts rely on the date_weather layout using these
     * view types for these ids.
     */
    private ViewHolder getViewHolder(View convertView) {

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mDateWeatherInfoContainer = (LinearLayout) convertView.findViewById(R.id.DW_info_container);

        viewHolder.mDay = (TextView) convertView.findViewById(R.id.DW_day);
        viewHolder.mTemperatureUnit = (TextView) convertView.findViewById(R.id.DW_temperature_unit);
        viewHolder.mSpeedUnit = (TextView) convertView.findViewById(R.id.DW_speed_unit);

        viewHolder.mWorkabilityDawn = (ImageView) convertView.findViewById(R.id.DW_workability_dawn);
        viewHolder.mWorkabilityMorning = (ImageView) convertView.findViewById(R.id.DW_workability_morning);
        viewHolder.mWorkabilityAfternoon = (ImageView) convertView.findViewById(R.id.DW_workability_afternoon);
        viewHolder.mWorkabilityNight = (ImageView) convertView.findViewById(R.id.DW_workability_night);

        viewHolder.mMinMaxTemperatureDawn = (TextView) convertView.findViewById(R.id.DW_min_max_temperature_dawn);
        viewHolder.mMinMaxTemperatureMorning = (TextView) convertView.findViewById(R.id.DW_min_max_temperature_morning);
        viewHolder.mMinMaxTemperatureAfternoon = (TextView) convertView.findViewById(R.id.DW_min_max_temperature_afternoon);
        viewHolder.mMinMaxTemperatureNight = (TextView) convertView.findViewById(R.id.DW_min_max_temperature_night);

        viewHolder.mRainfallsProbabilityDawn = (TextView) convertView.findViewById(R.id.DW_rainfall_probability_dawn);
        viewHolder.mRainfallsProbabilityMorning = (TextView) convertView.findViewById(R.id.DW_rainfall_probability_morning);
        viewHolder.mRainfallsProbabilityAfternoon = (TextView) convertView.findViewById(R.id.DW_rainfall_probability_afternoon);
        viewHolder.mRainfallsProbabilityNight = (TextView) convertView.findViewById(R.id.DW_rainfall_probability_night);

        viewHolder.mRainfallsDawn = (TextView) convertView.findViewById(R.id.DW_rainfall_dawn);
        viewHolder.mRainfallsMorning = (TextView) convertView.findViewById(R.id.DW_rainfall_morning);
        viewHolder.mRainfallsAfternoon = (TextView) convertView.findViewById(R.id.DW_rainfall_afternoon);
        viewHolder.mRainfallsNight = (TextView) convertView.findViewById(R.id.DW_rainfall_night);

        viewHolder.mWindVelocityDawn = (TextView) convertView.findViewById(R.id.DW_wind_velocity_dawn);
        viewHolder.mWindVelocityMorning = (TextView) convertView.findViewById(R.id.DW_wind_velocity_morning);
        viewHolder.mWindVelocityAfternoon = (TextView) convertView.findViewById(R.id.DW_wind_velocity_afternoon);
        viewHolder.mWindVelocityNight = (TextView) convertView.findViewById(R.id.DW_wind_velocity_night);

        viewHolder.mWindDirectionDawn = (TextView) convertView.findViewById(R.id.DW_wind_direction_dawn);
        viewHolder.mWindDirectionMorning = (TextView) convertView.findViewById(R.id.DW_wind_direction_morning);
        viewHolder.mWindDirectionAfternoon = (TextView) convertView.findViewById(R.id.DW_wind_direction_afternoon);
        viewHolder.mWindDirectionNight = (TextView) convertView.findViewById(R.id.DW_wind_direction_night);

        viewHolder.mWindDirectionIndicatorDawn = (ImageView) convertView.findViewById(R.id.DW_wind_direction_indicator_dawn);
        viewHolder.mWindDirectionIndicatorMorning = (ImageView) convertView.findViewById(R.id.DW_wind_direction_indicator_morning);
        viewHolder.mWindDirectionIndicatorAfternoon = (ImageView) convertView.findViewById(R.id.DW_wind_direction_indicator_afternoon);
        viewHolder.mWindDirectionIndicatorNight = (ImageView) convertView.findViewById(R.id.DW_wind_direction_indicator_night);

        return viewHolder;
    }

    /**
     * Weathers are read by fixed index: 0 is dawn, 1 morning, 2 afternoon, 3 night. A null slot
     * empties that column.
     */
    private void loadData(ViewHolder viewHolder, DateWeather dateWeather) {

        // An empty weather list hides the whole container through the else branch at the end of
        // this method.
        if (dateWeather.getWeathers().size() > 0) {

            Weather dawnWeather = dateWeather.getWeather(DateWeather.DAWN);
            Weather morningWeather = dateWeather.getWeather(DateWeather.MORNING);
            Weather afternoonWeather = dateWeather.getWeather(DateWeather.AFTERNOON);
            Weather nightWeather = dateWeather.getWeather(DateWeather.NIGHT);

            // A non-empty list whose four slots are all null is treated the same as an empty one.
            if (dawnWeather == null && morningWeather == null && afternoonWeather == null && nightWeather == null) {
                viewHolder.mDateWeatherInfoContainer.setVisibility(View.GONE);

            } else {
                // A recycled row may have been hidden before
                viewHolder.mDateWeatherInfoContainer.setVisibility(View.VISIBLE);

                // The units are read again on every bind, so a changed setting takes effect the
                // next time rows are drawn.
                LocalDataManager localDataManager = LocalDataManager.getInstance(mContext);
                UnitsConverter unitsConverter = UnitsConverter.getInstance();

                // Both values are compared with equals below, so getUserDataParam must return
                // non-null strings here.
                String tempUnit = localDataManager.getUserDataParam("temperature_unit", mContext);
                String speedUnit = localDataManager.getUserDataParam("speed_unit", mContext);

                // Only the Fahrenheit setting writes a temperature label; for any other value the
                // label keeps its current text.
                if (tempUnit.equals(mContext.getString(R.string.fahrenheit_degrees))) {
                    viewHolder.mTemperatureUnit.setText(mContext.getString(R.string.fahrenheit_degrees_fahrenheit_degrees));
                }
                // The speed label is written only for miles per hour or meters per second; any
                // other value leaves it unchanged.
                if (speedUnit.equals(mContext.getString(R.string.miles_per_hour))) {
                    viewHolder.mSpeedUnit.setText(mContext.getString(R.string.miles_per_hour));
                } else if (speedUnit.equals(mContext.getString(R.string.meters_per_second))) {
                    viewHolder.mSpeedUnit.setText(mContext.getString(R.string.meters_per_second));
                }


                // The four blocks below do the same work for dawn, morning, afternoon and night,
                // each either filling its column or clearing it.
                if (dawnWeather != null) {
                    // Temperatures arrive in Celsius and come back as int in the user's unit; wind
                    // speed arrives in km/h and comes back as a double.
                    int maxTemperature = unitsConverter.fromCelsiusToUnit(dawnWeather.getMaxTemperature(), tempUnit, mContext);
                    int minTemperature = unitsConverter.fromCelsiusToUnit(dawnWeather.getMinTemperature(), tempUnit, mContext);
                    double windSpeed = unitsConverter.fromKmPerHourToUnit(dawnWeather.getWindVelocity(), speedUnit, mContext);

                    setWorkabilityIndicator(dawnWeather.getWorkability(), viewHolder.mWorkabilityDawn);
                    // Maximum first, then minimum: a max of 25 and a min of 12 show as "25° /
                    // 12°".
                    viewHolder.mMinMaxTemperatureDawn.setText(maxTemperature + "° / " + minTemperature + "°");
                    viewHolder.mRainfallsProbabilityDawn.setText(dawnWeather.getRainfallsProbability() + " " + mContext.getString(R.string.percent));
                    viewHolder.mRainfallsDawn.setText(dawnWeather.getRainfalls() + " " + mContext.getString(R.string.mm));
                    // A double joined to a string always prints a decimal part, so a speed of 10
                    // shows as "10.0" followed by the stored unit text.
                    viewHolder.mWindVelocityDawn.setText(windSpeed + " " + speedUnit);
                    viewHolder.mWindDirectionDawn.setText(dawnWeather.getWindDirectionPoint());
                    // Also makes the arrow visible again in case clearColumn hid it on an earlier
                    // bind.
                    setWindDirectionIndicator(dawnWeather.getWindDirectionDegree(), viewHolder.mWindDirectionIndicatorDawn);
                } else {
                    // Without this, the dawn column would keep the previous day's values when this
                    // row is reused.
                    clearColumn(viewHolder.mWorkabilityDawn, viewHolder.mWindDirectionIndicatorDawn,
                            viewHolder.mMinMaxTemperatureDawn, viewHolder.mRainfallsProbabilityDawn, viewHolder.mRainfallsDawn,
                            viewHolder.mWindVelocityDawn, viewHolder.mWindDirectionDawn);
                }
                if (morningWeather != null) {
                    int maxTemperature = unitsConverter.fromCelsiusToUnit(morningWeather.getMaxTemperature(), tempUnit, mContext);
                    int minTemperature = unitsConverter.fromCelsiusToUnit(morningWeather.getMinTemperature(), tempUnit, mContext);
                    double windSpeed = unitsConverter.fromKmPerHourToUnit(morningWeather.getWindVelocity(), speedUnit, mContext);

                    setWorkabilityIndicator(morningWeather.getWorkability(), viewHolder.mWorkabilityMorning);
                    viewHolder.mMinMaxTemperatureMorning.setText(maxTemperature + "° / " + minTemperature + "°");
                    viewHolder.mRainfallsProbabilityMorning.setText(morningWeather.getRainfallsProbability() + " " + mContext.getString(R.string.percent));
                    viewHolder.mRainfallsMorning.setText(morningWeather.getRainfalls() + " " + mContext.getString(R.string.mm));
                    viewHolder.mWindVelocityMorning.setText(windSpeed + " " + speedUnit);
                    viewHolder.mWindDirectionMorning.setText(morningWeather.getWindDirectionPoint());
                    setWindDirectionIndicator(morningWeather.getWindDirectionDegree(), viewHolder.mWindDirectionIndicatorMorning);
                } else {
                    clearColumn(viewHolder.mWorkabilityMorning, viewHolder.mWindDirectionIndicatorMorning,
                            viewHolder.mMinMaxTemperatureMorning, viewHolder.mRainfallsProbabilityMorning, viewHolder.mRainfallsMorning,
                            viewHolder.mWindVelocityMorning, viewHolder.mWindDirectionMorning);
                }
                if (afternoonWeather != null) {
                    int maxTemperature = unitsConverter.fromCelsiusToUnit(afternoonWeather.getMaxTemperature(), tempUnit, mContext);
                    int minTemperature = unitsConverter.fromCelsiusToUnit(afternoonWeather.getMinTemperature(), tempUnit, mContext);
                    double windSpeed = unitsConverter.fromKmPerHourToUnit(afternoonWeather.getWindVelocity(), speedUnit, mContext);

                    setWorkabilityIndicator(afternoonWeather.getWorkability(), viewHolder.mWorkabilityAfternoon);
                    viewHolder.mMinMaxTemperatureAfternoon.setText(maxTemperature + "° / " + minTemperature + "°");
                    viewHolder.mRainfallsProbabilityAfternoon.setText(afternoonWeather.getRainfallsProbability() + " " + mContext.getString(R.string.percent));
                    viewHolder.mRainfallsAfternoon.setText(afternoonWeather.getRainfalls() + " " + mContext.getString(R.string.mm));
                    viewHolder.mWindVelocityAfternoon.setText(windSpeed + " " + speedUnit);
                    viewHolder.mWindDirectionAfternoon.setText(afternoonWeather.getWindDirectionPoint());
                    setWindDirectionIndicator(afternoonWeather.getWindDirectionDegree(), viewHolder.mWindDirectionIndicatorAfternoon);
                } else {
                    clearColumn(viewHolder.mWorkabilityAfternoon, viewHolder.mWindDirectionIndicatorAfternoon,
                            viewHolder.mMinMaxTemperatureAfternoon, viewHolder.mRainfallsProbabilityAfternoon, viewHolder.mRainfallsAfternoon,
                            viewHolder.mWindVelocityAfternoon, viewHolder.mWindDirectionAfternoon);
                }
                if (nightWeather != null) {
                    int maxTemperature = unitsConverter.fromCelsiusToUnit(nightWeather.getMaxTemperature(), tempUnit, mContext);
                    int minTemperature = unitsConverter.fromCelsiusToUnit(nightWeather.getMinTemperature(), tempUnit, mContext);
                    double windSpeed = unitsConverter.fromKmPerHourToUnit(nightWeather.getWindVelocity(), speedUnit, mContext);

                    setWorkabilityIndicator(nightWeather.getWorkability(), viewHolder.mWorkabilityNight);
                    viewHolder.mMinMaxTemperatureNight.setText(maxTemperature + "° / " + minTemperature + "°");
                    viewHolder.mRainfallsProbabilityNight.setText(nightWeather.getRainfallsProbability() + " " + mContext.getString(R.string.percent));
                    viewHolder.mRainfallsNight.setText(nightWeather.getRainfalls() + " " + mContext.getString(R.string.mm));
                    viewHolder.mWindVelocityNight.setText(windSpeed + " " + speedUnit);
                    viewHolder.mWindDirectionNight.setText(nightWeather.getWindDirectionPoint());
                    setWindDirectionIndicator(nightWeather.getWindDirectionDegree(), viewHolder.mWindDirectionIndicatorNight);
                } else {
                    clearColumn(viewHolder.mWorkabilityNight, viewHolder.mWindDirectionIndicatorNight,
                            viewHolder.mMinMaxTemperatureNight, viewHolder.mRainfallsProbabilityNight, viewHolder.mRainfallsNight,
                            viewHolder.mWindVelocityNight, viewHolder.mWindDirectionNight);
                }
            }
        } else {
            viewHolder.mDateWeatherInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * workability must not be null, since equals is called on it; matching is exact and
     * case-sensitive.
     */
    private void setWorkabilityIndicator(String workability, ImageView workabilityIndicator) {

        if (workability.equals("workable")) {
            workabilityIndicator.setImageResource(android.R.color.holo_green_dark);
        } else if (workability.equals("caution")) {
            workabilityIndicator.setImageResource(android.R.color.holo_orange_light);
        } else if (workability.equals("unworkable")) {
            workabilityIndicator.setImageResource(android.R.color.holo_red_dark);
        } else {
            // Any value other than the three known ones, including an empty string, shows gray.
            workabilityIndicator.setImageResource(R.color.gray);
        }
    }

    /**
     * Empties the column of a part of the day that has no weather, so that a recycled row shows
     * nothing of the day it showed before.
     */
    private void clearColumn(ImageView workabilityIndicator, ImageView windDirection, TextView... texts) {

        // A null drawable removes the colour, so the indicator shows nothing rather than a stale
        // workability colour.
        workabilityIndicator.setImageDrawable(null);
        // Clearing the animation drops the rotation kept by setFillAfter, so the arrow does not
        // keep the old angle when it is shown again.
        windDirection.clearAnimation();
        // INVISIBLE keeps the arrow's space in the layout, so the columns stay aligned.
        windDirection.setVisibility(View.INVISIBLE);
        for (TextView text : texts) {
            text.setText("");
        }
    }

    /**
     * The rotation starts from 0 on every call, so each bind animates the arrow to its angle over
     * 500 ms.
     */
    private void setWindDirectionIndicator(int windDirectionDegree, ImageView windDirection) {

        windDirection.setVisibility(View.VISIBLE);

        // The arrow turns about its own centre by the degree minus 180: a degree of 90 gives -90,
        // a quarter turn counter-clockwise, and 180 gives 0, leaving the image as drawn.
        RotateAnimation rotateAnimation = new RotateAnimation(0, windDirectionDegree - 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        // Keeps the arrow at the end angle once the animation finishes; without it the image would
        // snap back to its drawn orientation.
        rotateAnimation.setFillAfter(true);

        windDirection.setAnimation(rotateAnimation);
        windDirection.startAnimation(rotateAnimation);
    }

    /**
     * Builds the row label from the day string, which must be in yyyy-MM-dd form, as a word
     * followed by the day of the month.
     */
    public String getDay(int position, DateWeather dateWeather) {

        // A new formatter is made on each call; SimpleDateFormat keeps internal state, so one
        // instance is not shared between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date;

        try {
            date = simpleDateFormat.parse(dateWeather.getDay());
        } catch (ParseException exc) {
            exc.printStackTrace();
            // An unparseable day string leaves the label empty instead of stopping the bind.
            return "";
        }

        // The pattern "d" prints the day of the month without a leading zero, so the seventh shows
        // as "7".
        simpleDateFormat = new SimpleDateFormat("d");

        String day;
        // The first row is always labelled as today, whatever date it holds; the other rows get a
        // weekday name.
        if (position == 0) {
            day = mContext.getString(R.string.today) + " " + simpleDateFormat.format(date);
        } else {

            // The weekday comes from the default calendar and time zone, the same ones the parser
            // used, so the parsed midnight keeps its day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);

            day =  getDayOfTheWeek(dayOfTheWeek) + " " + simpleDateFormat.format(date);

        }

        return day;
    }

    /**
     * Maps a Calendar weekday constant to its localized name from string resources.
     */
    private String getDayOfTheWeek(int dayOfTheWeek) {

        String dayOfTheWeekText;

        switch (dayOfTheWeek) {

            case (Calendar.MONDAY):
                dayOfTheWeekText = mContext.getString(R.string.monday);
                break;
            case (Calendar.TUESDAY):
                dayOfTheWeekText = mContext.getString(R.string.tuesday);
                break;
            case (Calendar.WEDNESDAY):
                dayOfTheWeekText = mContext.getString(R.string.wednesday);
                break;
            case (Calendar.THURSDAY):
                dayOfTheWeekText = mContext.getString(R.string.thursday);
                break;
            case (Calendar.FRIDAY):
                dayOfTheWeekText = mContext.getString(R.string.friday);
                break;
            case (Calendar.SATURDAY):
                dayOfTheWeekText = mContext.getString(R.string.saturday);
                break;
            // Sunday is reached through default, so any value outside Monday to Saturday is also
            // named Sunday.
            default: //Calendar.SUNDAY
                dayOfTheWeekText = mContext.getString(R.string.sunday);
                break;
        }

        return dayOfTheWeekText;
    }
}
