/*
 * Lists messages with the date part of their creation time and their title. Tapping a row opens
 * MessageWarningDetailsActivity for that message. The type string given to the constructor is
 * passed under the "title" extra, and the message id under "id".
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.http.bean.Message
import com.gy.jidian.ui.activity.MessageWarningDetailsActivity
import com.gy.jidian.ui.adapter.BaseViewHolder

class MessageAdapter(var ctx: FragmentActivity?, var list: List<Message>, var type: String) :
    RecyclerView.Adapter<MessageAdapter.MessageHolder>() {
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        return MessageHolder(inflater!!.inflate(R.layout.item_message, parent, false))
    }

    override fun getItemCount(): Int {

        return list.size;
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        // Only the date part of the creation time is shown
        holder.time.text = list.get(position).createTime.substring(0, 10)
        holder.content.text = list.get(position).title

        holder.itemView.setOnClickListener {
            val intent = Intent(ctx, MessageWarningDetailsActivity().javaClass)
            // The extra named "title" carries the adapter's type string, not the message's own
            // title.
            intent.putExtra("title",type)
            intent.putExtra("id",list.get(position).id)
            // ctx is nullable in the constructor but must be set by the time a row is tapped, as
            // !! throws on null.
            ctx!!.startActivity(intent)

        }
    }

    class MessageHolder(itemView: View) : BaseViewHolder(itemView) {
        var time = itemView.findViewById<TextView>(R.id.message_time)
        var content = itemView.findViewById<TextView>(R.id.message_content_who)
    }
}
