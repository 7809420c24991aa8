/*
 * Shows three intro images in a ViewPager2 with a row of dot indicators below them. initView fills
 * the image list and sets the adapter first, then builds one dot per image, then registers a page
 * callback that recolors the dots. The dots are created from list, so initAdapter must run before
 * initIndicatorDots or no dots appear. The index in dotList matches the page index, which is how
 * the callback finds the dot to highlight.
 */
package com.gy.jidian.ui.activity.v2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.gy.jidian.R
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.v2.IntroductoryAdapter
import kotlinx.android.synthetic.main.activity_introductory.*

class IntroductoryActivity : BaseActivity() {

    var mAdapter: IntroductoryAdapter? = null

    var list: MutableList<Int>

    init {
        list = mutableListOf<Int>()
    }

    var dotList: MutableList<ImageView>

    init {
        dotList = mutableListOf<ImageView>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_introductory
    }

    override fun initView() {
        initAdapter()

        initIndicatorDots()

        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)

                // position is the first page currently visible, so while swiping from page 0 to 1
                // the first dot stays blue until page 1 fills the screen.
                var sizes = dotList.size
                if (sizes > 0) {
                    for (i in 0 until sizes) {
                        if (i == position) {
                            dotList[i].setBackgroundResource(R.drawable.shape_dot_blue)
                        } else {
                            dotList[i].setBackgroundResource(R.drawable.shape_dot_gray)
                        }
                    }
                }
            }
        })
    }

    fun initAdapter() {
        list.add(R.mipmap.introductory1)
        list.add(R.mipmap.introductory2)
        list.add(R.mipmap.introductory3)

        mAdapter = IntroductoryAdapter(this, list)
        viewpager.adapter = mAdapter
        viewpager.adapter
    }

    override fun initData() {
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
    }

    fun initIndicatorDots() {
        // An empty image list adds no dots.
        var sizes = list.size
        if (sizes > 0) {
            for (i in 0 until sizes) {
                var iv = ImageView(this)
                // The first dot starts blue because the pager opens on page 0.
                if (i == 0) {
                    iv.setBackgroundResource(R.drawable.shape_dot_blue)
                } else {
                    iv.setBackgroundResource(R.drawable.shape_dot_gray)
                }
                var params =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // setMargins takes raw pixels, so the spacing between dots varies with screen
                // density.
                params.setMargins(20,0,20,0)
                iv.layoutParams = params
                dotList.add(iv)
                // Added in page order, so dotList[i] is the dot for page i.
                view_dot.addView(iv)
            }

        }
    }
}
