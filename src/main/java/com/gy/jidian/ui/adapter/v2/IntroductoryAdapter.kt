/*
 * Pages through a fixed list of image resource ids as an introduction, one image per page. The
 * first two pages show the jumpto text and the third shows the into text. Both texts lead to the
 * login screen through jumpToMain. Which text a page shows depends only on its position, so the
 * number of ids in images decides which pages get which text.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.gy.jidian.ui.adapter.BaseViewHolder

class IntroductoryAdapter(var context: Context, var images: List<Int>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var inflater: LayoutInflater?

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImgViewHolder(
            inflater!!.inflate(
                R.layout.item_v2_introductory,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImgViewHolder) {
            GlideEngine.loadImage(holder.ivImg, images[position])
            // Visibility is set per position because holders are reused. Pages after index 2 keep
            // whatever visibility the reused view last had.
            when (position) {
                0, 1 -> {
                    holder.jumpto.visibility = View.VISIBLE
                    holder.into.visibility = View.GONE
                }
                2 -> {
                    holder.jumpto.visibility = View.GONE
                    holder.into.visibility = View.VISIBLE
                }
                else -> {
                }
            }

            // The jumpto and into texts do the same thing; only their visibility differs per page.
            holder.jumpto.setOnClickListener {
                jumpToMain()
            }

            holder.into.setOnClickListener {
                jumpToMain()
            }
        }
    }

    /**
     * Starts LoginActivity from the adapter's context. The introduction screen itself is not
     * finished here.
     */
    fun jumpToMain() {
        context.startActivity(Intent(context, LoginActivity().javaClass))
    }

    override fun getItemCount(): Int {
        return images.size
    }

    class ImgViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivImg = itemView.findViewById<ImageView>(R.id.image)
        var jumpto = itemView.findViewById<TextView>(R.id.jumpto)
        var into = itemView.findViewById<TextView>(R.id.into)
    }
}
