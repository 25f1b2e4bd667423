/*
 * A singleton no-argument function whose invoke does nothing, for use where a callback is
 * required.
 */
package app.loading

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
