/*
 * Opens this app's store page through the market scheme, and falls back to the web page when no
 * app handles that scheme.
 */
package app.ads.config

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class RateAppAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags open the store in a separate task and keep it out of the history.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // This fallback is not wrapped, so a second ActivityNotFoundException reaches the
            // caller.
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
        }
    }
}
