package app.logdata

/**
 * maxShows and maxClicks default to 10; the adSources list starts empty and is mutable.
 */
class AdSourceGroup(
    var maxShows: Int = 10,
    var maxClicks: Int = 10,
    var adSources: MutableList<RankedItem> = arrayListOf()
)
