package app.ui.base

import ad.callback.AdCallbackAdapter

/**
 * Adds nothing to AdCallbackAdapter and only gives the type its own name.
 */
class NoOpAdCallback : AdCallbackAdapter()
