package com.quanevo.bfg.placeholder

/**
 * The store this build is made for. Fixed at build time: this build is for Google Play.
 */
object StorePlatform {
    val googlePlay = true
}
