package com.quanevo.bfg.placeholder.billing;

import android.content.Intent;

/**
 * A part of the game that follows GameActivity's lifecycle. ActivityObservable hands each call on.
 */
public abstract class ActivityObserver {
    public void onCreate() {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public boolean onBackPressed() { return false; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
