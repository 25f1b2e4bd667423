package ad.state

import ad.callback.AdCallback
import android.content.Context
import app.logdata.RankedItem

/**
 * One loaded or loading ad of a source. A loaded ad is valid for one hour, the lifetime the ad
 * SDK gives a loaded ad.
 */
interface AdController {
    val config: RankedItem
    var source: String

    fun isReady(): Boolean

    fun isValid(): Boolean = System.currentTimeMillis() - getLoadTimeValue() < 3600 * 1000L

    fun setListener(listener: AdCallback?)

    fun show(listener: AdCallback?, context: Context, whichSsp: Int)

    fun getLoadTimeValue(): Long

    fun load(listener: AdCallback?)

    object ControllerUtils {
        // Loaded (loadTime is stamped on load only) and not yet expired.
        fun checkReady(controller: AdController): Boolean =
            controller.getLoadTimeValue() > 0 && controller.isValid()

        fun <T> sortList(list: MutableList<T>, comparator: Comparator<in T>) {
            list.sortWith(comparator)
        }

        fun compareInts(a: Int, b: Int): Int = a.compareTo(b)
    }
}
