/*
 * Gives native-ad fragments a releaseAd hook that runs after their view is destroyed.
 */
package com.free.vpn.fast.speed.proxy.ads.ui

import androidx.fragment.app.Fragment

abstract class BaseNativeAdFragment : Fragment(){
    open fun releaseAd(){}
    override fun onDestroyView() {
        super.onDestroyView()
        releaseAd()
    }
}
