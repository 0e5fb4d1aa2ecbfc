/*
 * Loads one user's profile from the server and delivers it to a listener as a User. doInBackground
 * posts the user id as JSON and returns the parsed reply or null. onPostExecute reads the body's
 * status and, when it equals WebServicesManager.OK, builds the User from the nested user object.
 * Every other outcome becomes a single onError call.
 */
package co.zalvevel.agruweather.webservices;

import android.os.AsyncTask;
import android.util.Log;

import co.zalvevel.agruweather.data.AppData;
import co.zalvevel.agruweather.models.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserService extends AsyncTask<String, String, JSONObject> {

    private String mUserId;
    private GetUserServiceListener mGetUserServiceListener;

    private static final String GET_USER_SERVICE_REQUEST = "users/get";

    /**
     * Both callbacks run on the UI thread. onError receives the server's status on a non-OK reply,
     * CONNECTION_ERROR when no reply was parsed, and INTERNAL_SERVER_ERROR when the reply's shape
     * is wrong.
     */
    public interface GetUserServiceListener {
        void onSuccess(User user);
        void onError(int errorCode);
    }

    public GetUserService(String userId, GetUserServiceListener getUserServiceListener) {
        this.mUserId = userId;
        this.mGetUserServiceListener = getUserServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            // Set up HTTP post
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL + GET_USER_SERVICE_REQUEST);

            // Set request headers
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            // The client has no HttpParams, so the library's default timeouts apply rather than
            // WebServicesManager's connectionTimeout and socketTimeout.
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
            // A reply that is not a JSON object throws here, and the listener later receives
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
            mGetUserServiceListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            Log.d("WEBSERVICES", jsonObject.toString());

            try {
                int status = jsonObject.getInt("status");

                // If HTTP connection was successful
                if (status == WebServicesManager.OK) {
                    // A missing user object, or any missing key below it, throws JSONException. A
                    // partially filled User is therefore never passed on.
                    JSONObject jsonObjectUser = jsonObject.getJSONObject("user");
                    // The id comes from the reply, not from mUserId.
                    String id = jsonObjectUser.getString("user_id");
                    String firstName = jsonObjectUser.getString("first_name");
                    String lastName = jsonObjectUser.getString("last_name");
                    String email = jsonObjectUser.getString("email");
                    // getLong needs a numeric phone_number. A value stored with symbols, for
                    // example "+1 555", throws and is reported as INTERNAL_SERVER_ERROR.
                    long phoneNumber = jsonObjectUser.getLong("phone_number");
                    mGetUserServiceListener.onSuccess(new User(id, firstName, lastName, email, phoneNumber));
                }
                else {
                    // If HTTP connection was SUCCESSFUL but the server could not accomplish the action
                    mGetUserServiceListener.onError(status);
                }
            }
            catch (JSONException e) {
                mGetUserServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }
}
