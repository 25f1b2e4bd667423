package app.ui.base

import app.core.base.BaseActivity2

/**
 * Adds nothing to BaseActivity2 and only gives the type its own name.
 */
class BaseServerActivity : BaseActivity2()
