/*
 * Shows up to three picked feedback images, followed by an "add" cell while there is room for
 * more. It works directly on the mutable list passed in, so a removal here also changes the
 * caller's list. View type 0 is an image cell and 1 is the add cell, chosen by whether the
 * position falls inside the list. Tapping the add cell asks the hosting FeedBackActivity to open
 * an image picker.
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
import com.gy.jidian.ui.activity.v2.FeedBackActivity
import com.gy.jidian.ui.adapter.BaseViewHolder

class FeedBackImageAdapter(ctx: Context, list: MutableList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var ctx: Context? = ctx
    /**
     * This is the same list object the caller passed in; it is not copied.
     */
    var list: MutableList<String>? = list
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        if (viewType == 0) {
            holder = ImgViewHolder(inflater!!.inflate(R.layout.item_v2_feedback_image, parent, false))
        } else {
            holder = AddViewHolder(inflater!!.inflate(R.layout.item_v2_image_add, parent, false))
        }
        return holder!!
    }

    /**
     * With two images, positions 0 and 1 are images, and position 2, one past the end, is the add
     * cell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < list!!.size) {
            0 //Image
        } else {
            1 //add
        }
    }

    override fun getItemCount(): Int {
        // An extra "add" cell is shown while fewer than 3 images are picked
        return if (list!!.size < 3) {
            list!!.size + 1
        } else {
            list!!.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImgViewHolder) {
            GlideEngine.loadImage(holder.ivImg, list!![position])
            holder.ivRemove.setOnClickListener {
                // Removing and then refreshing the whole list rebinds every cell. Each listener
                // then gets the new position of its image, and the add cell comes back once fewer
                // than three images remain.
                list!!.removeAt(position)
                notifyDataSetChanged()
            }
        } else if (holder is AddViewHolder) {
            // The context must be a FeedBackActivity; the cast throws for any other context.
            holder.ivAdd.setOnClickListener {
                (ctx as FeedBackActivity).openImageFile()
            }
        }
    }

    class ImgViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivImg = itemView.findViewById<ImageView>(R.id.feed_img)
        var ivRemove = itemView.findViewById<ImageView>(R.id.feed_remove)
    }

    class AddViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivAdd = itemView.findViewById<ImageView>(R.id.feed_add)
    }
}
