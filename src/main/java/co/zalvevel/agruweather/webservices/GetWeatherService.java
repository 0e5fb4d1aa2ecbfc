/*
 * Fetches current and extended weather for a coordinate and time-zone offset and hands them to a
 * listener as model objects. doInBackground issues a GET with the values in the query string and
 * returns the parsed reply or null. On WebServicesManager.OK, onPostExecute passes current_weather
 * to parseWeather and extended_weather to parseExtendedWeather. That method calls parseDateWeather
 * per day, and parseDateWeather calls parseWeather per entry. A JSON fault anywhere in that tree
 * abandons the whole result.
 */
package co.zalvevel.agruweather.webservices;

import android.os.AsyncTask;
import android.util.Log;

import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Weather;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherService extends AsyncTask<String, String, JSONObject> {

    /**
     * Reported both when no reply was obtained and when the reply could not be parsed. A non-OK
     * status uses INTERNAL_SERVER_ERROR instead.
     */
    public static final int NO_WEATHER_INFO_ERROR = 1;

    private static final String GET_WEATHER_SERVICE_REQUEST = "AgruWeather/weather/get";

    private GetWeatherServiceListener mGetWeatherServiceListener;
    private double mLatitude;
    private double mLongitude;
    private int mGmtOffset;

    public interface GetWeatherServiceListener {
        void onSuccess(Weather currentWeather, ArrayList<DateWeather> extendedWeather);
        void onError(int errorCode);
    }

    public GetWeatherService(double latitude, double longitude, int gmtOffset,
                             GetWeatherServiceListener getWeatherServiceListener) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mGmtOffset = gmtOffset;
        this.mGetWeatherServiceListener = getWeatherServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Values are concatenated with Java's default number formatting. Latitude -34.6,
            // longitude -58.4 and offset -3 give ?lat=-34.6&lon=-58.4&gmtOffset=-3. Magnitudes
            // below 0.001 print in scientific form, for example 1.0E-4.
            HttpGet httpGet = new HttpGet(WebServicesManager.SERVER_URL + GET_WEATHER_SERVICE_REQUEST + "?lat=" + mLatitude + "&lon=" + mLongitude + "&gmtOffset=" + mGmtOffset);

            // A GET carries no body, so only the Authorization header is set and there is no
            // Content-Type.
            httpGet.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            // Call the service and wait for response
            HttpResponse httpResponse = httpClient.execute(httpGet);
            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // A non-JSON body throws here, leaving null, which onPostExecute reports as
            // NO_WEATHER_INFO_ERROR.
            jsonObjectResponse = new JSONObject(jsonResponse);
        }
        catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
        }

        return jsonObjectResponse;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObjectResponse) {
        // After progress on background
        super.onPostExecute(jsonObjectResponse);

        if (jsonObjectResponse == null) {
            mGetWeatherServiceListener.onError(NO_WEATHER_INFO_ERROR);
        }
        else {
            try {
                int status = jsonObjectResponse.getInt("status");

                // If HTTP connection was successful
                if (status == WebServicesManager.OK) {
                    // Both parts must parse before onSuccess runs. If either throws, the listener
                    // gets onError and never a current weather without its forecast.
                    JSONObject jsonObjectCurrentWeather = jsonObjectResponse.getJSONObject("current_weather");
                    Weather currentWeather = parseWeather(jsonObjectCurrentWeather);
                    JSONArray jsonArrayExtendedWeather = jsonObjectResponse.getJSONArray("extended_weather");
                    ArrayList<DateWeather> extendedWeather = parseExtendedWeather(jsonArrayExtendedWeather);
                    mGetWeatherServiceListener.onSuccess(currentWeather, extendedWeather);
                }
                else {
                    // If HTTP connection was SUCCESSFUL but the server could not accomplish the action
                    mGetWeatherServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            }
            catch (JSONException e) {
                mGetWeatherServiceListener.onError(NO_WEATHER_INFO_ERROR);
            }
        }
    }

    /**
     * The days keep the server's array order. An empty array gives an empty list, not an error.
     */
    private ArrayList<DateWeather> parseExtendedWeather(JSONArray jsonArrayExtendedWeather) throws JSONException {
        ArrayList<DateWeather> extendedWeather = new ArrayList<>();

        for (int i = 0; i < jsonArrayExtendedWeather.length(); i++) {
            JSONObject jsonObjectDateWeather = jsonArrayExtendedWeather.getJSONObject(i);
            extendedWeather.add(parseDateWeather(jsonObjectDateWeather));
        }

        return extendedWeather;
    }

    private DateWeather parseDateWeather(JSONObject jsonObjectDateWeather) throws JSONException {
        ArrayList<Weather> dateWeathers = new ArrayList<>();
        // Each day pairs its day string with its Weather entries, kept in array order.
        String day = jsonObjectDateWeather.getString("day");
        JSONArray jsonArrayWeathers = jsonObjectDateWeather.getJSONArray("weathers");
        for (int i = 0; i < jsonArrayWeathers.length(); i++) {
            JSONObject jsonObjectWeather = jsonArrayWeathers.getJSONObject(i);
            dateWeathers.add(parseWeather(jsonObjectWeather));
        }
        return new DateWeather(day, dateWeathers);
    }

    /**
     * Shared by the current weather and every per-day entry, so each must carry all twelve keys.
     * One missing key throws and fails the whole response.
     */
    private Weather parseWeather(JSONObject jsonObjectWeather) throws JSONException {
        int temperature = jsonObjectWeather.getInt("temperature");
        int minTemperature = jsonObjectWeather.getInt("min_temperature");
        int maxTemperature = jsonObjectWeather.getInt("max_temperature");
        String workability = jsonObjectWeather.getString("workability");
        double rainfalls = jsonObjectWeather.getDouble("rainfalls");
        int rainfallsProbability = jsonObjectWeather.getInt("rainfalls_probability");
        int windVelocity = jsonObjectWeather.getInt("wind_velocity");
        String windDirectionPoint = jsonObjectWeather.getString("wind_direction_point");
        int windDirectionDegree = jsonObjectWeather.getInt("wind_direction_degree");
        int relativeMoisture = jsonObjectWeather.getInt("relative_moisture");
        String briefDescription = jsonObjectWeather.getString("brief_description");
        String icon = jsonObjectWeather.getString("icon");
        // The argument order must match Weather's constructor. The three temperatures are adjacent
        // ints and would still compile if swapped.
        return new Weather(temperature, minTemperature, maxTemperature, workability, rainfalls, rainfallsProbability, windVelocity, windDirectionPoint, windDirectionDegree, relativeMoisture, briefDescription, icon);
    }
}
