/*
 * Binds a nullable list of Intel servers to RecyclerView rows. Each row shows the server's flag,
 * English name and ping, and the row whose position equals AppProcess's current index gets a mark.
 * A caller replaces the list with setItems, which redraws every row, and registers one click
 * callback that receives the tapped Intel and its position.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.httpretrofit.data.Intel

/**
 * Rows of the server list: flag, name and ping, with a mark on the selected server.
 */
class ServerListAdapter(private val context: Context, private var items: List<Intel>?) :
    RecyclerView.Adapter<ServerListAdapter.ServerViewHolder>() {
    /**
     * Only one listener is kept, and a later setOnItemClickListener replaces it. Clicks made
     * before any listener is set do nothing.
     */
    private var itemClickListener: ((Intel, Int) -> Unit)? = null

    inner class ServerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.servers_icon)
        val nameView: TextView = view.findViewById(R.id.servers_name)
        val pingView: TextView = view.findViewById(R.id.servers_ping)
        val chooseView: ImageView = view.findViewById(R.id.servers_choose)
    }

    fun setOnItemClickListener(listener: (Intel, Int) -> Unit) {
        itemClickListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<Intel>?) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder =
        ServerViewHolder(LayoutInflater.from(context).inflate(R.layout.serverse_item, parent, false))

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        // Returns without binding when the list is null. In that case getItemCount already reports
        // 0.
        val intel = items?.get(position) ?: return
        // A flag is set only when ViewUtils resolves the country code to a mipmap.
        ViewUtils.getFlagResource(intel.simplicityDesignation)?.let { ViewUtils.loadFlag(context, it, holder.iconView) }
        holder.nameView.text = intel.nodeTitle.en
        holder.pingView.text = "${intel.ping}ms"
        // The mark depends on the row's position, not on the Intel it shows, so it is right only
        // for the order in which items were set.
        holder.chooseView.visibility = if (position == AppProcess.getCurrentIndex()) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { itemClickListener?.invoke(intel, position) }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
