/*
 * Sends a user's edited profile to the server and reports whether it was accepted. The constructor
 * keeps the User. doInBackground turns its id, names and email, plus a timestamp, into a JSON
 * body, posts it with WebServicesManager's URL, credential and timeouts, and returns the parsed
 * reply or null. onPostExecute turns that reply into one listener call and reports success only
 * when the body's status equals WebServicesManager.OK.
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserService extends AsyncTask<String, String, JSONObject> {

    private User mUser;
    private UpdateUserServiceListener mUpdateUserServiceListener;

    private static final String UPDATE_USER_SERVICE_REQUEST = "users/update";

    /**
     * Both callbacks run on the UI thread. onError gets the server's status value,
     * CONNECTION_ERROR or INTERNAL_SERVER_ERROR.
     */
    public interface UpdateUserServiceListener {
        void onSuccess();
        void onError(int errorCode);
    }

    public UpdateUserService(User user, UpdateUserServiceListener updateUserServiceListener) {
        this.mUser = user;
        this.mUpdateUserServiceListener = updateUserServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            // Set up HTTP post
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL + UPDATE_USER_SERVICE_REQUEST);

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

            // Create user object as JSON
            JSONObject jsonObjectRequest = new JSONObject();
            // The values are read from mUser on the background thread when the task runs, not in
            // the constructor.
            jsonObjectRequest.accumulate("user_id", mUser.getId());
            jsonObjectRequest.accumulate("first_name", mUser.getFirstName());
            jsonObjectRequest.accumulate("last_name", mUser.getLastName());
            jsonObjectRequest.accumulate("email", mUser.getEmail());
            // The device clock in milliseconds since the Unix epoch, taken when the request is
            // built. Whatever the device clock reads is sent as is.
            jsonObjectRequest.accumulate("updated_at", System.currentTimeMillis());
            jsonObjectRequest.accumulate("source", "mobile");
            jsonObjectRequest.accumulate("app_version", AppData.getInstance().getAppVersion());

            String jsonRequest = jsonObjectRequest.toString();
            // Explicit UTF-8 keeps accented names and emails intact on the wire.
            StringEntity postParameters = new StringEntity(jsonRequest, "UTF-8");
            httpPost.setEntity(postParameters);

            // Call the service and wait for response
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // A reply that is not a JSON object throws here and ends in the catch with a null
            // result.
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

        // A null result stands for any failure in doInBackground, so the listener gets
        // CONNECTION_ERROR.
        if (jsonObject == null) {
            mUpdateUserServiceListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            Log.d("WEBSERVICES", jsonObject.toString());

            try {
                // This is the JSON body's status field, not the HTTP response code.
                int status = jsonObject.getInt("status");

                // If HTTP connection was successful
                if (status == WebServicesManager.OK) {
                    mUpdateUserServiceListener.onSuccess();
                }
                else {
                    // If HTTP connection was UNSUCCESSFUL
                    mUpdateUserServiceListener.onError(status);
                }
            }
            catch (JSONException e) {
                // Also reached when status is missing or non-numeric, so a reply such as
                // {"ok":true} is reported as INTERNAL_SERVER_ERROR.
                mUpdateUserServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }
}
