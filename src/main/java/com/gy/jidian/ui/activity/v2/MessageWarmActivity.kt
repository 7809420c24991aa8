/*
 * Lists the signed-in user's warning messages through an AlarmAdapter. When the fetch returns
 * nothing, it swaps in the no-data panel instead. initView must run before initData, because
 * initData refills the list already given to the adapter and then dereferences that adapter. query
 * shows a dialog while the repository call runs off the main thread, and turns every failure into
 * an empty list.
 */
package com.gy.jidian.ui.activity.v2

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.Message
import com.gy.jidian.http.repository.MessageRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.AlarmAdapter
import com.gy.jidian.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageWarmActivity : BaseActivity() {
    var repository = MessageRepository()


    /**
     * Cleared and refilled in place by initData, never reassigned, because this exact instance was
     * handed to the adapter in initView.
     */
    var messageList = mutableListOf<Message>()
    var adapter: AlarmAdapter? = null


    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()

        }
    }

    override fun onListener() {


    }

    override fun initData() {
        // Main dispatcher keeps the view updates after the suspended query on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            messageList.clear()
            messageList.addAll(query())
            if (messageList.size == 0) {
                findViewById<RecyclerView>(R.id.message_list).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.nodata).setVisibility(View.VISIBLE)
            } else {
                findViewById<RecyclerView>(R.id.message_list).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.nodata).setVisibility(View.GONE)
                // The !! throws if initView has not yet created the adapter.
                adapter!!.notifyDataSetChanged()
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_msg
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).setText(resources.getString(R.string.alarm_message))
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        adapter = AlarmAdapter(this, messageList)

        findViewById<RecyclerView>(R.id.message_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.message_list).setAdapter(adapter)
    }

    suspend fun query(): List<Message> {
        LogUtil.e(App.user?.id)
        showDialog()
        val result = withContext(Dispatchers.IO) {
            // Either missing check makes the block return null. null is not Result.Success, so
            // query returns an empty list and the no-data view is shown.
            if (App.user == null) return@withContext null
            if (App.user!!.id == null) return@withContext null
            repository.getWarningMsgList("${App.user!!.id}")
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data

        } else {
            ArrayList()
        }
    }


}
