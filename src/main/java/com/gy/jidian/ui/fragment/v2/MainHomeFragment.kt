/*
 * Shows the current user's families on the home page and keeps that list fresh. getData loads the
 * list through FamilyRepository on the IO dispatcher and applies it on the main thread. The result
 * goes into familyList, the same list object handed to HomeAdapter, so it is refilled in place and
 * the adapter is then notified. Loads are triggered by initData, onResume, becoming visible again,
 * updateData, and a Timer started in initData and cancelled in onDestroyView. The title bar's left
 * button opens MessageWarmActivity, while the right button and the add_device view open
 * FamilyAddActivity.
 */
package com.gy.jidian.ui.fragment.v2

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.MessageWarmActivity
import com.gy.jidian.ui.adapter.HomeAdapter
import com.gy.jidian.ui.fragment.BaseFragment
import com.gy.jidian.util.LogUtil
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainHomeFragment : BaseFragment() {

    var adapter: HomeAdapter? = null

    /**
     * Shared with the adapter, so it must be changed in place rather than replaced, or the adapter
     * would keep showing the old list object.
     */
    var familyList: MutableList<FamilyBean> = ArrayList()
    var repository =
        FamilyRepository()


    override fun initData() {
        getData()
        startDataThred()
    }

    //更新家庭列表
    fun updateData() {
        // Skipped until initView has created the adapter, because a non-empty result is applied
        // through adapter!!.
        if (adapter != null) getData()
    }


    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text = "首页"
        requireView().findViewById<RelativeLayout>(R.id.title_back).visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.title_left_image_btn).visibility =
            View.VISIBLE
        requireView().findViewById<ImageView>(R.id.title_left_image)
            .setImageDrawable(resources.getDrawable(R.mipmap.title_msg))
        requireView().findViewById<RelativeLayout>(R.id.title_left_image_btn)
            .setOnClickListener {
                startActivity(Intent(getActivity(), MessageWarmActivity::class.java))
            }

        requireView().findViewById<RelativeLayout>(R.id.title_right_image_btn).visibility =
            View.VISIBLE
        requireView().findViewById<ImageView>(R.id.title_right_image)
            .setImageDrawable(resources.getDrawable(R.mipmap.title_add))

        requireView().findViewById<RelativeLayout>(R.id.title_right_image_btn)
            .setOnClickListener {
                startActivity(Intent(getActivity(), FamilyAddActivity::class.java))
            }

        adapter = HomeAdapter(requireActivity(), familyList)

        requireView().findViewById<RecyclerView>(R.id.home_view).layoutManager =
            LinearLayoutManager(
                getActivity()
            )
        requireView().findViewById<RecyclerView>(R.id.home_view).adapter = adapter

        requireView().findViewById<TextView>(R.id.add_device).setOnClickListener {
            startActivity(Intent(getActivity(), FamilyAddActivity::class.java))
        }


    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getData()
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    fun getData() {
        LogUtil.e("getData")
        lifecycleScope.launch(Dispatchers.Main) {
            val familyBeanListResult = withContext(Dispatchers.IO) {
                // With no logged-in user id the block yields null, which is not a Result.Success,
                // so the else branch hides the list.
                var uid = App.user?.id
                if (uid == null)
                    null
                else
                    repository.familyList(uid)
            }
            // The view may be gone by the time the answer comes; then there is nothing to show.
            val root = view ?: return@launch
            if (familyBeanListResult is Result.Success) {
                // An empty result only hides the RecyclerView; familyList and the adapter keep
                // whatever entries they held before.
                if (familyBeanListResult.data.size == 0) {
                    root.findViewById<RecyclerView>(R.id.home_view).visibility = View.GONE
                } else {
                    root.findViewById<RecyclerView>(R.id.home_view).visibility =
                        View.VISIBLE
                    familyList.clear()
                    familyList.addAll(familyBeanListResult.data)
                    adapter!!.notifyDataSetChanged()
                }
            } else {
                root.findViewById<RecyclerView>(R.id.home_view).visibility = View.GONE
            }
        }
    }

    private var timer: Timer? = null

    // 每10秒刷新一次列表
    // It stops with the view; a new view starts it again from initData.
    private fun startDataThred() {
        // Each call creates a new Timer and overwrites this field, so onDestroyView can cancel
        // only the most recently started one.
        timer = Timer()
        // The task runs on the Timer's own thread, and getData switches to the main dispatcher
        // itself. The first run comes after 30 ms, then one every 10 * 1000 = 10,000 ms.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                getData()
            }
        }, 30, 10 * 1000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
    }

}
