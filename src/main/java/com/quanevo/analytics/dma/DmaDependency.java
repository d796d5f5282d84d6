package com.quanevo.analytics.dma;

import android.content.Context;

/**
 * An SDK that is told the user's consent state under the Digital Markets Act.
 */
public interface DmaDependency {
    void start(Context context, boolean gdprApplies, boolean consentGiven);
}
