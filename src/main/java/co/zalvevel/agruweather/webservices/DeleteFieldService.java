/*
 * Asks the server to delete one of a user's fields, identified by its name, and reports the result
 * to a listener. The constructor HTML-escapes the name once. doInBackground posts it with the user
 * id as JSON, using WebServicesManager's URL, credential and timeouts, and returns the parsed
 * reply or null. onPostExecute maps that reply onto a single listener call, and reports success
 * only when the body's status equals WebServicesManager.OK.
 */
package co.zalvevel.agruweather.webservices;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import co.zalvevel.agruweather.data.AppData;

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

public class DeleteFieldService extends AsyncTask<String, String, JSONObject> {

    private static final String DELETE_FIELD_SERVICE_REQUEST = "fields/delete";

    private String mUserId;
    private String mFieldName;
    private DeleteFieldServiceListener mDeleteFieldServiceListener;

    /**
     * Both callbacks run on the UI thread. onError gets the server's status value,
     * CONNECTION_ERROR or INTERNAL_SERVER_ERROR.
     */
    public interface DeleteFieldServiceListener {
        void onSuccess();
        void onError(int errorCode);
    }

    public DeleteFieldService(String userId, String fieldName,
                              DeleteFieldServiceListener deleteFieldServiceListener) {
        this.mUserId = userId;
        // htmlEncode escapes characters such as & and <, so a field named "Lot A&B" is stored and
        // sent as "Lot A&amp;B". The server receives the escaped form, never the raw name.
        this.mFieldName = TextUtils.htmlEncode(fieldName);
        this.mDeleteFieldServiceListener = deleteFieldServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            // Set up HTTP post
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL + DELETE_FIELD_SERVICE_REQUEST);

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

            // Create request object as JSON
            JSONObject jsonObjectRequest = new JSONObject();
            // Each key is added once, so accumulate behaves like put. A repeated key would become
            // a JSON array.
            jsonObjectRequest.accumulate("user_id", mUserId);
            jsonObjectRequest.accumulate("field_name", mFieldName);
            jsonObjectRequest.accumulate("source", "mobile");
            jsonObjectRequest.accumulate("app_version", AppData.getInstance().getAppVersion());

            String jsonRequest = jsonObjectRequest.toString();
            // UTF-8 keeps non-ASCII letters in the escaped name intact on the wire.
            StringEntity postParameters = new StringEntity(jsonRequest, "UTF-8");
            httpPost.setEntity(postParameters);

            // Call the service and wait for response
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // Replies that are not a JSON object throw here and end in the catch, which leaves the
            // result null.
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

        // A null result covers every failure in doInBackground, from no connection to an
        // unparsable body.
        if (jsonObject == null) {
            mDeleteFieldServiceListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            Log.d("WEBSERVICES", jsonObject.toString());

            try {
                // This is the status field of the JSON body, not the HTTP response code.
                int status = jsonObject.getInt("status");

                // If HTTP connection was successful
                if (status == WebServicesManager.OK) {
                    mDeleteFieldServiceListener.onSuccess();
                }
                else {
                    // If HTTP connection was UNSUCCESSFUL
                    mDeleteFieldServiceListener.onError(status);
                }
            }
            catch (JSONException e) {
                // Also reached when status is absent or not numeric. A reply such as {"ok":true}
                // is therefore reported as INTERNAL_SERVER_ERROR.
                mDeleteFieldServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }
}
