/*
 * Fills each banner page with one family member's card: name, address, avatar, and a status icon
 * and text colour picked from the alarmType string. The card's buttons hand work back to the
 * hosting MainMapFragment. The detail button opens WearerDetailActivity. The navigation button
 * stores a destination on the fragment and calls opendialog(). Tapping the card changes page and
 * centres the map marker. getViewType returns 1 for list positions, and getLayoutId turns that
 * into the card layout; type 0 is the add card, whose only job is opening FamilyAddActivity.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.model.LatLng
import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.WearerDetailActivity
import com.gy.jidian.ui.fragment.v2.MainMapFragment
import com.gy.jidian.util.v2.ToastUtil
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * Binds family cards into the map banner. The banner holds only mList, so no page is the add card;
 * with no family MainMapFragment shows banner_add instead.
 */
class BannerAdapter(var frag: MainMapFragment) : BaseBannerAdapter<FamilyBean>() {

    override fun bindData(
        holder: BaseViewHolder<FamilyBean>,
        data: FamilyBean,
        position: Int,
        pageSize: Int
    ) {
        // Type 1 covers every position below mList.size, and the views looked up below exist in
        // item_map_banner, which getLayoutId returns for that type.
        if (getViewType(position) == 1) {
            val imgHead: ImageView = holder.findViewById(R.id.item_head)
            val tvName: TextView = holder.findViewById(R.id.item_name)
            val imgStatus: ImageView = holder.findViewById(R.id.item_status)
            val tvAddr: TextView = holder.findViewById(R.id.item_addr)
            val tvStatus: TextView = holder.findViewById(R.id.item_tvstatus)
            val tvDetail: TextView = holder.findViewById(R.id.item_to_detail)
            val btnNav: ImageView = holder.findViewById(R.id.item_nav)
            tvName.text = data.name
            tvAddr.text = data.address
            // Only a null avatar falls back to the bundled head image; any non-null value is
            // passed to loadHead as given.
            if (data.avatar==null){
                GlideEngine.loadHead(imgHead, R.mipmap.old_people_head)
            }else{
                GlideEngine.loadHead(imgHead, data.avatar)
            }
            // The server text is set first so each branch below only changes icon and colour,
            // except "-1", which replaces this text.
            tvStatus.text = data.alarmStr
            // Null or "0" counts as normal and is the only blue case; every other code is red,
            // with an icon per code, and unknown codes such as "7" get the generic icon.
            if (data.alarmType == null || data.alarmType == "0") {
                GlideEngine.loadImage(imgStatus, R.mipmap.ic_person_nomal)
                tvStatus.setTextColor(Color.parseColor("#4D8EFF"))
            } else {
                if (data.alarmType == "2") {
                    GlideEngine.loadImage(imgStatus, R.mipmap.ic_person_out)
                    tvStatus.setTextColor(Color.RED)
                } else if (data.alarmType == "3") {
                    GlideEngine.loadImage(imgStatus, R.mipmap.ic_person_fall)
                    tvStatus.setTextColor(Color.RED)
                } else if (data.alarmType == "4") {
                    GlideEngine.loadImage(imgStatus, R.mipmap.ic_person_active)
                    tvStatus.setTextColor(Color.RED)
                } else if (data.alarmType == "5") {
                    GlideEngine.loadImage(imgStatus, R.mipmap.ic_person_low_power)
                    tvStatus.setTextColor(Color.RED)
                } else if (data.alarmType == "-1") {
                    GlideEngine.loadImage(imgStatus, R.mipmap.red_point)
                    tvStatus.setTextColor(Color.RED)
                    // Overwrites the alarmStr set above, so in this state the fixed offline label
                    // shows whatever the server text was.
                    tvStatus.text = "离线"
                } else {
                    GlideEngine.loadImage(imgStatus, R.mipmap.ic_person_other)
                    tvStatus.setTextColor(Color.RED)
                }
            }

            tvDetail.setOnClickListener {
                val intent = Intent(frag.activity, WearerDetailActivity().javaClass)
                intent.putExtra("familyId", data.id)
                intent.putExtra("wearerId", data.wearerId)
                // The code string is passed as an Int, with a null code sent as 0; for example,
                // "3" becomes 3.
                intent.putExtra("state", data.alarmType?.toInt() ?: 0)
                frag.requireActivity().startActivity(intent)
            }

            btnNav.setOnClickListener {
                // A null, empty or "0.0" latitude counts as no fix; only latitude is tested, and
                // longitude is then read with !!.
                if (data.estLatitude.isNullOrEmpty()||data.estLatitude=="0.0") ToastUtil.show("暂未获取到佩戴者实时定位信息")
                else{
                    frag.toLatLng = LatLng(data.estLatitude!!.toDouble(),data.estLongitude!!.toDouble())
                    frag.toAddress = data.address
                    frag.opendialog()
                }
            }

            holder.itemView.setOnClickListener {
                // The page change runs before the location check, so the banner moves even when
                // the toast is shown instead of centring the marker.
                frag.changePage(position)
                if (data.estLatitude.isNullOrEmpty()||data.estLatitude=="0.0"){
                    ToastUtil.show("该佩戴者今日无实时定位信息")
                }else frag.moveMarkerCenter(LatLng(data.estLatitude!!.toDouble(),data.estLongitude!!.toDouble()),data.id)
            }

        } else {
            // Add-card branch: nothing from data is bound, and the page only opens
            // FamilyAddActivity.
            holder.itemView.setOnClickListener {
                val intent = Intent(frag.activity, FamilyAddActivity().javaClass)
                frag.startActivity(intent)
            }
        }
    }

    // Never 0: the banner has no page after the last item
    override fun getViewType(position: Int): Int {
        // Type 0 only at the index one past the last item; with 3 families, positions 0 to 2 are
        // type 1, and only position 3 would be type 0.
        return if (position==mList.size) 0 else 1
    }

    override fun getLayoutId(viewType: Int): Int {
        // View type 0 maps to the add layout, and any other value maps to the family card layout.
        return if (viewType==0) R.layout.item_map_add else R.layout.item_map_banner
    }
}
