package app.ads.config

import app.ads.data.AlertInfo

/**
 * Alert-Info-Speicher, hält die Alert-Info-Instanzen
 */
object AlertHolder {
    /**
     * Colo-Alert-Info
     */
    @JvmField
    var coloAlert: AlertInfo? = null

    /**
     * Update-Alert-Info
     */
    @JvmField
    var updateAlert: AlertInfo? = null

    /**
     * Marker, ob Alert bereits angezeigt wurde
     */
    @JvmField
    var alertShown = false
}
