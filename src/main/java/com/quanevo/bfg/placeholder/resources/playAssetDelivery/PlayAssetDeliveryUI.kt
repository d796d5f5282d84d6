/*
 * Declares an AppCompatActivity subclass that adds no members of its own.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import androidx.appcompat.app.AppCompatActivity

class PlayAssetDeliveryUI : AppCompatActivity()
{
}
