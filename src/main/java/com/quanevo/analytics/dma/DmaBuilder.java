package com.quanevo.analytics.dma;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts each DMA dependency, in the order they were added. gdprApplies says whether the user is
 * under the GDPR (consent was asked for), consentGiven whether they agreed.
 */
public class DmaBuilder {

    private final List<DmaDependency> m_Dependencies;

    private DmaBuilder(List<DmaDependency> dependencies) {
        m_Dependencies = dependencies;
    }

    public void start(Context context, boolean gdprApplies, boolean consentGiven) {
        for (DmaDependency dependency : m_Dependencies) {
            dependency.start(context, gdprApplies, consentGiven);
        }
    }

    public static class Builder {
        private final List<DmaDependency> m_Dependencies = new ArrayList<>();

        public Builder addDependency(DmaDependency dependency) {
            m_Dependencies.add(dependency);
            return this;
        }

        public DmaBuilder build() {
            return new DmaBuilder(m_Dependencies);
        }
    }
}
