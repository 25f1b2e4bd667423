package ad.state

/**
 * 描述：广告整体初始化状态
 */
enum class AdState(var canNext: Boolean = false) {
    // 广告已展示
    AdIsShow,

    // 广告已关闭
    AdIsClosed(true),

    // 广告失败
    AdIsFailed(true),

    // 达到广告上限
    AdIsLimited(true),

    // 广告展示失败
    AdIsFailToShow(true),

    // 准备加载广告
    AdIsPrepare,

    // 广告加载中
    AdIsLoading,

    // 广告没有初始化
    AdIsInit
}
