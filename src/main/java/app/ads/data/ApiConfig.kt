package app.ads.data

/**
 * API 配置管理
 */
object ApiConfig {
    
    // A run points every base address at the backend stand-in with -Dvpn.backend=127.0.0.1:8443
    val backend: String? get() = System.getProperty("vpn.backend")

    // 基础域名
    val BASE_DOMAIN get() = if (backend != null) "https://$backend" else "https://api.service-host.example"
    
    // 备选域名
    var fallbackDomain = if (backend != null) "https://$backend/ca/g2/" else "https://backup.mirror-host.example/ca/g2/"
    
    var reportHost: String = backend ?: ""

    var proxyIp = ""
    
    // API 路径
    const val PATH_V2_01 = "/v2/01/"
    /**
     * Each path starts with a slash and BASE_DOMAIN has no trailing one. For example, urlV2 is
     * BASE_DOMAIN followed by "/v2/".
     */
    const val PATH_V2_0 = "/v2/0/"
    const val PATH_V2 = "/v2/"
    const val PATH_F_CONFIG = "/api/f/config/lo/"
    
    // 完整 URL
    val urlV2ZeroOne: String
        get() = "$BASE_DOMAIN$PATH_V2_01"
    
    val urlV2Zero: String
        get() = "$BASE_DOMAIN$PATH_V2_0"
    
    val urlV2: String
        get() = "$BASE_DOMAIN$PATH_V2"
    
    val configUrl: String
        get() = "$BASE_DOMAIN$PATH_F_CONFIG"
}
