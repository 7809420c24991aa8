/*
 * Shows guide images in a RecyclerView, one image resource per item. Each row inflates
 * item_novice_guidance and is scaled by AutoUtils. On bind, GlideEngine loads the resource id at
 * that position into the row's ImageView.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.adapter.BaseViewHolder
import com.gy.jidian.util.AutoUtils

class NoviceGuidanceAdapter(
    var context: Context,
    var images: List<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater: LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater!!.inflate(R.layout.item_novice_guidance, parent, false)
        AutoUtils.auto(view)
        return ImgViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImgViewHolder) {
            val ivImg = holder.ivImg
            // images holds drawable resource ids, so position i loads images[i]; getItemCount
            // returns images.size, so every bound position is in range.
            GlideEngine.loadImage(ivImg, images[position])
        }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Looks up the ImageView once per inflated row, so recycled rows reuse it instead of searching
     * the view tree on each bind.
     */
    class ImgViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var ivImg = itemView.findViewById<ImageView>(R.id.image)
    }
}
