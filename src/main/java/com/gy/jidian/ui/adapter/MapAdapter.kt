/*
 * Feeds a RecyclerView with one card per FamilyBean, plus one trailing entry that opens
 * FamilyAddActivity. getItemCount and getItemViewType agree on the layout: positions below
 * list.size are person cards, and the single extra position is the add entry. onCreateViewHolder
 * uses that type to pick MapHolder or AddHolder, and onBindViewHolder fills whichever holder it
 * receives. Person cards choose a status icon and text colour from alarmType, open
 * WearerDetailActivity from the detail link, and show toasts when the wearer has no latitude.
 */
package com.gy.jidian.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.WearerDetailActivity
import com.gy.jidian.ui.fragment.v2.MainMapFragment
import com.gy.jidian.util.v2.ToastUtil

@SuppressLint("SetTextI18n")
class MapAdapter(var ctx: FragmentActivity?, var list: List<FamilyBean>, var mapFragment: MainMapFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created once in init from ctx and reused by every onCreateViewHolder call, which
     * dereferences it with !!.
     */
    var inflater: LayoutInflater? = null

    init {
        this.inflater = LayoutInflater.from(ctx)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_TYPE_PERSION) {
            val view = inflater!!.inflate(R.layout.item_map_banner, parent, false)
            holder = MapHolder(view)
        } else {
            val view = inflater!!.inflate(R.layout.item_map_add, parent, false)
            holder = AddHolder(view)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // With three family members, positions 0 to 2 get VIEW_TYPE_PERSION and position 3 gets
        // VIEW_TYPE_ADD.
        return if (position < list.size) {
            VIEW_TYPE_PERSION
        } else {
            VIEW_TYPE_ADD
        }
    }

    /**
     * The count is always one more than list.size, so an empty list still shows the add entry.
     */
    override fun getItemCount(): Int {
        // the last item is the "add" entry
        return list.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add entry has no list element, so logging is limited to positions backed by the
        // list.
        if (position < list.size) {
            Log.e("onBindViewHolder", list[position].toString())
        }
        if (holder is MapHolder) {
            holder.tvName.text = list[position].name
            holder.tvAddr.text = list[position].address
            // Only null falls back to the bundled head image; any non-null avatar, even an empty
            // one, goes to loadHead as given.
            if (list[position].avatar == null) {
                GlideEngine.loadHead(holder.ivHead, R.mipmap.old_people_head)
            } else {
                GlideEngine.loadHead(holder.ivHead, list[position].avatar)
            }
            // alarmStr is shown first; only the "-1" branch below replaces it with its own fixed
            // label.
            holder.tvStatus.text = list[position].alarmStr
            // Null and "0" both take the normal branch with the blue text. Codes "2" to "5" and
            // "-1" each pick their own icon, any other code gets a generic icon, and every
            // non-normal case turns the text red.
            if (list[position].alarmType != null && list[position].alarmType != "0") {
                if (list[position].alarmType == "2") {
                    GlideEngine.loadImage(holder.ivStatus, R.mipmap.ic_person_out)
                    holder.tvStatus.setTextColor(Color.RED)
                } else if (list[position].alarmType == "3") {
                    GlideEngine.loadImage(holder.ivStatus, R.mipmap.ic_person_fall)
                    holder.tvStatus.setTextColor(Color.RED)
                } else if (list[position].alarmType == "4") {
                    GlideEngine.loadImage(holder.ivStatus, R.mipmap.ic_person_active)
                    holder.tvStatus.setTextColor(Color.RED)
                } else if (list[position].alarmType == "5") {
                    GlideEngine.loadImage(holder.ivStatus, R.mipmap.ic_person_low_power)
                    holder.tvStatus.setTextColor(Color.RED)
                } else if (list[position].alarmType == "-1") {
                    GlideEngine.loadImage(holder.ivStatus, R.mipmap.red_point)
                    holder.tvStatus.text = "离线"
                    holder.tvStatus.setTextColor(Color.RED)
                } else {
                    GlideEngine.loadImage(holder.ivStatus, R.mipmap.ic_person_other)
                    holder.tvStatus.setTextColor(Color.RED)
                }
            } else {
                GlideEngine.loadImage(holder.ivStatus, R.mipmap.ic_person_nomal)
                holder.tvStatus.setTextColor(Color.parseColor("#4D8EFF"))
            }
            holder.tvToDetail.setOnClickListener {
                val intent = Intent(ctx, WearerDetailActivity::class.java)
                intent.putExtra("familyId", list[position].id)
                intent.putExtra("wearerId", list[position].wearerId)
                // A null alarmType becomes state 0; a non-numeric value makes parseInt throw when
                // the link is tapped.
                intent.putExtra("state", if (list[position].alarmType == null)  0 else Integer.parseInt(list[position].alarmType))
                ctx!!.startActivity(intent)
            }
            holder.ivNav.setOnClickListener {
                // The nav icon and the whole card both react only when estLatitude is empty or
                // exactly "0.0", and each shows its own toast.
                if (TextUtils.isEmpty(list[position].estLatitude) || list[position].estLatitude == "0.0"
                ) {
                    ToastUtil.show("暂未获取到佩戴者实时定位信息")
                }
            }
            holder.itemView.setOnClickListener {
                if (TextUtils.isEmpty(list[position].estLatitude) || list[position].estLatitude == "0.0") {
                    ToastUtil.show("该佩戴者今日无实时定位信息")
                }
            }
        } else if (holder is AddHolder) {
            // The add entry only starts FamilyAddActivity, with no extras.
            holder.itemView.setOnClickListener {
                val intent = Intent(ctx, FamilyAddActivity::class.java)
                ctx!!.startActivity(intent)
            }
        }
    }

    /**
     * Looks up its views once at creation, so binding only sets values on them.
     */
    class MapHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivHead: ImageView
        var tvName: TextView
        var ivStatus: ImageView
        var tvAddr: TextView
        var tvStatus: TextView
        var tvToDetail: TextView
        var ivNav: ImageView

        init {
            ivHead = itemView.findViewById(R.id.item_head)
            tvName = itemView.findViewById(R.id.item_name)
            ivStatus = itemView.findViewById(R.id.item_status)
            tvAddr = itemView.findViewById(R.id.item_addr)
            tvStatus = itemView.findViewById(R.id.item_tvstatus)
            tvToDetail = itemView.findViewById(R.id.item_to_detail)
            ivNav = itemView.findViewById(R.id.item_nav)
        }
    }

    /**
     * A null itemView fails at construction through !!.
     */
    class AddHolder(itemView: View?) : BaseViewHolder(itemView!!)

    /**
     * onCreateViewHolder inflates the add layout for any type other than VIEW_TYPE_PERSION.
     */
    companion object {
        private const val VIEW_TYPE_PERSION = 0
        private const val VIEW_TYPE_ADD = 1
    }
}
