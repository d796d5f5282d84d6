/*
 * The Builder collects RoiDependency objects and build wraps them. start passes the context and
 * debug flag to each one, and stop calls each one's stop.
 */
package com.quanevo.analytics.roi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops each ROI dependency, in the order they were added.
 */
public class RoiBuilder {

    private final List<RoiDependency> m_Dependencies;

    private RoiBuilder(List<RoiDependency> dependencies) {
        m_Dependencies = dependencies;
    }

    public void start(Context context, boolean debug) {
        for (RoiDependency dependency : m_Dependencies) {
            dependency.start(context, debug);
        }
    }

    public void stop() {
        for (RoiDependency dependency : m_Dependencies) {
            dependency.stop();
        }
    }

    public static class Builder {
        private final List<RoiDependency> m_Dependencies = new ArrayList<>();

        public Builder addDependency(RoiDependency dependency) {
            m_Dependencies.add(dependency);
            return this;
        }

        /**
         * The built RoiBuilder keeps this same list, not a copy, so a dependency added to the
         * Builder afterwards is started and stopped too.
         */
        public RoiBuilder build() {
            return new RoiBuilder(m_Dependencies);
        }
    }
}
