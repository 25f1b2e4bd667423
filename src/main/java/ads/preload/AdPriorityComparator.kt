package ads.preload

import ad.state.AdController
import ad.state.AdController.CoroutineUtils

/**
 * Orders by ascending config rank. Elements that are not AdController throw ClassCastException.
 */
class AdPriorityComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        val a = p0 as AdController
        val b = p1 as AdController
        return CoroutineUtils.compareInts(a.config.rank, b.config.rank)
    }
}
