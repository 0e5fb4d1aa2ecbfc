/*
 * Adds a new field on the server in the background and reports the result to a listener on the UI
 * thread. The constructor keeps the user id, the Field and the listener. doInBackground turns them
 * into a JSON body, posts it with the shared server URL, credential and timeouts from
 * WebServicesManager, and returns the parsed reply or null. onPostExecute turns that reply into
 * exactly one listener call: onSuccess when the body's status equals WebServicesManager.OK,
 * otherwise onError with a code. As an AsyncTask, an instance can be executed only once, so each
 * add needs a new one.
 */
package co.zalvevel.agruweather.webservices;

import android.os.AsyncTask;
import android.util.Log;

import co.zalvevel.agruweather.data.AppData;
import co.zalvevel.agruweather.models.Field;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFieldService extends AsyncTask<String, String, JSONObject> {

    private static final String ADD_FIELD_SERVICE_REQUEST = "fields/add";

    private String mUserId;
    private Field mField;
    private AddFieldServiceListener mAddFieldServiceListener;

    /**
     * Both callbacks run on the UI thread from onPostExecute. onError receives either the server's
     * own status value or one of WebServicesManager's CONNECTION_ERROR and INTERNAL_SERVER_ERROR
     * codes.
     */
    public interface AddFieldServiceListener {
        void onSuccess();
        void onError(int errorCode);
    }

    public AddFieldService(String userId, Field field, AddFieldServiceListener addFieldServiceListener) {
        this.mUserId = userId;
        this.mField = field;
        this.mAddFieldServiceListener = addFieldServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            // Set up HTTP post
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL + ADD_FIELD_SERVICE_REQUEST);

            // Set request headers
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);


            // Set the timeout in milliseconds until a connection is established.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServicesManager.connectionTimeout);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, WebServicesManager.socketTimeout);


            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            // Create field object as JSON
            JSONObject jsonObjectRequest = new JSONObject();
            // accumulate acts like put here because each key is added once. Adding the same key
            // twice would turn its value into a JSON array.
            jsonObjectRequest.accumulate("user_id", mUserId);
            jsonObjectRequest.accumulate("name", mField.getName());
            jsonObjectRequest.accumulate("city", mField.getCity());
            jsonObjectRequest.accumulate("state", mField.getState());
            jsonObjectRequest.accumulate("area", mField.getArea());
            jsonObjectRequest.accumulate("latitude", mField.getLatitude());
            jsonObjectRequest.accumulate("longitude", mField.getLongitude());
            jsonObjectRequest.accumulate("source", "mobile");
            jsonObjectRequest.accumulate("app_version", AppData.getInstance().getAppVersion());

            String jsonRequest = jsonObjectRequest.toString();
            // The charset is given explicitly so that non-ASCII text, such as an accented city
            // name, is sent as UTF-8 bytes rather than in the entity's default charset.
            StringEntity postParameters = new StringEntity(jsonRequest, "UTF-8");
            httpPost.setEntity(postParameters);

            // Call the service and wait for response
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // A body that is not a JSON object, such as an HTML error page, throws here and falls
            // into the catch. It is then reported the same way as a missing network.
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

        // null means any step in doInBackground failed, whether the connection, reading the body
        // or parsing it.
        if (jsonObject == null) {
            mAddFieldServiceListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            Log.d("WEBSERVICES", jsonObject.toString());

            try {
                // status comes from the JSON body, not from the HTTP status line. A missing or
                // non-numeric value throws JSONException, which is reported as
                // INTERNAL_SERVER_ERROR.
                int status = jsonObject.getInt("status");

                // If HTTP connection was successful
                if (status == WebServicesManager.OK) {
                    mAddFieldServiceListener.onSuccess();
                }
                else {
                    // If HTTP connection was UNSUCCESSFUL
                    mAddFieldServiceListener.onError(status);
                }
            }
            catch (JSONException e) {
                mAddFieldServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }
}
