/*
 * Wraps one MixpanelAPI client behind a lazily created shared instance, so callers can send
 * analytics events, time events, flush queued data and set the user id. getInstance must be called
 * with a Context before any other method, because the constructor builds the client from that
 * Context and the project token. Event properties are packed into a JSONObject, one key per
 * parameter.
 */
package co.zalvevel.agruweather.data;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager extends Application {
	
	private static MixpanelManager instance;
	
	//**************Mixpanel project token**************************************//
	public static final String MIXPANEL_PROJECT_TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";
	//**************************************************************************//
	
	private MixpanelAPI mMixpanelAPI = null;
	
	public MixpanelManager(Context context) {
		mMixpanelAPI = MixpanelAPI.getInstance(context, MIXPANEL_PROJECT_TOKEN);
	}
	
	/**
	 * Builds the instance on the first call only; later calls ignore their context argument and
	 * return the same object.
	 */
	public static MixpanelManager getInstance(Context context) {
		if(instance == null) {
			instance = new MixpanelManager(context);
		}
		return instance;
	}
	
	public void flushMixPanel() {
		mMixpanelAPI.flush();
	}
	
	/**
	 * A JSONException from put skips the track call, so the event is not sent and is only logged.
	 */
	public void trackEvent(String event, String param, String value) {
		try {
            JSONObject props = new JSONObject();
            props.put(param, value);
            mMixpanelAPI.track(event, props);
        } catch (JSONException e) {
            Log.e("JSONException", "Unable to add properties to JSONObject", e);
        }
	}
	
	/**
	 * A repeated key overwrites its earlier value, because JSONObject.put replaces existing keys;
	 * an empty list sends the event with no properties.
	 */
	public void trackEvents(String event, ArrayList<Pair<String, String>> values) {
		try {
            JSONObject props = new JSONObject();
            for(int i = 0; i < values.size(); i++) {
            	props.put(values.get(i).first, values.get(i).second);
            }
            mMixpanelAPI.track(event, props);
        } catch (JSONException e) {
            Log.e("JSONException", "Unable to add properties to JSONObject", e);
        }
	}

	public void trackTimeEvent(String event) {
		mMixpanelAPI.timeEvent(event);
	}
	
	/**
	 * Tracking the same name after trackTimeEvent lets Mixpanel attach the elapsed time to this
	 * event.
	 */
	public void stopTrackTimeEvent(String event) {
		mMixpanelAPI.track(event);
	}
	
	public void identify(String id) {
		mMixpanelAPI.identify(id);
	}
}
