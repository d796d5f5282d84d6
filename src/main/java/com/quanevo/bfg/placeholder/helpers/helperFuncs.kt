package com.quanevo.bfg.placeholder.helpers

import android.widget.Toast
import com.quanevo.bfg.placeholder.GameActivity

/**
 * Toast shortcuts. GameActivity.ShowToast hops to the UI thread, so any thread may call these.
 */
class helperFuncs {
    companion object staticFields {
        fun showQuickToast(text: String) {
            GameActivity.getGameActivity().ShowToast(text, Toast.LENGTH_SHORT)
        }

        fun showLongToast(text: String) {
            GameActivity.getGameActivity().ShowToast(text, Toast.LENGTH_LONG)
        }
    }
}
