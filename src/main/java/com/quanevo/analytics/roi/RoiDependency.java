package com.quanevo.analytics.roi;

import android.content.Context;

/**
 * A revenue (ROI360) connector that is started and stopped with the app.
 */
public interface RoiDependency {
    void start(Context context, boolean debug);

    void stop();
}
