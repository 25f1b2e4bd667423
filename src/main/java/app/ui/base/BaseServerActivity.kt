package app.ui.base

import ad.callback.BaseActivity2

/**
 * Adds nothing to BaseActivity2 and only gives the type its own name.
 */
class BaseServerActivity : BaseActivity2()
