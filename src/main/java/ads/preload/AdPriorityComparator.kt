/*
 * Orders AdController elements by their config rank through ControllerUtils.compareInts. Any other
 * element type throws ClassCastException.
 */
package ads.preload

import ad.state.AdController
import ad.state.AdController.ControllerUtils

class AdPriorityComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val a = first as AdController
        val b = second as AdController
        return ControllerUtils.compareInts(a.config.rank, b.config.rank)
    }
}
