package app.logdata

/**
 * Each of the six groups gets its own AdSourceGroup with maxShows 10, maxClicks 10 and an empty list.
 */
class PageConfig(
    var maxShows: Int = 10,
    var maxClicks: Int = 10,
    var loadingGroup: AdSourceGroup? = AdSourceGroup(),
    var connectingGroup: AdSourceGroup? = AdSourceGroup(),
    var homeGroup: AdSourceGroup? = AdSourceGroup(),
    var backGroup: AdSourceGroup? = AdSourceGroup(),
    var resultGroup: AdSourceGroup? = AdSourceGroup(),
    var unlockGroup: AdSourceGroup? = AdSourceGroup()
)
