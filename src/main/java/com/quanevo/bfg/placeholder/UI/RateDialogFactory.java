package com.quanevo.bfg.placeholder.UI;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

/**
 * Asks the player to rate the game. Rate opens the store page, and both Rate and Never stop the
 * dialog from coming back (never_rate_dialog = 1); Later only closes it.
 */
public class RateDialogFactory {

    /**
     * May be called from any thread; the dialog is built and shown on the UI thread.
     */
    public void StartRateDialogActivity() {
        final GameActivity activity = GameActivity.getGameActivity();
        activity.runOnUiThread(() -> {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_dialog_title)
                    .setMessage(R.string.rate_dialog_message)
                    .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) -> {
                        setNeverRate();
                        activity.rateApp();
                    })
                    .setNegativeButton(R.string.rate_dialog_never, (dialog, which) -> setNeverRate())
                    .setNeutralButton(R.string.rate_dialog_later, null)
                    .show();
        });
    }

    private void setNeverRate() {
        SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
        editor.putInt("never_rate_dialog", 1);
        editor.apply();
    }
}
