/*
 * Fetches the list of fields stored for a user and hands them to a listener as Field objects.
 * doInBackground posts the user id as JSON to the server and returns the parsed reply or null.
 * onPostExecute checks the body's status. When it equals WebServicesManager.OK, it builds one
 * Field per element of the fields array. Each execution ends in exactly one listener call, and a
 * list is delivered only when every element parsed.
 */
package co.zalvevel.agruweather.webservices;

import android.os.AsyncTask;
import android.util.Log;

import co.zalvevel.agruweather.data.AppData;
import co.zalvevel.agruweather.models.Field;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFieldsService extends AsyncTask<String, String, JSONObject> {

    private String mUserId;
    private GetFieldsServiceListener mGetFieldsServiceListener;

    private static final String GET_FIELDS_SERVICE_REQUEST = "fields/get";

    /**
     * Both callbacks run on the UI thread. In this class onError receives only CONNECTION_ERROR or
     * INTERNAL_SERVER_ERROR, never the server's own status value.
     */
    public interface GetFieldsServiceListener {
        void onSuccess(ArrayList<Field> fields);
        void onError(int errorCode);
    }

    public GetFieldsService(String userId, GetFieldsServiceListener getFieldsServiceListener) {
        this.mUserId = userId;
        this.mGetFieldsServiceListener = getFieldsServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            // Set up HTTP post
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL + GET_FIELDS_SERVICE_REQUEST);

            // Set request headers
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            // The client is built without HttpParams, so it keeps the library's default timeouts
            // instead of WebServicesManager's connectionTimeout and socketTimeout.
            HttpClient httpClient = new DefaultHttpClient();

            // Create request object as JSON
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.accumulate("user_id", mUserId);
            jsonObjectRequest.accumulate("source", "mobile");
            jsonObjectRequest.accumulate("app_version", AppData.getInstance().getAppVersion());

            String jsonRequest = jsonObjectRequest.toString();
            StringEntity postParameters = new StringEntity(jsonRequest, "UTF-8");
            httpPost.setEntity(postParameters);

            // Call the service and wait for response
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // A non-JSON body throws here, the result stays null, and the listener later gets
            // CONNECTION_ERROR.
            jsonObjectResponse = new JSONObject(jsonResponse);
        }
        catch (Exception e) {
            // Server is unavailable or no internet connection
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        return jsonObjectResponse;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // After progress on background
        super.onPostExecute(jsonObject);

        if (jsonObject == null) {
            mGetFieldsServiceListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            Log.d("WEBSERVICES", jsonObject.toString());
            // The list is filled only on the OK path. An empty fields array still yields onSuccess
            // with an empty list.
            ArrayList<Field> fields = new ArrayList<Field>();

            try {
                int status = jsonObject.getInt("status");

                // If HTTP connection was successful
                if (status == WebServicesManager.OK) {
                    JSONArray jsonArrayFields = jsonObject.getJSONArray("fields");

                    // One bad element, for example a missing gmt_offset or a non-numeric area,
                    // throws and discards every field parsed so far. The listener then sees
                    // onError rather than a partial list.
                    for (int i = 0; i < jsonArrayFields.length(); i++) {
                        JSONObject jsonObjectField = jsonArrayFields.getJSONObject(i);
                        String name = jsonObjectField.getString("name");
                        String city = jsonObjectField.getString("city");
                        String state = jsonObjectField.getString("state");
                        double area = jsonObjectField.getDouble("area");
                        double latitude = jsonObjectField.getDouble("latitude");
                        double longitude = jsonObjectField.getDouble("longitude");
                        int gmtOffset = jsonObjectField.getInt("gmt_offset");
                        // Arguments follow Field's constructor order: name, city, state, area,
                        // latitude, longitude, gmt offset. Latitude and longitude are both double,
                        // so swapping them would still compile.
                        fields.add(new Field(name, city, state, area, latitude, longitude, gmtOffset));
                    }

                    mGetFieldsServiceListener.onSuccess(fields);
                }
                else {
                    // If HTTP connection was SUCCESSFUL but the server could not accomplish the action
                    mGetFieldsServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            }
            catch (JSONException e) {
                mGetFieldsServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }
}
