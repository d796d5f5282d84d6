package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quanevo.cc5.R;

/**
 * Opens the Zoho help portal, where the player registers or logs in.
 */
public class ZohoDeskManager {
    private static final ZohoDeskManager instance = new ZohoDeskManager();

    public static ZohoDeskManager getInstance() {
        return instance;
    }

    public void registerOrLogin(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.zohodesk_url))));
    }
}
