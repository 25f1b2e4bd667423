/*
 * Opens the alert's url through a browser chooser, or shows a toast when no installed app can view
 * it.
 */
package app.ads.config

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.ads.data.AlertInfo

class OpenBrowserAction(private val alert: AlertInfo, private val context: Context) : () -> Unit {
    override fun invoke() {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(alert.url)
        }
        // Checking resolveActivity first keeps startActivity from throwing
        // ActivityNotFoundException when nothing handles the url.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(intent, "Select the browser"))
        } else {
            Toast.makeText(context, "Browser connection failed", Toast.LENGTH_LONG).show()
        }
    }
}
