package unnamed

/**
 * One shared session for the reports; LogReporter creates it on first use.
 */
class SessionHolder {
    companion object {
        var instance: SessionHolder? = null
    }
}
