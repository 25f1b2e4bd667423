/*
 * Backs a list view with ServerInfo rows. Each row shows a flag, the server name, and either a
 * lock icon or a selected or unselected marker. Item IDs are the positions themselves. Rows are
 * recycled through convertView, so each branch sets every icon's visibility explicitly to clear
 * the state left by the previous server.
 */
package app.servers.unlock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.servers.unlock.info.ServerInfo
import com.free.vpn.fast.speed.proxy.FreeApp
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity

class ServerListAdapter(
    var activity: ServersActivity?,
    var servers: ArrayList<ServerInfo>
) : BaseAdapter() {
    override fun getCount(): Int {
        return servers.size
    }

    override fun getItem(position: Int): Any {
        return servers[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is; only a missing one is inflated from server_item.
        val itemView = convertView ?: LayoutInflater.from(activity).inflate(R.layout.server_item, null)
        itemView.let { view ->
            val serverInfo = servers[position]
            // The default code shows the auto icon instead of looking up a flag.
            if (serverInfo.code == ServerInfo.Default_Code) {
                view.findViewById<ImageView>(R.id.countryFlagImg)
                    .setImageResource(R.mipmap.auto)
            } else {
                // flag images are mipmaps named after the lower-cased code without spaces
                val resId = FreeApp.context.resources.getIdentifier(
                    serverInfo.code.toLowerCase()
                        .replace(" ", ""), "mipmap", FreeApp.context.packageName
                )
                // getIdentifier returns 0 when nothing matches, so a code with no flag mipmap
                // shows unknown; a code "Ab C" is looked up as "abc".
                if (resId != 0) view.findViewById<ImageView>(R.id.countryFlagImg)
                    .setImageResource(resId)
                else view.findViewById<ImageView>(R.id.countryFlagImg)
                    .setImageResource(R.mipmap.unknown)
            }
            view.findViewById<TextView>(R.id.itemServerName).text =
                serverInfo.name
            // A locked row hides both selection markers, so isChoice has no effect until the
            // server is unlocked.
            if (serverInfo.isLocked) {
                view.findViewById<ImageView>(R.id.lockImg).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.itemSelectState).visibility = View.GONE
                view.findViewById<ImageView>(R.id.itemUnSelectState).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.lockImg).visibility = View.GONE
                // For an unlocked row, exactly one of the two markers is visible.
                if (serverInfo.isChoice) {
                    view.findViewById<ImageView>(R.id.itemSelectState).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.itemUnSelectState).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.itemSelectState).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.itemUnSelectState).visibility = View.VISIBLE
                }
            }

        }
        return itemView
    }
}
