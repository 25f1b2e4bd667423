package app.ads.listener

import android.os.Bundle
import android.view.View
import app.analytics.AnalyticsLogger
import com.free.vpn.fast.speed.proxy.ads.ui.HomeAdmobNatAdFragment

class HomeNatAdViewCallback(private val fragment: HomeAdmobNatAdFragment) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // A null view means there is no ad content, so the placeholder is shown instead.
        if (view == null) {
            fragment.showPlaceholder()
        } else {
            // 上报广告包装对象中的统计参数
            val wrapper = fragment.currentAdWrapper
            // The ad's ip and state are reported only when a wrapper exists. The appear event is
            // logged either way.
            if (wrapper != null) {
                AnalyticsLogger.setAdsGetIpAndRefresh(wrapper.adsIp, wrapper.adsState)
            }
            val bundle = Bundle()
            bundle.putString("sour", "home")
            AnalyticsLogger.logGadsAppear2Native(bundle)
            fragment.replaceContent(view)
        }
    }
}
