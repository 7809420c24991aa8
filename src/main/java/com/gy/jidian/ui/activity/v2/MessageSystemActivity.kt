/*
 * Shows the signed-in user's system messages in a list, or a no-data panel when there are none.
 * initView sets the title and back button and attaches a SystemMessageAdapter built over
 * messageList. initData then launches a coroutine that awaits query, refills that same list and
 * chooses which view to show.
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
import com.gy.jidian.ui.adapter.v2.SystemMessageAdapter
import com.gy.jidian.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageSystemActivity : BaseActivity() {
    var repository = MessageRepository()


    /**
     * The same instance is passed to the adapter in initView, so initData clears and refills it in
     * place instead of assigning a new list.
     */
    var messageList = mutableListOf<Message>()
    var adapter: SystemMessageAdapter? = null


    override fun initData() {

        // Runs on Main so the visibility changes and notifyDataSetChanged after query happen on
        // the UI thread, while query suspends during the IO fetch.
        lifecycleScope.launch(Dispatchers.Main) {
            messageList.clear()
            messageList.addAll(query())

            LogUtil.e("messageList", "${messageList.size}")
            if (messageList.size == 0) {
                findViewById<RecyclerView>(R.id.message_list).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.nodata).setVisibility(View.VISIBLE)
            } else {
                findViewById<RecyclerView>(R.id.message_list).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.nodata).setVisibility(View.GONE)
                // Relies on initView having created the adapter first, otherwise the !! throws.
                // The empty branch above never touches the adapter.
                adapter!!.notifyDataSetChanged()
            }

        }
    }

    override fun initView() {


        findViewById<TextView>(R.id.title_text).setText(resources.getString(R.string.system_message))
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        adapter = SystemMessageAdapter(this, messageList)

        findViewById<RecyclerView>(R.id.message_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.message_list).setAdapter(adapter)
    }


    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()

        }

    }

    override fun onListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_msg
    }

    suspend fun query(): List<Message> {
        LogUtil.e(App.user?.id)
        showDialog()
        val result = withContext(Dispatchers.IO) {
            if (App.user == null) return@withContext null
            if (App.user!!.id == null) return@withContext null
            repository.getSystemMsgList("${App.user!!.id}")
        }
        dismissDialog()
        // A null result (no user, or no user id) and any non-Success result both become an empty
        // list, so initData then shows the no-data view.
        return if (result is Result.Success) {
            result.data

        } else {
            ArrayList()
        }
    }
}
