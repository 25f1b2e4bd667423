/*
 * Wraps a no-argument lambda as a function object that runs it when invoked.
 */
package app.loading

class ActionWrapper(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
