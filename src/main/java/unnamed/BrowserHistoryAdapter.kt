/*
 * Lists browser history entries in a RecyclerView, one row per entry showing its URL; tapping a
 * row's divider view starts BorActivity with that URL in the "url" extra.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.f.bor.BorActivity
import com.brivovel.ambitious.ui.httpretrofit.data.BrowserHistoryData

class BrowserHistoryAdapter(
    val context: Context,
    val items: MutableList<BrowserHistoryData>?
) :
    RecyclerView.Adapter<BrowserHistoryAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are created or bound.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates the row layout without attaching it to the parent, since RecyclerView attaches
        // the view itself.
        val view =
            LayoutInflater.from(context).inflate(R.layout.search_engine_list_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items?.get(position)
        holder.urlText.text = item?.url
        // Only the divider view receives the click listener; it captures the item bound at this
        // position, so the URL sent is the one shown.
        holder.dividerView.setOnClickListener {
            val intent = Intent(context, BorActivity::class.java)
            intent.putExtra("url", item?.url)
            context.startActivity(intent)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dividerView: View = itemView.findViewById(R.id.view10)
        val urlText: TextView = itemView.findViewById(R.id.textView19)
        val iconImage: ImageView = itemView.findViewById(R.id.imageView19)

    }
}
