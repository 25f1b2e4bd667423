package app.logdata

/**
 * Weight and limit default to 10; the adSources list starts empty and is mutable.
 */
class AdSourceGroup(
    var weight: Int = 10,
    var limit: Int = 10,
    var adSources: MutableList<RankedItem> = arrayListOf()
)
