/*
 * Enqueues asynchronous Coil requests that load into an ImageView, so both functions return before
 * the image appears.
 */
package com.gy.jidian.util

import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.gy.jidian.R

fun loadRoundImg(iv: ImageView, url: String) {
    LogUtil.e("1")
    // The catch covers only building and enqueueing the request; a failed download shows the error
    // drawable rather than throwing here.
    try {
        Coil.imageLoader(iv.context).enqueue(
            ImageRequest.Builder(iv.context)
                .data(url)
                .target(iv)
                .apply {
                    crossfade(true)
                    placeholder(R.mipmap.old_people_head)
                    error(R.mipmap.old_people_head)
                    // Coil reads these radii in pixels, so the rounding does not follow screen
                    // density.
                    transformations(RoundedCornersTransformation(20f, 20f, 20f, 20f))
                }
                .build()
        )
    } catch (e: Exception) {
        LogUtil.e(e.toString())
    }

}


fun loadImg(iv: ImageView, path: Int) {
    Coil.imageLoader(iv.context).enqueue(
        ImageRequest.Builder(iv.context)
            .data(path)
            .target(iv)
            .apply {
                crossfade(true)
            }
            .build()
    )
}
