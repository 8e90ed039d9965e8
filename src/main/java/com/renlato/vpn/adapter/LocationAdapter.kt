package com.renlato.vpn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.vpn.R
import com.renlato.vpn.http.Ping
import com.renlato.vpn.http.PingManager
import com.renlato.vpn.http.SpeedCallback
import com.renlato.vpn.model.ServerVO
import com.renlato.vpn.ui.ListItemListener

/**
 * Server list rows: name, latency and a check mark on the chosen server. Every host shown is
 * pinged through pingManager while it runs; a result updates the rows of that host.
 */
class LocationAdapter(
    private val context: Context,
    private val listener: ListItemListener<ServerVO>,
    private val list: List<ServerVO>,
    private val pingManager: PingManager
) : RecyclerView.Adapter<LocationAdapter.Holder>() {

    // One Ping per host, kept across list reloads.
    private val pings = HashMap<String, Ping>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.location_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val vo = list[position]
        holder.name.text = vo.name
        holder.speed.text = speedText(vo.speed)
        holder.check.visibility = if (vo.isChecked) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { listener.onItemClick(it, vo, position) }
        startPing(vo.host)
    }

    override fun getItemCount(): Int = list.size

    private fun startPing(host: String?) {
        // The "fastest server" entry has no host to ping.
        if (host.isNullOrBlank() || pings.containsKey(host)) return
        val ping = Ping(pingManager, host, object : SpeedCallback {
            override fun onCount(speed: Long) {
                list.forEachIndexed { index, vo ->
                    if (vo.host == host) {
                        vo.speed = speed.toInt()
                        notifyItemChanged(index)
                    }
                }
            }
        })
        pings[host] = ping
        ping.start()
    }

    // A negative speed is an unreachable host.
    private fun speedText(speed: Int): String = if (speed < 0) "timeout" else "${speed}ms"

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val speed: TextView = itemView.findViewById(R.id.speed)
        val check: ImageView = itemView.findViewById(R.id.check)
    }
}
