/*
 * Lists the signed-in user's families and offers a button to add a device. Each onResume calls
 * getData. getData fetches the list off the main thread. Back on Main, it refills the shared
 * familyList, notifies the adapter and shows the list, or hides the list when the result is not a
 * Success.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.WearerDeviceActivity
import com.gy.jidian.ui.adapter.v2.FamilyListAdapter

import kotlinx.android.synthetic.main.activity_v2_family_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyListActivity : BaseActivity() {

    var adapter: FamilyListAdapter? = null
    var repository: FamilyRepository = FamilyRepository()
    /**
     * getData refills this list in place rather than reassigning it, so the reference handed to
     * the adapter in initView stays the same.
     */
    var familyList: MutableList<FamilyBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_family_list
    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when(v!!.id){
            R.id.title_back->{
                finish()
            }
        }
    }

    override fun initData() {

    }

    override fun initView() {
        title_text.text = "家庭列表"
        title_back.setOnClickListener(this)
        adapter = FamilyListAdapter(this, familyList)
        family_view.layoutManager = LinearLayoutManager(this)
        family_view.adapter = adapter

        add_device.setOnClickListener {
            startActivity(Intent(this, WearerDeviceActivity().javaClass))
        }
    }

    fun getData(){
        lifecycleScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                // With no user or no user id the block yields null, which falls to the else branch
                // below and hides the list.
                val userId =(App.user?:return@withContext null).id?:return@withContext null
                repository.familyList(userId)
            }

            when(result){
                is Result.Success->{
                    familyList.clear()
                    familyList.addAll(result.data)
                    // Relies on initView having already set adapter; if this branch ran first, the
                    // !! would throw.
                    adapter!!.notifyDataSetChanged()
                    family_view.visibility = View.VISIBLE
                }
                else->{
                    family_view.visibility = View.GONE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }
}
