/*
 * Keeps user data on the device in two forms. Single string settings (user id, speed and
 * temperature units) go in the private "user_data" preferences, and the user and their fields go
 * as JSON text in files dir/AgruWeather/user-<id>/user.txt and fields.txt. getInstance must run
 * first, because it sets the static root folder that every file method uses. The readers create a
 * missing folder and file, so a first read sees empty content and returns null or an empty list,
 * and the writers overwrite the whole file. Each parser pairs with a serializer that uses the same
 * keys, so renaming a key on one side breaks reading of data already stored.
 */
package co.zalvevel.agruweather.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.zalvevel.agruweather.models.DateWeather;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.User;
import co.zalvevel.agruweather.models.Weather;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataManager {

    /**
     * Created once; it and mRootFolder are static and shared by all callers.
     */
    private static LocalDataManager instance = null;

    private static final String APP_STORAGE_FOLDER = "AgruWeather";
    /**
     * Set only on the first getInstance call.
     */
    private static File mRootFolder;

    /**
     * Each user's files live in a folder named with this prefix plus the user id, for example
     * user-42.
     */
    private static final String USER_FOLDER_PREFIX = "user-";
    private static final String USER_FILE = "user.txt";
    private static final String FIELDS_FILE = "fields.txt";

    /**
     * Name of the preferences file; USER_ID, SPEED_UNIT and TEMPERATURE_UNIT are keys within it.
     */
    private static final String USER_DATA = "user_data";
    public static final String USER_ID = "user_id";
    public static final String SPEED_UNIT = "speed_unit";
    public static final String TEMPERATURE_UNIT = "temperature_unit";

    private LocalDataManager () {

    }

    /**
     * The context is used only on the first call, to locate the files directory, and later calls
     * return the same instance and ignore it. mkdir creates just the AgruWeather level, since the
     * files directory already exists.
     */
    public static LocalDataManager getInstance(Context context) {

        if (instance == null) {
            instance = new LocalDataManager();

            // The app's own storage, which other apps can't read
            mRootFolder = new File(context.getFilesDir(), APP_STORAGE_FOLDER);
            if (!mRootFolder.exists()) {
                mRootFolder.mkdir();
            }
        }

        return instance;
    }

    /**
     * Reads a user parameter from the shared preferences.
     *
     * @param param The parameter.
     * @param context The context.
     * @return The param of the user, or null if it isn't stored.
     */
    public String getUserDataParam(String param, Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA, 0);
        return sharedPreferences.getString(param, null);
    }

    public void storeUserDataParam(String param, String value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(param, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUserDataParam right after it sees the new value.
        editor.apply();
    }

    /**
     * Returns null when the file is empty or when an IO error is logged. Malformed or incomplete
     * JSON is not caught and reaches the caller as a JSONException.
     */
    public User getUser(String userId) throws JSONException {

        User user = null;

        try {
            // The user id goes straight into the folder name, and a missing folder is created so
            // that createNewFile below can succeed.
            File userFolder = new File(mRootFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }

            try {
                File userFile = new File(userFolder, USER_FILE);
                // Makes sure the file exists so the reader below does not fail on a first run; it
                // changes nothing if the file is already there.
                userFile.createNewFile();

                FileInputStream fileInputStream = new FileInputStream(userFile);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString;

                // readLine drops line breaks, so the lines are joined directly; the JSON that
                // storeUser writes has no raw line breaks, so nothing is lost.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                // Closing this reader also closes the file stream beneath it.
                inputStreamReader.close();

                // A file just created is empty: no user is stored yet
                if (stringBuilder.length() == 0) {
                    return user;
                }

                JSONObject jsonObjectUser = new JSONObject(stringBuilder.toString());
                return getUserFromJson(jsonObjectUser);

            } catch (FileNotFoundException e) {
                Log.e("IO_EXCEPTION", e.toString());
            }

        } catch (IOException e) {
            Log.e("IO_EXCEPTION", e.toString());
        }

        return user;
    }

    /**
     * Builds a user from its JSON representation.
     *
     * @param jsonObjectUser JSON
     * @return User
     * @throws JSONException
     */
    private User getUserFromJson(JSONObject jsonObjectUser) throws JSONException {
        // Every key is required: getString or getLong throws a JSONException if one is missing,
        // and phone_number must be numeric.
        String id = jsonObjectUser.getString("id");
        String name = jsonObjectUser.getString("name");
        String lastName = jsonObjectUser.getString("last_name");
        String email = jsonObjectUser.getString("email");
        long phoneNumber = jsonObjectUser.getLong("phone_number");

        return new User(id, name, lastName, email, phoneNumber);
    }

    /**
     * Overwrites user.txt in the folder for user.getId() with the whole user as JSON. Any failure
     * is logged and swallowed, so the caller gets no sign that the cache was not updated.
     */
    public void storeUser(User user) {

        try {
            File userFolder = new File(mRootFolder, USER_FOLDER_PREFIX + user.getId());
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }

            try {
                File userFile = new File(userFolder, USER_FILE);
                userFile.createNewFile();

                // Opening the stream truncates the file, so the old content is replaced rather
                // than appended to.
                FileOutputStream fileOutputStream = new FileOutputStream(userFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

                JSONObject jsonObjectUser = getJsonFromUser(user);
                outputStreamWriter.write(jsonObjectUser.toString());
                outputStreamWriter.close();
            } catch (Exception e) {
                Log.i("IO_EXCEPTION", e.toString());
            }

        } catch (Exception e) {
            Log.i("IO_EXCEPTION", e.toString());
        }
    }

    /**
     * Converts the user to its JSON representation.
     *
     * @param user User
     * @return JSON
     * @throws JSONException
     */
    private JSONObject getJsonFromUser(User user) throws JSONException {
        JSONObject jsonObjectUser = new JSONObject();

        // Each key is added only once to a new object, so accumulate stores plain values, just as
        // put would.
        jsonObjectUser.accumulate("id", user.getId());
        jsonObjectUser.accumulate("name", user.getFirstName());
        jsonObjectUser.accumulate("last_name", user.getLastName());
        jsonObjectUser.accumulate("email", user.getEmail());
        jsonObjectUser.accumulate("phone_number", user.getPhoneNumber());

        return jsonObjectUser;
    }

    /**
     * Follows the same read pattern as getUser, but an empty file or a logged IO error gives an
     * empty list; a JSON error is still thrown.
     */
    public ArrayList<Field> getFields(String userId) throws JSONException {

        try {
            File userFolder = new File(mRootFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }

            try {
                File fieldsFile = new File(userFolder, FIELDS_FILE);
                fieldsFile.createNewFile();

                FileInputStream fileInputStream = new FileInputStream(fieldsFile);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString;

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStreamReader.close();

                // A file just created is empty: no fields are stored yet
                if (stringBuilder.length() == 0) {
                    return new ArrayList<>();
                }

                // The stored form here is a top-level array, unlike the single object in user.txt.
                JSONArray jsonArrayFields = new JSONArray(stringBuilder.toString());
                return getFieldsFromJsonArray(jsonArrayFields);

            } catch (FileNotFoundException e) {
                Log.e("IO_EXCEPTION", e.toString());
            }

        } catch (IOException e) {
            Log.e("IO_EXCEPTION", e.toString());
        }

        return new ArrayList<>();
    }

    /**
     * Builds the fields in array order, so a stored array of three fields gives a list of three. A
     * missing or mistyped key in any element throws, and one bad field fails the whole list.
     */
    public ArrayList<Field> getFieldsFromJsonArray(JSONArray jsonArrayFields) throws JSONException {

        ArrayList<Field> fields = new ArrayList<>();

        for (int iterator = 0; iterator < jsonArrayFields.length(); iterator++) {

            JSONObject jsonObjectField = jsonArrayFields.getJSONObject(iterator);

            String name = jsonObjectField.getString("name");
            String city = jsonObjectField.getString("city");
            String state = jsonObjectField.getString("state");
            double area = jsonObjectField.getDouble("area");
            double latitude = jsonObjectField.getDouble("latitude");
            double longitude = jsonObjectField.getDouble("longitude");
            int gmtOffset = jsonObjectField.getInt("gmt_offset");
            long lastWeatherUpdate = jsonObjectField.getLong("last_weather_update");

            JSONObject jsonObjectCurrentWeather = jsonObjectField.getJSONObject("current_weather");
            Weather currentWeather = getWeatherFromJson(jsonObjectCurrentWeather);

            JSONArray jsonArrayExtendedWeather = jsonObjectField.getJSONArray("extended_weather");
            ArrayList<DateWeather> extendedWeather = getExtendedWeatherFromJsonArray(jsonArrayExtendedWeather);

            Field field = new Field(name, city, state, area, latitude, longitude, gmtOffset,
                    currentWeather, extendedWeather);
            // The constructor takes no last update time, so it is set afterwards.
            field.setLastWeatherUpdate(lastWeatherUpdate);

            fields.add(field);
        }

        return fields;
    }

    /**
     * All twelve keys are required and are read under the same names that getJsonFromWeather
     * writes.
     */
    private Weather getWeatherFromJson(JSONObject jsonObjectWeather) throws JSONException {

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

        return new Weather(temperature, minTemperature, maxTemperature, workability, rainfalls,
                rainfallsProbability, windVelocity, windDirectionPoint, windDirectionDegree,
                relativeMoisture, briefDescription, icon);
    }

    /**
     * Keeps the stored day order; an empty array gives an empty list.
     */
    private ArrayList<DateWeather> getExtendedWeatherFromJsonArray
            (JSONArray jsonArrayExtendedWeather) throws JSONException {

        ArrayList<DateWeather> extendedWeather = new ArrayList<>();

        for (int iterator = 0; iterator < jsonArrayExtendedWeather.length(); iterator++) {
            JSONObject jsonObjectDateWeather = jsonArrayExtendedWeather.getJSONObject(iterator);

            DateWeather dateWeather = getDateWeatherFromJson(jsonObjectDateWeather);

            extendedWeather.add(dateWeather);
        }

        return extendedWeather;
    }

    /**
     * Rebuilds one day's forecast from the day string and its weather entries, in stored order.
     */
    private DateWeather getDateWeatherFromJson(JSONObject jsonObjectDateWeather)
            throws JSONException {

        String day = jsonObjectDateWeather.getString("day");

        ArrayList<Weather> weathers = new ArrayList<>();
        JSONArray jsonArrayWeathers = jsonObjectDateWeather.getJSONArray("date_weathers");
        for (int iterator = 0; iterator < jsonArrayWeathers.length(); iterator++) {
            JSONObject jsonObjectWeather = jsonArrayWeathers.getJSONObject(iterator);

            weathers.add(getWeatherFromJson(jsonObjectWeather));
        }

        return new DateWeather(day, weathers);
    }

    /**
     * Replaces fields.txt with the whole list. JSON and IO errors are both caught and logged
     * inside, so the stored data can stay unchanged without the caller being told.
     */
    public void storeFields(String userId, ArrayList<Field> fields) throws JSONException {
        try {
            File userFolder = new File(mRootFolder, USER_FOLDER_PREFIX + userId);
            if (!userFolder.exists()) {
                userFolder.mkdir();
            }

            try {
                File fieldsFile = new File(userFolder, FIELDS_FILE);
                fieldsFile.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(fieldsFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

                JSONArray jsonArrayFields = getJsonArrayFromFields(fields);
                outputStreamWriter.write(jsonArrayFields.toString());
                outputStreamWriter.close();
            } catch (Exception e) {
                Log.i("IO_EXCEPTION", e.toString());
            }

        } catch (Exception e) {
            Log.i("IO_EXCEPTION", e.toString());
        }
    }

    /**
     * Writes the same keys that getFieldsFromJsonArray reads, with current_weather nested as an
     * object and extended_weather as an array of days.
     */
    private JSONArray getJsonArrayFromFields(ArrayList<Field> fields) throws JSONException {

        JSONArray jsonArrayFields = new JSONArray();

        for (Field field : fields) {
            JSONObject jsonObjectField = new JSONObject();

            jsonObjectField.put("name", field.getName());
            jsonObjectField.put("city", field.getCity());
            jsonObjectField.put("state", field.getState());
            jsonObjectField.put("area", field.getArea());
            jsonObjectField.put("latitude", field.getLatitude());
            jsonObjectField.put("longitude", field.getLongitude());
            jsonObjectField.put("gmt_offset", field.getGmtOffset());
            jsonObjectField.put("last_weather_update", field.getLastWeatherUpdate());

            JSONObject jsonObjectCurrentWeather = getJsonFromWeather(field.getCurrentWeather());
            jsonObjectField.put("current_weather", jsonObjectCurrentWeather);

            JSONArray jsonArrayExtendedWeather =
                    getJsonArrayFromExtendedWeather(field.getExtendedWeather());
            jsonObjectField.put("extended_weather", jsonArrayExtendedWeather);

            jsonArrayFields.put(jsonObjectField);
        }

        return jsonArrayFields;
    }

    /**
     * Uses the twelve keys that getWeatherFromJson expects, each one required when reading back.
     */
    private JSONObject getJsonFromWeather(Weather weather) throws JSONException {

        JSONObject jsonObjectWeather = new JSONObject();

        jsonObjectWeather.put("temperature", weather.getTemperature());
        jsonObjectWeather.put("min_temperature", weather.getMinTemperature());
        jsonObjectWeather.put("max_temperature", weather.getMaxTemperature());
        jsonObjectWeather.put("workability", weather.getWorkability());
        jsonObjectWeather.put("rainfalls", weather.getRainfalls());
        jsonObjectWeather.put("rainfalls_probability", weather.getRainfallsProbability());
        jsonObjectWeather.put("wind_velocity", weather.getWindVelocity());
        jsonObjectWeather.put("wind_direction_point", weather.getWindDirectionPoint());
        jsonObjectWeather.put("wind_direction_degree", weather.getWindDirectionDegree());
        jsonObjectWeather.put("relative_moisture", weather.getRelativeMoisture());
        jsonObjectWeather.put("brief_description", weather.getBriefDescription());
        jsonObjectWeather.put("icon", weather.getIcon());

        return jsonObjectWeather;
    }

    /**
     * Keeps the day order, so reading back gives the days in the same sequence.
     */
    private JSONArray getJsonArrayFromExtendedWeather(ArrayList<DateWeather>
                                                              extendedWeather) throws JSONException {
        JSONArray jsonArrayExtendedWeather = new JSONArray();

        for (DateWeather dateWeather : extendedWeather) {
            jsonArrayExtendedWeather.put(getJsonFromDateWeather(dateWeather));
        }

        return jsonArrayExtendedWeather;
    }

    /**
     * Null weather entries are skipped, so a stored day can be shorter than the one in memory:
     * [w1, null, w3] is written as two entries and read back as a list of two.
     */
    private JSONObject getJsonFromDateWeather(DateWeather dateWeather) throws JSONException {

        JSONObject jsonObjectDateWeather = new JSONObject();

        JSONArray jsonArrayWeathers = new JSONArray();
        for (Weather weather : dateWeather.getWeathers()) {
            if (weather != null) {
                JSONObject jsonObjectWeather = getJsonFromWeather(weather);
                jsonArrayWeathers.put(jsonObjectWeather);
            }
        }

        jsonObjectDateWeather.put("day", dateWeather.getDay());
        jsonObjectDateWeather.put("date_weathers", jsonArrayWeathers);

        return jsonObjectDateWeather;
    }
}
