/*
 * Wraps a no-argument lambda in a function object, and invoking it runs that lambda.
 */
package app.loading

class CallbackWrapper(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
