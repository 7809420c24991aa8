/*
 * Shows a list of Message objects as rows of time, title and content, one row per message. The
 * list is fixed at construction. Rows are inflated from item_v2_system_msg, and the holder finds
 * its three TextViews once per row, so binding only sets text.
 */
package com.gy.jidian.ui.adapter.v2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R
import com.gy.jidian.http.bean.Message
import com.gy.jidian.ui.adapter.BaseViewHolder

class SystemMessageAdapter(
    var ctx: FragmentActivity?,
    var list: List<Message>
) : androidx.recyclerview.widget.RecyclerView.Adapter<SystemMessageAdapter.MessageHolder>() {
    var inflater: LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(ctx)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = inflater!!.inflate(R.layout.item_v2_system_msg, parent, false)
        return MessageHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        // When createTime is null, the time view is left empty.
        holder.time.text = list[position].createTime ?: ""
        // Title and content are assigned as they are, with no fallback, unlike createTime above.
        holder.title.text = list[position].title
        holder.content.text = list[position].content
    }

    /**
     * Finds the time, title and content TextViews once per inflated row, so recycled rows reuse
     * the lookups.
     */
    class MessageHolder(itemView: View) : BaseViewHolder(itemView) {
        var time = itemView.findViewById<TextView>(R.id.time)
        var title = itemView.findViewById<TextView>(R.id.title)
        var content = itemView.findViewById<TextView>(R.id.content)
    }
}
