/*
 * Banner adapter whose every page is the add-family card: getLayoutId always returns item_map_add,
 * and bindData ignores the FamilyBean. It only sets a click listener that starts FamilyAddActivity
 * through the fragment.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Intent

import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.fragment.v2.MainMapFragment
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BannerAddAdapter(var frag: MainMapFragment) : BaseBannerAdapter<FamilyBean>() {

    override fun bindData(
        holder: BaseViewHolder<FamilyBean>,
        data: FamilyBean?,
        position: Int,
        pageSize: Int
    ) {
        holder.itemView.setOnClickListener {
            val intent = Intent(frag.activity, FamilyAddActivity().javaClass)
            frag.startActivity(intent)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_map_add
    }
}
