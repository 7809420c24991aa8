/*
 * Shows a five-page image walkthrough in a ViewPager2 with a row of indicator dots, and then opens
 * MainActivity. initView fills the image list and adapter before it builds one dot per list entry,
 * so the dots depend on that order. A page-change callback keeps currentIndex and the dot
 * highlights in step with the pager. The next button reads currentIndex to either advance one page
 * or leave the guide, while the skip button leaves at once.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.gy.jidian.R
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.adapter.v2.NoviceGuidanceAdapter

import kotlinx.android.synthetic.main.activity_noviceguidance.*

class NoviceGuidanceActivity : BaseActivity() {
    var list: MutableList<Int> = ArrayList()
    var mAdapter: NoviceGuidanceAdapter? = null
    // Appends the five image ids in display order, and the list is never cleared, so each call
    // adds five more.
    fun initAdapter() {
        //数据
        list.add(R.mipmap.novice1)
        list.add(R.mipmap.novice2)
        list.add(R.mipmap.novice3)
        list.add(R.mipmap.novice4)
        list.add(R.mipmap.novice5)
        mAdapter = NoviceGuidanceAdapter(this, list)
        viewpager.adapter = mAdapter
        viewpager.adapter
        // With five pages, a limit of 5 keeps every page alive while swiping.
        viewpager.offscreenPageLimit = 5 //设置viewpager缓存界面数量
    }

    override fun initView() {
        initAdapter()
        initIndicatorDots()
        next_step.setOnClickListener {
            // Index 4 is the last of the five images from initAdapter, so this number must change
            // if pages are added or removed.
            if (currentIndex == 4) {
                startActivity(
                    Intent(
                        this, MainActivity().javaClass
                    )
                )
            } else {
                viewpager.currentItem = currentIndex + 1
            }
        }
        jump_out.setOnClickListener {
            startActivity(
                Intent(
                    this, MainActivity().javaClass
                )
            )
        }
        viewpager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            //当页面状态改变时回调

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position) //页面切换后调用
                currentIndex = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(
                    position, positionOffset,
                    positionOffsetPixels
                )
                //页面滚动时回调
                val dotNum: Int = dotList.size
                if (dotNum > 0) {
                    var i = 0
                    // Because of the post-increment, i runs from 1 to dotNum inside the body, so i
                    // - 1 covers indices 0 to dotNum - 1. For example, position 2 selects
                    // dotList[2], the third dot.
                    while (i++ < dotNum) {
                        if (i - 1 == position) {
                            dotList[i - 1].setBackgroundResource(R.mipmap.dot_select)
                        } else {
                            dotList[i - 1].setBackgroundResource(R.mipmap.dot_unselect)
                        }
                    }
                }
            }
        })
    }

    var currentIndex = 0
    var dotList: MutableList<ImageView> = ArrayList() //用于保存点
    override fun initData() {
    }

    override fun onListener() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_noviceguidance
    }

    override fun myOnClick(v: View?) {
    }

    //初始化指示器点，根据页面数量添加小圆点
    fun initIndicatorDots() {
        val dotNum: Int = list.size //获取页面数量
        if (dotNum > 0) {
            var i = 0
            while (i++ < dotNum) {
                val iv = ImageView(this)
                // Only the first dot starts selected, which matches the pager's initial page 0.
                if (i - 1 == 0) {
                    iv.setBackgroundResource(R.mipmap.dot_select)
                } else {
                    iv.setBackgroundResource(R.mipmap.dot_unselect)
                }
                val vl = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The margins are in pixels, 10 on each side, so dot spacing varies with screen
                // density.
                vl.setMargins(10, 0, 10, 0)
                iv.layoutParams = vl
                dotList.add(iv)
                view_dot.addView(iv)
            }
        }
    }
}
