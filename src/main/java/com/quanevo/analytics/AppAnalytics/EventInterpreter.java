/*
 * Turns a JSON object string into one analytics event and sends it. Each method builds a
 * SessionEvent, copies every top-level key and value of the JSON into it as a parameter, and sends
 * it; the second method also sets the Firebase-only flag first. Any exception, such as malformed
 * JSON, is printed and swallowed, so nothing is sent.
 */
package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventInterpreter {

	public static void sendAnalyticsJson(Activity callerActivity, String eventName, String eventParamsJSON) {
		try {
			SessionEvent event = new SessionEvent(callerActivity, eventName);
			
			JSONObject jsonParams = new JSONObject(eventParamsJSON);
			// names() returns null for an empty object, so "{}" still sends the event, just with
			// no parameters.
			JSONArray tags = jsonParams.names();
			if (tags != null) {
				for (int i=0;i<tags.length();i++) {
					event.addParam(tags.getString(i), jsonParams.get(tags.getString(i)));
				}
			}
			event.sendEvent();
		} catch (Exception e) {e.printStackTrace();}	
	}

	public static void sendAnalyticsJsonOnlyFB(Activity callerActivity, String eventName, String eventParamsJSON, boolean bOnlyFB) {
		try {
			SessionEvent event = new SessionEvent(callerActivity, eventName);
			event.setOnlyFB(bOnlyFB);
			
			JSONObject jsonParams = new JSONObject(eventParamsJSON);
			JSONArray tags = jsonParams.names();
			if (tags != null) {
				for (int i=0;i<tags.length();i++) {
					event.addParam(tags.getString(i), jsonParams.get(tags.getString(i)));
				}
			}
			event.sendEvent();
		} catch (Exception e) {e.printStackTrace();}	
	}
}
