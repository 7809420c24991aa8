/*
 * Shows a list of FamilyBean entries as cards, followed by one extra footer row that opens
 * FamilyAddActivity. getItemCount reports the list size plus one, and getItemViewType maps each
 * position to 0 (card) or 1 (footer); onCreateViewHolder turns those into HomeHolder or
 * FooterHolder. onBindViewHolder fills each card from the bean at its position, picks the status
 * icon, text colour and alert background from alarmType, and sets a click that starts
 * WearerDetailActivity. The adapter reads the list it was given directly, so changes to that list
 * only appear after the adapter is notified.
 */
package com.gy.jidian.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.WearerDetailActivity

class HomeAdapter(var ctx: Context, var list: List<FamilyBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created once in init from ctx and reused for both view types.
     */
    var inflater: LayoutInflater?=null

    init {
        inflater = LayoutInflater.from(ctx)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only viewType 0 gives a data card; any other value gives the footer.
        return if (viewType == 0) {
            val view = inflater!!.inflate(R.layout.item_home, parent, false)
            HomeHolder(view)
        }else{
            val view = inflater!!.inflate(R.layout.footer_device_add, parent, false)
            FooterHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 beans, positions 0 to 2 return 0 and position 3 returns 1; with an empty list,
        // position 0 is the footer.
        if (position< list!!.size) {
            return 0
        }
        return 1
    }


    override fun getItemCount(): Int {
        // The extra one is the footer slot after the last bean.
        return list.size+1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeHolder) {
            holder.tvName.text = list[position].name
            // The time is cleared when missing, because a recycled holder would otherwise keep the
            // previous row's time.
            if (list[position].updateDataTime!=null) {
                holder.tvTime!!.text = list[position].updateDataTime
            } else {
                holder.tvTime!!.text = ""
            }
            // A null or empty address shows a fixed placeholder text.
            holder.tvAddr!!.text = if (list[position].address.isNullOrEmpty()) "定位信息未知" else  list[position].address!!
            holder.tvStatus.text = list[position].alarmStr
            // "-1" replaces alarmStr with its own text and hides alartBg; "0" uses blue text and
            // hides it. "1" to "5" each use their own icon with red text and a visible alartBg.
            // Any other value, null included, reuses the "1" icon. Every branch sets the colour,
            // icon and visibility again, so recycled holders show no stale state.
            when(list[position].alarmType){
                "-1"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.red_point)
                    holder.tvStatus!!.text= "离线"
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.GONE
                }
                "0"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_nomal)
                    holder.tvStatus!!.setTextColor(Color.parseColor("#4D8EFF"))
                    holder.alartBg.visibility= View.GONE
                }

                "1"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_other)
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.VISIBLE
                }

                "2"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_out)
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.VISIBLE
                }

                "3"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_fall)
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.VISIBLE
                }

                "4"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_active)
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.VISIBLE
                }

                "5"->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_low_power)
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.VISIBLE
                }
                else ->{
                    GlideEngine.loadImage(holder.ivStatus!!,R.mipmap.ic_person_other)
                    holder.tvStatus!!.setTextColor(Color.RED)
                    holder.alartBg.visibility= View.VISIBLE
                }
            }

            // Both branches load an image, so a recycled view never keeps another row's avatar.
            if (list[position].avatar != null) {
                GlideEngine.createGlideEngine()!!.loadHead(holder.ivHead!!,list[position].avatar)
            } else {
                GlideEngine.createGlideEngine()!!.loadHead(holder.ivHead!!,R.mipmap.map_head)
            }

            // The listener looks up the bean with the position captured at bind time, when it is
            // clicked.
            holder.itemView.setOnClickListener{
                val intent = Intent(ctx,WearerDetailActivity::class.java)
                intent.putExtra("familyId",list!![position].id)
                intent.putExtra("wearerId",list!![position].wearerId)
                // A null alarmType passes 0; otherwise the string is parsed, e.g. "3" becomes 3,
                // and a non-numeric value throws NumberFormatException on click.
                intent.putExtra("state",if(list!![position].alarmType==null)0 else list!![position].alarmType!!.toInt())
                ctx!!.startActivity(intent)
            }
        }else if (holder is FooterHolder) {
            // The footer opens FamilyAddActivity with no extras.
            holder.rlAdd.setOnClickListener {
                //添加设备(被监护人)
                val intent = Intent(ctx, FamilyAddActivity::class.java)
                ctx!!.startActivity(intent)
            }
        }
    }

    /**
     * Looks up the item_home views once per inflated card.
     */
    class HomeHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.home_name)
        var ivStatus: ImageView = itemView.findViewById(R.id.home_state)
        var tvStatus: TextView = itemView.findViewById(R.id.home_state_text)
        var tvTime: TextView? = itemView.findViewById(R.id.home_time)
        var tvAddr: TextView? = itemView.findViewById(R.id.home_addr)
        var ivHead: ImageView? = itemView.findViewById(R.id.item_header)
        var alartBg: RelativeLayout = itemView.findViewById(R.id.alart_bg)
    }

    class FooterHolder(itemView: View) : BaseViewHolder(itemView) {
        var rlAdd: RelativeLayout = itemView.findViewById(R.id.btn_add)

    }

}
