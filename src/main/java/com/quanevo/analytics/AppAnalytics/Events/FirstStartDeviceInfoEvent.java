package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;
import android.os.Build;

import com.quanevo.analytics.AppAnalytics.SessionEvent;
import com.quanevo.bfg.placeholder.GameActivity;

/**
 * "first_start_device_info": the OS version, home launcher, manufacturer and model, sent on the
 * first launch. The activity must be the GameActivity.
 */
public class FirstStartDeviceInfoEvent extends SessionEvent {

    public FirstStartDeviceInfoEvent(Activity activity) {
        super(activity, "first_start_device_info");
        GameActivity gameActivity = (GameActivity) activity;
        addParam("os_version", gameActivity.getVersionOS());
        addParam("launcher", gameActivity.getLauncherName());
        addParam("manufacturer", Build.MANUFACTURER);
        addParam("model", Build.MODEL);
    }
}
