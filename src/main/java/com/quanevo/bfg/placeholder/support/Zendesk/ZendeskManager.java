package com.quanevo.bfg.placeholder.support.Zendesk;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.cc5.R;

/**
 * Holds the help centre address that ZendeskActivity shows.
 */
public class ZendeskManager {
    private static final ZendeskManager instance = new ZendeskManager();

    private String m_HelpCenterUrl;

    public static ZendeskManager getInstance() {
        return instance;
    }

    public void init() {
        m_HelpCenterUrl = App.getApp().getString(R.string.zendesk_url);
    }

    /**
     * Null until init ran.
     */
    public String getHelpCenterUrl() {
        return m_HelpCenterUrl;
    }
}
