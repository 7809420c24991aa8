/*
 * Renders alert messages as rows with a type icon, date, title and content, and opens a detail
 * screen when a row is tapped. The icon is chosen from keywords in the title. The date is the
 * first ten characters of createTime. The divider line is hidden under the last row only. Taps
 * that Utils.isFastClick reports as rapid repeats are ignored; otherwise
 * MessageWarningDetailsActivity starts with the message id. ctx may be null in the type but is
 * dereferenced with !! on click.
 */
package com.gy.jidian.ui.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.http.bean.Message
import com.gy.jidian.ui.activity.MessageWarningDetailsActivity
import com.gy.jidian.util.Utils

class AlarmAdapter(var ctx: FragmentActivity?, var list: List<Message>) :
    RecyclerView.Adapter<AlarmAdapter.MessageHolder>() {
    var inflater: LayoutInflater? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val itemView = inflater!!.inflate(R.layout.item_message, parent, false)
        return MessageHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        // Pick the icon by keywords in the message title
        if (list[position].title.indexOf("跌倒") != -1) {
            holder.icoType.setBackgroundResource(R.mipmap.msg_fall)
        } else if (list[position].title.indexOf("自主") != -1) {
            holder.icoType.setBackgroundResource(R.mipmap.msg_active)
        } else if (list[position].title.indexOf("电量") != -1) {
            holder.icoType.setBackgroundResource(R.mipmap.msg_low_power)
        } else if (list[position].title.indexOf("出圈") != -1) {
            holder.icoType.setBackgroundResource(R.mipmap.msg_out)
        } else {
            holder.icoType.setBackgroundResource(R.mipmap.msg_ohter)
        }
        // Both branches set visibility because a recycled holder keeps whatever the previous row
        // left.
        if (position == list.size-1){
            holder.line.visibility = View.GONE
        }else{
            holder.line.visibility = View.VISIBLE
        }
        // createTime needs at least ten characters, or substring throws; for a "yyyy-MM-dd
        // HH:mm:ss" value this keeps only the date.
        holder.time.text = list[position].createTime.substring(0,10)
        holder.title.text = list[position].title
        holder.content.text = list[position].content
        holder.itemView.setOnClickListener {
            if (!Utils.isFastClick()) {
                var intent = Intent(ctx, MessageWarningDetailsActivity().javaClass)
                intent.putExtra("id", list[position].id)
                ctx!!.startActivity(intent)
            }
        }
    }

    class MessageHolder(itemView: View) : BaseViewHolder(itemView) {
        var time = itemView.findViewById<TextView>(R.id.message_time)
        var title = itemView.findViewById<TextView>(R.id.message_title_text)
        var content = itemView.findViewById<TextView>(R.id.message_content)
        var icoType = itemView.findViewById<ImageView>(R.id.msg_type_ico)
        var line = itemView.findViewById<TextView>(R.id.message_line)
    }

    init {
        inflater = LayoutInflater.from(ctx)
    }
}
