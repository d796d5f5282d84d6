package com.quanevo.bfg.placeholder;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * One-line text input for the engine. GameCoreLib posts these tasks to the main thread; the text
 * confirmed with OK goes back as MSG_TEXT_INPUT.
 */
public class InputUtils {
    /**
     * The dialog last shown, kept so HideTextInputTask can close it.
     */
    private static AlertDialog s_Dialog;

    public static class ShowTextInputTask implements Runnable {
        private final String mText;

        public ShowTextInputTask(String text) {
            mText = text;
        }

        @Override
        public void run() {
            final GameActivity activity = GameActivity.getGameActivity();
            final EditText editText = new EditText(activity);
            editText.setSingleLine(true);
            editText.setText(mText);
            editText.setSelection(editText.getText().length());

            s_Dialog = new AlertDialog.Builder(activity)
                    .setView(editText)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            activity.m_GameNativeMsgProcessor.pushMessage(
                                    GameNativeMsgProcessor.MSG_TEXT_INPUT,
                                    editText.getText().toString()))
                    .create();
            // The keyboard opens with the dialog, on the focused edit box.
            s_Dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editText.requestFocus();
            s_Dialog.show();
        }
    }

    public static class HideTextInputTask implements Runnable {
        @Override
        public void run() {
            if (s_Dialog != null) {
                s_Dialog.dismiss();
                s_Dialog = null;
            }
        }
    }
}
