/*
 * Action whose invoke does nothing, usable wherever a () -> Unit is expected.
 */
package app.ads.config

/**
 * 无操作动作实现，用于不需要执行任何操作的场景
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
        // 无操作
    }
}
