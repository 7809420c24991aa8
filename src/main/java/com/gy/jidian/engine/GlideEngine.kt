package com.gy.jidian.engine

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gy.jidian.R
import com.gy.jidian.http.WanService

/**
 * Loads pictures through Glide: a resource id or file as it is; a head is cropped round, and a
 * server path ("/file/...") is fetched from the file server.
 */
object GlideEngine {
    fun createGlideEngine() = this

    fun loadImage(view: ImageView, image: Any?) {
        Glide.with(view).load(image).into(view)
    }

    fun loadHead(view: ImageView, head: Any?) = loadHead(view, head, R.mipmap.old_people_head)

    fun loadYoungHead(view: ImageView, head: Any?) = loadHead(view, head, R.mipmap.nomal_head)

    private fun loadHead(view: ImageView, head: Any?, default: Int) {
        val model = if (head is String && head.startsWith("/")) WanService.HEAD_DOWN_URL + head else head
        Glide.with(view).load(model)
            .apply(RequestOptions.circleCropTransform().placeholder(default).error(default))
            .into(view)
    }
}
