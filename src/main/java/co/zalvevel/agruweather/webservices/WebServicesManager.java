/*
 * Central entry point for calls to the backend service. It holds the shared connection settings:
 * Basic-auth credentials, the base URL, timeouts, a header name and value, and status codes. It
 * offers one method per remote operation, and each builds a service object from its arguments and
 * listener, then starts it. It also turns an error code into a localized title and message for
 * display. getInstance lazily creates and reuses one shared object.
 */
package co.zalvevel.agruweather.webservices;

import android.content.Context;
import android.util.Base64;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.User;

public class WebServicesManager {

    public static final String USERNAME = "YOUR_API_USERNAME";
    public static final String PASSWORD = "YOUR_API_PASSWORD";
    /**
     * Joins username and password with a colon and Base64-encodes the result, the credential form
     * HTTP Basic authentication expects; for example "a:b" becomes "YTpi". NO_WRAP keeps the
     * output on one line, because a line break inside a header value would corrupt the header.
     */
    public static final String AUTH = new String(Base64.encode((USERNAME + ":" + PASSWORD).getBytes(), Base64.NO_WRAP));

    /**
     * A value set for the agruweather.server_url system property replaces the built-in base URL;
     * without it the default is used.
     */
    public static final String SERVER_URL = System.getProperty("agruweather.server_url", "http://api.agroweather.example:9000/");

    //Timeouts
    public static final int connectionTimeout = 20000;
    public static final int socketTimeout = 25000;

    //Headers
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";

    //Status codes
    public static final int OK = 200;
    /**
     * The value 1 lies below the HTTP status range, so it cannot collide with a code the server
     * sends back.
     */
    public static final int CONNECTION_ERROR = 1;
    public static final int INCORRECT_CREDENTIALS = 535;
    public static final int EXISTENT_USER = 525;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int INACTIVE_USER = 540;
    public static final int OUTDATED_VERSION = 600;
    public static final int EXISTENT_FIELD = 526;

    public static final String SOURCE = "source";
    public static final String STATUS = "status";

    private static WebServicesManager instance;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static WebServicesManager getInstance() {
        if (instance == null)
            instance = new WebServicesManager();
        return instance;
    }

    /**
     * Only codes 1, 526 and 600 get a dedicated title. Every other code, including 535, 525, 540
     * and 500, falls to the technical-problems title.
     */
    public String getTitle(Context context, int errorCode) {
        String title;
        switch (errorCode) {
            case CONNECTION_ERROR:
                title = context.getString(R.string.connection_error_title);
                break;
            case EXISTENT_FIELD:
                title = context.getString(R.string.existing_field_title);
                break;
            case OUTDATED_VERSION:
                title = context.getString(R.string.outdated_version_title);
                break;
            default:
                title = context.getString(R.string.technical_problems_title);
                break;
        }
        return title;
    }

    /**
     * Switches on the same three codes as getTitle, so a title and message fetched for one code
     * always describe the same problem.
     */
    public String getMessage(Context context, int errorCode) {
        String message;
        switch (errorCode) {
            case CONNECTION_ERROR:
                message = context.getString(R.string.connection_error_message);
                break;
            case EXISTENT_FIELD:
                message = context.getString(R.string.existing_field_message);
                break;
            case OUTDATED_VERSION:
                message = context.getString(R.string.outdated_version_message);
                break;
            default:
                message = context.getString(R.string.technical_problems_message);
                break;
        }
        return message;
    }

    /**
     * Builds a fresh service object holding the arguments and listener, then starts it with
     * execute. Nothing is returned, so the caller learns the outcome only through the listener.
     * Every operation method below follows this same pattern.
     */
    public void getUser(String userId, GetUserService.GetUserServiceListener listener) {
        GetUserService getUserService = new GetUserService(userId, listener);
        getUserService.execute();
    }

    public void registerUser(String email, String password, RegisterUserService.RegisterUserServiceListener listener) {
        RegisterUserService registerUserService = new RegisterUserService(email, password, listener);
        registerUserService.execute();
    }

    public void loginUser(String email, String password, LoginUserService.LoginUserServiceListener listener) {
        LoginUserService loginUserService = new LoginUserService(email, password, listener);
        loginUserService.execute();
    }

    public void updateUser(User user, UpdateUserService.UpdateUserServiceListener listener) {
        UpdateUserService updateUserService = new UpdateUserService(user, listener);
        updateUserService.execute();
    }

    public void getFields(String userId, GetFieldsService.GetFieldsServiceListener listener) {
        GetFieldsService getFieldsService = new GetFieldsService(userId, listener);
        getFieldsService.execute();
    }

    public void addField(String userId, Field field, AddFieldService.AddFieldServiceListener listener) {
        AddFieldService addFieldService = new AddFieldService(userId, field, listener);
        addFieldService.execute();
    }

    public void deleteField(String userId, String fieldName, DeleteFieldService.DeleteFieldServiceListener listener) {
        DeleteFieldService deleteFieldService = new DeleteFieldService(userId, fieldName, listener);
        deleteFieldService.execute();
    }

    /**
     * The coordinates and offset go to the service exactly as given; no range check or conversion
     * happens at this level.
     */
    public void getWeather(double lat, double lng, int gmtOffset, GetWeatherService.GetWeatherServiceListener listener) {
        GetWeatherService getWeatherService = new GetWeatherService(lat, lng, gmtOffset, listener);
        getWeatherService.execute();
    }

}
