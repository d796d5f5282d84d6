/*
 * Shows download progress as a clipped progress image, a percent label, a status message and
 * rotating tips. View references live in the companion object, so callers can update them without
 * holding the fragment. onViewCreated fills them and onDestroy clears them. Updates go through
 * only while the companion's isVisible flag is true, not the fragment's own visibility.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.graphics.drawable.ClipDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.quanevo.cc5.R
import com.tomer.fadingtextview.FadingTextView

class PlayAssetDeliveryFragment : Fragment(R.layout.play_assets_delivery_fragment) {
    companion object {
        private var messageView: TextView? = null
        private var etPercentView: TextView? = null
        private var fadingTextView: FadingTextView? = null
        private var mImageDrawable: ClipDrawable? = null
        var isVisible: Boolean = false

        fun updatePercent(percent: Int) {
            if (isVisible) {
                mImageDrawable?.run {
                    // ClipDrawable levels run from 0 to 10000, so percent 45 becomes 4500 and
                    // reveals 45% of the image.
                    level = percent * 100
                }
                etPercentView?.run {
                    text = "$percent%"
                }
            }
        }

        fun setMessage(message: String) {
            if (isVisible) {
                messageView?.text = message
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etPercentView = view.findViewById(R.id.etPercent)
        fadingTextView = view.findViewById(R.id.fading_text_view)
        updateTip()
        messageView = view.findViewById(R.id.message)
        val progressBarImage = view.findViewById<ImageView>(R.id.line)
        // The line image must hold a ClipDrawable or none, because any other drawable makes this
        // cast throw.
        mImageDrawable = progressBarImage.drawable as ClipDrawable?
        mImageDrawable?.level = 0
    }

    override fun onDestroy() {
        // After this, the companion update methods find nulls and do nothing.
        etPercentView = null
        messageView = null
        mImageDrawable = null
        fadingTextView = null
        super.onDestroy()
    }

    private fun updateTip() {
        // Tips show in this order: the start tip, then the FREEMIUM array, then the general array.
        val tips = mutableListOf<String>()
        tips.add(resources.getString(R.string.downloading_assets_start_tip))
        tips.addAll(resources.getStringArray(R.array.downloading_assets_tips_FREEMIUM))
        tips.addAll(resources.getStringArray(R.array.downloading_assets_tips))
        fadingTextView?.apply {
            setTexts(tips.toTypedArray())
        }
    }
}
