/*
 * A shared do-nothing callback: invoking this singleton has no effect.
 */
package app.loading

object EmptyCallback : () -> Unit {
    override fun invoke() {}
}
