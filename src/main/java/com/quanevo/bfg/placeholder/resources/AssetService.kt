/*
 * Declares the start, resume and stop callbacks that an asset service subclass must implement.
 */
package com.quanevo.bfg.placeholder.resources

abstract class AssetService {
    abstract fun onStart()
    abstract fun onResume()
    abstract fun onStop()
}
