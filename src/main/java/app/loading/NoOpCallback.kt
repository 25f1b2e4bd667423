/*
 * A singleton callback with an empty invoke, for callers that must pass a function.
 */
package app.loading

object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
