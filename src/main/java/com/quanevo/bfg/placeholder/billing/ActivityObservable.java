/*
 * Keeps observers in a list and forwards each lifecycle call to them, with its arguments
 * unchanged. An observer added between calls gets only the later calls.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each lifecycle call of its activity to every observer, in the order they were added.
 */
public class ActivityObservable {
    private final Activity m_Activity;
    private final List<ActivityObserver> m_Observers = new ArrayList<>();

    public ActivityObservable(Activity activity) {
        m_Activity = activity;
    }

    public void addObserver(ActivityObserver observer) {
        m_Observers.add(observer);
    }

    /**
     * Adding an observer from inside one of these loops changes the list while it is being
     * iterated, and the ArrayList iterator then throws ConcurrentModificationException.
     */
    public void onCreate() { for (ActivityObserver o : m_Observers) o.onCreate(); }
    public void onStart() { for (ActivityObserver o : m_Observers) o.onStart(); }
    public void onResume() { for (ActivityObserver o : m_Observers) o.onResume(); }
    public void onPause() { for (ActivityObserver o : m_Observers) o.onPause(); }
    public void onStop() { for (ActivityObserver o : m_Observers) o.onStop(); }
    public void onDestroy() { for (ActivityObserver o : m_Observers) o.onDestroy(); }
    public void onNewIntent(Intent intent) { for (ActivityObserver o : m_Observers) o.onNewIntent(intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityObserver o : m_Observers) o.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every observer is told; the result says whether any of them handled it.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        // The |= operator evaluates both sides, so every observer still gets onBackPressed after
        // one returns true. The || operator would skip the rest.
        for (ActivityObserver o : m_Observers) handled |= o.onBackPressed();
        return handled;
    }
}
