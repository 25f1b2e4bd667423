/*
 * Connection states, where hasResult is true only for Prepared and Error.
 */
package app.state

enum class ConnectState(val hasResult: Boolean = false) {
    Idle,
    Loading,
    Prepared(true),
    SpeedTesting,
    Error(true)
}
