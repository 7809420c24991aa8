/*
 * Shows a logged-in user's movement history: summary totals, a horizontal strip of months and a
 * vertical list of daily tracks from every month joined into one. initData runs query(), which
 * fetches on the IO dispatcher, then fills the lists that the adapters built in initView already
 * hold, and notifies those adapters. posList maps each month's index to the list position of that
 * month's first track. itemOnClick uses it to scroll the list when a month is tapped.
 */
package com.gy.jidian.ui.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.HistoryTrackBean
import com.gy.jidian.http.bean.Track
import com.gy.jidian.http.repository.HistoryRepository
import com.gy.jidian.ui.adapter.HistoryAdapter
import com.gy.jidian.ui.adapter.HistoryMonthAdapter
import com.gy.jidian.ui.adapter.RecycleItemListener
import kotlinx.android.synthetic.main.activity_history.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryActivity : BaseActivity(), RecycleItemListener {

    var repository = HistoryRepository()

    var lyTrackList: MutableList<Track> = ArrayList()//  所有的轨迹数据
    var monthList: ArrayList<String> = ArrayList()
    /**
     * Start offset in lyTrackList for each entry of monthList, at matching indexes.
     */
    var posList: ArrayList<Int> = ArrayList()

    var historyAdapter: HistoryAdapter? = null
    var historyMonthAdapter: HistoryMonthAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun initView() {
        title_text.setText("历史轨迹")
        title_back.setOnClickListener(this)

        historyMonthAdapter = HistoryMonthAdapter(this, monthList, this)
        history_date.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        history_date.adapter = historyMonthAdapter

        historyAdapter = HistoryAdapter(this, lyTrackList)
        history_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        history_list.adapter = historyAdapter
    }

    override fun initData() {
        lifecycleScope.launch(Dispatchers.Main) {
            // query() suspends while the data loads, so the view updates below still run on the
            // main thread.
            var bean = query()
            if (bean != null) {
                step.text = bean.statisticData.totalStep.toString()
                distance.text = bean.statisticData.totalDistance.toString()
                kcal.text = bean.statisticData.totalCalorie.toString()
                days.text = bean.statisticData.durationDay.toString()

                // posList is seeded with 0 and gets the running total after each month, giving
                // start offsets plus one trailing end offset. For months with 3 and 2 tracks it
                // becomes [0, 3, 5].
                posList.add(0)

                //  刷新列表数据
                bean.monthlyTrack?.forEach { monthlyTrack ->
                    if (monthlyTrack.dailyTrack != null && monthlyTrack.dailyTrack.size > 0) {
                        // Only the first track of each non-empty month is flagged with isFrist.
                        monthlyTrack.dailyTrack.get(0).isFrist = true
                    }
                    lyTrackList.addAll(monthlyTrack.dailyTrack)
                    monthList.add(monthlyTrack.month.toString())
                    posList.add(lyTrackList.size)
                }

                // With no tracks at all, both lists are hidden and the no-data view is shown
                // instead.
                if (lyTrackList.size == 0) {
                    history_list.visibility = View.GONE
                    history_date.visibility = View.GONE
                    nodata.visibility = View.VISIBLE
                } else {
                    history_list.visibility = View.VISIBLE
                    history_date.visibility = View.VISIBLE
                    nodata.visibility = View.GONE

                    // Dropping the trailing end offset leaves one start per month, e.g. [0, 3, 5]
                    // becomes [0, 3], the same size as monthList.
                    posList.removeAt(posList.lastIndex)
                    // The adapters hold these same list objects, so a notify is all it takes to
                    // show the new rows.
                    historyAdapter!!.notifyDataSetChanged()
                    historyMonthAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        when (v?.id) {
            R.id.title_back -> finish()
        }
    }

    /**
     * 日期点击事件
     */
    override fun itemOnClick(id: Int, position: Int) {
        // For posList [0, 3], tapping the second month (position 1) scrolls the track list to row
        // 3 with no offset.
        when (id) {
            R.id.item_month -> {
                //  滚动到该月份的第一条轨迹
                (history_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(posList.get(position), 0)
            }
        }
    }

    /**
     * 查询历史轨迹列表
     */
    suspend fun query(): HistoryTrackBean? {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            // With no logged-in user id the request is skipped, and the null result makes query()
            // return null.
            if (App.user?.id == null) {
                null
            } else {
                repository.getHistoryList(App.user!!.id)
            }
        }
        // The dialog is dismissed once the IO block returns, whatever the outcome.
        dismissDialog()
        // Any result that is not Success yields null, so on failure initData leaves the screen
        // unchanged and shows no message.
        when (result) {
            is Result.Success<HistoryTrackBean?> -> return result.data
            else -> return null
        }
    }
}
