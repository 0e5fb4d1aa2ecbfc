/*
 * Stand-in for the app's backend server, which can't be had here. It answers the requests that
 * the app's web services make (users/*, fields/*, AgruWeather/weather/get), keeps its state in
 * memory, and computes the weather from a plain model of the place, the date and the period.
 * Every answer is JSON whose "status" carries the result, as the services read it.
 *
 * Run: java backend.BackendServer [port, default 9000] [lowest accepted app version, default 1.1]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {

    private static final int OK = 200;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int EXISTENT_USER = 525;
    private static final int EXISTENT_FIELD = 526;
    private static final int INCORRECT_CREDENTIALS = 535;
    private static final int OUTDATED_VERSION = 600;

    /* Rainfall probabilities from which a period is doubtful and unworkable */
    private static final int CAUTION_PROBABILITY = 20;
    private static final int RAIN_LIKELY_PROBABILITY = 50;

    /* Workability values, as the app reads them */
    private static final String WORKABLE = "workable";
    private static final String CAUTION = "caution";
    private static final String UNWORKABLE = "unworkable";

    private static final String[] WIND_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final HttpServer mServer;
    private final String mLowestAppVersion;
    /* User id to user, and user id to that user's fields by name */
    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, Map<String, JSONObject>> mFields = new HashMap<String, Map<String, JSONObject>>();

    public BackendServer(int port, String lowestAppVersion) throws IOException {
        mLowestAppVersion = lowestAppVersion;
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        String lowestAppVersion = args.length > 1 ? args[1] : "1.1";
        BackendServer server = new BackendServer(port, lowestAppVersion);
        System.out.println("Stand-in backend on port " + server.getPort() + ", accepting app versions from " + lowestAppVersion);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    read(exchange.getRequestBody()));
        } catch (JSONException | RuntimeException e) {
            answer = status(INTERNAL_SERVER_ERROR);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(String path, String query, String body) throws JSONException {
        if (path.endsWith("AgruWeather/weather/get")) {
            return weather(query);
        }
        JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
        if (request.has("app_version") && compareVersions(request.getString("app_version"), mLowestAppVersion) < 0) {
            return status(OUTDATED_VERSION);
        }
        if (path.endsWith("users/register")) {
            return register(request);
        } else if (path.endsWith("users/login")) {
            return login(request);
        } else if (path.endsWith("users/get")) {
            return getUser(request);
        } else if (path.endsWith("users/update")) {
            return updateUser(request);
        } else if (path.endsWith("fields/get")) {
            return getFields(request);
        } else if (path.endsWith("fields/add")) {
            return addField(request);
        } else if (path.endsWith("fields/delete")) {
            return deleteField(request);
        }
        return status(INTERNAL_SERVER_ERROR);
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String email = request.getString("email");
        if (findUser(email, null) != null) {
            return status(EXISTENT_USER);
        }
        String id = UUID.randomUUID().toString();
        JSONObject user = new JSONObject();
        user.put("user_id", id);
        user.put("first_name", "");
        user.put("last_name", "");
        user.put("email", email);
        user.put("phone_number", 0);
        user.put("password", request.getString("password"));
        mUsers.put(id, user);
        mFields.put(id, new LinkedHashMap<String, JSONObject>());
        return status(OK).put("user_id", id);
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject user = findUser(request.getString("email"), request.getString("password"));
        return user == null ? status(INCORRECT_CREDENTIALS) : status(OK).put("user_id", user.getString("user_id"));
    }

    private JSONObject findUser(String email, String password) throws JSONException {
        for (JSONObject user : mUsers.values()) {
            if (user.getString("email").equals(email) && (password == null || user.getString("password").equals(password))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject getUser(JSONObject request) throws JSONException {
        JSONObject user = mUsers.get(request.getString("user_id"));
        if (user == null) {
            return status(INTERNAL_SERVER_ERROR);
        }
        JSONObject answer = new JSONObject(user.toString());
        answer.remove("password");
        return status(OK).put("user", answer);
    }

    private JSONObject updateUser(JSONObject request) throws JSONException {
        JSONObject user = mUsers.get(request.getString("user_id"));
        if (user == null) {
            return status(INTERNAL_SERVER_ERROR);
        }
        user.put("first_name", request.getString("first_name"));
        user.put("last_name", request.getString("last_name"));
        user.put("email", request.getString("email"));
        return status(OK);
    }

    private JSONObject getFields(JSONObject request) throws JSONException {
        Map<String, JSONObject> fields = mFields.get(request.getString("user_id"));
        JSONArray answer = new JSONArray();
        if (fields != null) {
            for (JSONObject field : fields.values()) {
                answer.put(field);
            }
        }
        return status(OK).put("fields", answer);
    }

    private JSONObject addField(JSONObject request) throws JSONException {
        Map<String, JSONObject> fields = mFields.get(request.getString("user_id"));
        String name = request.getString("name");
        if (fields == null) {
            return status(INTERNAL_SERVER_ERROR);
        } else if (fields.containsKey(name)) {
            return status(EXISTENT_FIELD);
        }
        double longitude = request.getDouble("longitude");
        JSONObject field = new JSONObject();
        field.put("name", name);
        field.put("city", request.getString("city"));
        field.put("state", request.getString("state"));
        field.put("area", request.getDouble("area"));
        field.put("latitude", request.getDouble("latitude"));
        field.put("longitude", longitude);
        field.put("gmt_offset", (int) Math.round(longitude / 15));
        fields.put(name, field);
        return status(OK);
    }

    private JSONObject deleteField(JSONObject request) throws JSONException {
        Map<String, JSONObject> fields = mFields.get(request.getString("user_id"));
        // The app sends the name HTML-encoded
        String name = request.getString("field_name").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        if (fields == null || fields.remove(name) == null) {
            return status(INTERNAL_SERVER_ERROR);
        }
        return status(OK);
    }

    private JSONObject weather(String query) throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        double latitude;
        double longitude;
        int gmtOffset;
        try {
            latitude = Double.parseDouble(params.get("lat"));
            longitude = Double.parseDouble(params.get("lon"));
            gmtOffset = params.containsKey("gmtOffset") ? Integer.parseInt(params.get("gmtOffset")) : 0;
        } catch (NumberFormatException | NullPointerException e) {
            return status(INTERNAL_SERVER_ERROR);
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(gmtOffset));
        LocalDate today = now.toLocalDate();
        JSONArray extendedWeather = new JSONArray();
        for (int day = 0; day < 5; day++) {
            LocalDate date = today.plusDays(day);
            JSONArray weathers = new JSONArray();
            for (int period = 0; period < 4; period++) {
                weathers.put(periodWeather(latitude, longitude, date, period));
            }
            extendedWeather.put(new JSONObject().put("day", date.toString()).put("weathers", weathers));
        }
        // Dawn before 6, morning before 12, afternoon before 18, then night
        int currentPeriod = now.getHour() / 6;
        return status(OK).put("current_weather", periodWeather(latitude, longitude, today, currentPeriod))
                .put("extended_weather", extendedWeather);
    }

    /**
     * Period 0 is dawn, 1 morning, 2 afternoon and 3 night. Temperatures are in Celsius, wind in
     * km/h and rainfall in mm.
     */
    static JSONObject periodWeather(double latitude, double longitude, LocalDate date, int period) throws JSONException {
        // Warmest at the equator; the season swings more far from it, in opposite ways on each side
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0) * Math.signum(latitude);
        int[] periodOffsets = {-5, 1, 5, -2};
        int temperature = (int) Math.round(30 - Math.abs(latitude) * 0.5 + season * Math.abs(latitude) * 0.2 + periodOffsets[period]);

        // Rain and wind vary with the place and the date, the same for the same request
        double seed = latitude * 12.9898 + longitude * 78.233 + date.toEpochDay() * 37.719 + period * 4.1;
        int rainfallsProbability = (int) (fraction(seed) * 100);
        double rainfalls = rainfallsProbability >= RAIN_LIKELY_PROBABILITY ? (rainfallsProbability - 40) / 4.0 : 0;
        int windVelocity = 5 + (int) (fraction(seed + 1) * 30);
        int windDirectionDegree = (int) (fraction(seed + 2) * 360);

        String workability = WORKABLE;
        if (rainfallsProbability >= RAIN_LIKELY_PROBABILITY) {
            workability = UNWORKABLE;
        } else if (rainfallsProbability >= CAUTION_PROBABILITY) {
            workability = CAUTION;
        }
        String icon = "ic_weather_sunny";
        String description = "Sunny";
        if (rainfallsProbability >= 80 && temperature >= 20) {
            icon = "ic_weather_electric_storm";
            description = "Electric storm";
        } else if (rainfallsProbability >= RAIN_LIKELY_PROBABILITY) {
            icon = temperature <= 0 ? "ic_weather_snow" : "ic_weather_rain";
            description = temperature <= 0 ? "Snow" : "Rain";
        } else if (rainfallsProbability >= 35) {
            icon = "ic_weather_cloudy";
            description = "Cloudy";
        } else if (rainfallsProbability >= CAUTION_PROBABILITY) {
            icon = "ic_weather_sunny_cloudy";
            description = "Partly cloudy";
        }

        JSONObject weather = new JSONObject();
        weather.put("temperature", temperature);
        weather.put("min_temperature", temperature - 3);
        weather.put("max_temperature", temperature + 3);
        weather.put("workability", workability);
        weather.put("rainfalls", rainfalls);
        weather.put("rainfalls_probability", rainfallsProbability);
        weather.put("wind_velocity", windVelocity);
        weather.put("wind_direction_point", WIND_POINTS[(int) Math.round(windDirectionDegree / 45.0) % 8]);
        weather.put("wind_direction_degree", windDirectionDegree);
        weather.put("relative_moisture", 40 + rainfallsProbability / 2);
        weather.put("brief_description", description);
        weather.put("icon", icon);
        return weather;
    }

    private static double fraction(double seed) {
        double value = Math.sin(seed) * 43758.5453;
        return value - Math.floor(value);
    }

    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return Integer.compare(part, otherPart);
            }
        }
        return 0;
    }

    private static JSONObject status(int status) {
        try {
            return new JSONObject().put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
