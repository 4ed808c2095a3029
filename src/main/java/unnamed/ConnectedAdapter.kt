/*
 * Binds a nullable list of ConnectedData into RecyclerView rows that show a name, a time, a flag
 * icon and a checked or unchecked marker. Row taps are reported by position to a single listener.
 * Items are replaced wholesale through setItems, which redraws every row. A null list shows zero
 * rows.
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

import com.brivovel.ambitious.ui.httpretrofit.data.ConnectedData

class ConnectedAdapter(var context: Context, private var items: List<ConnectedData?>?) :
    RecyclerView.Adapter<ConnectedAdapter.ConnectedViewHolder>() {
    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(onClick: OnItemClickListener) {
        itemClickListener = onClick
    }

    //RecyclerView条目的点击事件回调
    private fun onItemClick(position: Int, view: View?) {
        // With no listener registered, a tap is silently ignored.
        if (itemClickListener != null) {
            itemClickListener!!.onItemClick(position)
        }
    }

    inner class ConnectedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val titleView: TextView = view.findViewById(R.id.textView19)
        val timeView: TextView = view.findViewById(R.id.time)
        val checkView: ImageView = view.findViewById(R.id.imageView19)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectedViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return ConnectedViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ConnectedViewHolder, position: Int) {
        // A null list or null item sets the text to null, which clears whatever a recycled row
        // still showed.
        holder.titleView.text = items?.get(position)?.name
        holder.timeView.text = items?.get(position)?.time

        val platform = items?.get(position)?.simplicityDesignation
        // A platform with no flag clears the icon a recycled row may still show.
        ViewUtils.getFlagResource(platform)?.let {
            ViewUtils.loadFlag(context, it, holder.iconView)
        } ?: holder.iconView.setImageDrawable(null)

        // Only an explicit true shows the active marker. False or a null item falls back to
        // noactive, so a recycled row never keeps an old checked state.
        if (items?.get(position)?.choose == true) {
            holder.checkView.setImageResource(R.drawable.active)
        } else {
            holder.checkView.setImageResource(R.drawable.noactive)
        }
        // The lambda captures the position passed at bind time, so a tap reports the index the row
        // held when it was last bound.
        holder.itemView.setOnClickListener { view: View ->
            this.onItemClick(
                position,
                view
            )
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return if (items == null) 0 else items!!.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<ConnectedData?>?) {
        items = list
        notifyDataSetChanged()
    }
}
