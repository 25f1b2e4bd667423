/*
 * Reads the bundled asset adConfig.json as Base64 text, decodes it and passes the result to
 * AdManager.parseConfig as the default config. A missing asset or bad Base64 throws out of run.
 */
package ads.preload

import android.util.Base64
import com.free.vpn.fast.speed.proxy.FreeApp
import java.io.BufferedInputStream

object DefaultConfigLoader : Runnable {

    override fun run() {
        val stream = FreeApp.context.assets.open("adConfig.json")
        val bis = BufferedInputStream(stream)
        val chunk = ByteArray(1024)
        val builder = StringBuffer()
        // Closing the buffered wrapper closes the asset stream too.
        bis.use {
            var bytesRead = bis.read(chunk)
            while (bytesRead != -1) {
                // Decoding each chunk on its own is safe because Base64 text is ASCII, so no
                // character is split across two chunks.
                builder.append(String(chunk, 0, bytesRead, Charsets.UTF_8))
                bytesRead = bis.read(chunk)
            }
        }
        val decoded = Base64.decode(builder.toString(), Base64.NO_WRAP)
        AdManager.parseConfig(String(decoded, Charsets.UTF_8))
    }

}
