/*
 * Holds one named event's parameters in a map and sends them when sendEvent is called. Callers add
 * parameters and set the Firebase-only flag before sending. With the flag clear the event goes
 * through AnalyticsWrapper; with it set it goes only to the Firebase wrapper.
 */
package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;
import android.util.Log;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.FirebaseWrapper;

import java.util.HashMap;

public class SessionEvent {

	protected String m_srEventName;	//	TAG for ANALYTICS events.
	private HashMap<String, Object> m_vEventParams;
	private Activity m_callerActivity;
	private boolean m_bOnlyFB = false;
	
	public SessionEvent(Activity callerActivity, String eventName) {
		m_callerActivity = callerActivity;
		m_srEventName = eventName;	
		m_vEventParams = new HashMap<>();
	}
	
	public void addParam(String parName, Object parValue) {
		// A repeated name replaces the earlier value, because the map keeps one entry per key.
		m_vEventParams.put(parName, parValue);
	}
	
	public void sendEvent() {
		if (m_bOnlyFB) {
			FirebaseWrapper wrapper = AnalyticsWrapper.getFirebaseWrapper();
			// With no Firebase wrapper the event is dropped with a debug log and is not sent
			// through AnalyticsWrapper instead.
			if (wrapper != null) {
				wrapper.sendEvent(m_callerActivity, m_srEventName, m_vEventParams);
			} else {
				Log.d("SessionEvent", "firebaseWrapper NULL");
			}
		} else {
			AnalyticsWrapper.sendEvent(m_callerActivity, m_srEventName, m_vEventParams);
		}
	}
	
	public void setOnlyFB(boolean bOnlyFB) {
		m_bOnlyFB = bOnlyFB;
	}
}
