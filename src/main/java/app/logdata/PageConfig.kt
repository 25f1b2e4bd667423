package app.logdata

/**
 * Each of the six groups gets its own AdSourceGroup with weight 10, limit 10 and an empty list.
 */
class PageConfig(
    var pageSize: Int = 10,
    var pageCount: Int = 10,
    var primaryGroup: AdSourceGroup? = AdSourceGroup(),
    var secondaryGroup: AdSourceGroup? = AdSourceGroup(),
    var tertiaryGroup: AdSourceGroup? = AdSourceGroup(),
    var quaternaryGroup: AdSourceGroup? = AdSourceGroup(),
    var quinaryGroup: AdSourceGroup? = AdSourceGroup(),
    var senaryGroup: AdSourceGroup? = AdSourceGroup()
)
