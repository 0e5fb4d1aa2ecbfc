/*
 * Posts one JSON request with the e-mail, the password, the source and the app version to the
 * server path that the subclass gives. It reads the reply as JSON, and then passes either the user
 * id or an error code to the listener. The network work runs in doInBackground on a worker thread,
 * and onPostExecute turns the result into one listener call on the UI thread. A null result stands
 * for any failure to reach or parse the server.
 */
package co.zalvevel.agruweather.webservices;

import android.os.AsyncTask;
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

/**
 * Sends an e-mail and a password to one of the users services, which answers with the user's id.
 * RegisterUserService and LoginUserService differ only in the request.
 */
public abstract class CredentialsService extends AsyncTask<String, String, JSONObject> {

    /**
     * This path is appended to WebServicesManager.SERVER_URL, so SERVER_URL must end with a slash.
     */
    private String mRequest;
    private String mEmail;
    private String mPassword;
    private CredentialsServiceListener mCredentialsServiceListener;

    public interface CredentialsServiceListener {
        void onSuccess(String userId);
        void onError(int errorCode);
    }

    /**
     * Protected, so only the subclasses with a fixed request path create these tasks.
     */
    protected CredentialsService(String request, String email, String password,
                                 CredentialsServiceListener credentialsServiceListener) {
        this.mRequest = request;
        this.mEmail = email;
        this.mPassword = password;
        this.mCredentialsServiceListener = credentialsServiceListener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObjectResponse = null;

        try {
            // Set up HTTP post
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL + mRequest);

            // Set request headers
            httpPost.addHeader(WebServicesManager.CONTENT_TYPE, WebServicesManager.APPLICATION_JSON);
            // Every request carries the same Basic authorization value taken from
            // WebServicesManager.
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParameters = new BasicHttpParams();
            // The connection timeout bounds the connect step, and the socket timeout bounds each
            // wait for data; either one firing throws into the catch below.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, WebServicesManager.socketTimeout);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            // Create request object as JSON
            JSONObject jsonObjectRequest = new JSONObject();
            // On a new JSONObject, accumulate sets each key to the single value given, as put
            // would.
            jsonObjectRequest.accumulate("email", mEmail);
            jsonObjectRequest.accumulate("password", mPassword);
            jsonObjectRequest.accumulate(WebServicesManager.SOURCE, AppData.MOBILE);
            jsonObjectRequest.accumulate("app_version", AppData.getInstance().getAppVersion());

            StringEntity postParameters = new StringEntity(jsonObjectRequest.toString(), "UTF-8");
            httpPost.setEntity(postParameters);

            // Call the service and wait for response
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body is parsed whatever the HTTP status code is; success or failure is read from
            // the JSON status field instead.
            String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
            // A body that is not JSON, such as an HTML error page, throws JSONException here,
            // leaves the result null, and so reaches the listener as CONNECTION_ERROR.
            jsonObjectResponse = new JSONObject(jsonResponse);
        }
        catch (Exception e) {
            // Server is unavailable or no internet connection
            Log.e("Error", String.valueOf(e.getMessage()));
        }

        return jsonObjectResponse;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // This runs on the UI thread, so listeners may update views directly.
        super.onPostExecute(jsonObject);

        if (jsonObject == null) {
            mCredentialsServiceListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            Log.d("WEBSERVICES", jsonObject.toString());

            try {
                // A reply with no integer status throws JSONException, which is reported as
                // INTERNAL_SERVER_ERROR.
                int status = jsonObject.getInt(WebServicesManager.STATUS);

                if (status == WebServicesManager.OK) {
                    // An OK status with no user_id also throws JSONException and ends in
                    // INTERNAL_SERVER_ERROR rather than onSuccess.
                    mCredentialsServiceListener.onSuccess(jsonObject.getString("user_id"));
                }
                else {
                    // Any status other than OK is passed on unchanged as the error code.
                    mCredentialsServiceListener.onError(status);
                }
            }
            catch (JSONException e) {
                mCredentialsServiceListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        }
    }
}
