/*
 * Shows a wearer's guard addresses in a swipe list and lets each row be deleted after a
 * confirmation dialog. initView builds the adapter over addressList, and getData refills that list
 * in place before the adapter redraws. Both delete and query run a repository call on the IO
 * dispatcher between showDialog and dismissDialog. A non-Success result becomes false or an empty
 * list. A successful delete, or a returning screen with RESULT_OK, triggers a fresh load.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.R
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.AddressRepository
import com.gy.jidian.ui.adapter.AddrAdapter
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.xrecyclerview.SwipeMenuItem
import com.gy.jidian.view.xrecyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddressManagerActivity: BaseActivity() {
    var adapter: AddrAdapter? = null

    var repository = AddressRepository()
    var wearerId = ""

    /**
     * Passed to AddrAdapter in initView and afterwards only cleared and refilled in place, each
     * time followed by notifyDataSetChanged.
     */
    private var addressList: MutableList<UserWearerGuard> = ArrayList()
    override fun getLayoutId() = R.layout.activity_address_manager

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "守护地址详情"
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)

        // A missing extra becomes the text "null" through toString, so wearerId is never a null
        // value here.
        wearerId = intent.getStringExtra("wearerId").toString()
        adapter = AddrAdapter(this@AddressManagerActivity, addressList, wearerId)
        val manager = LinearLayoutManager(this@AddressManagerActivity)
        findViewById<SwipeRecyclerView>(R.id.addr_list).layoutManager = manager
        // Each row gets one 50 by 50 delete icon in its right swipe menu.
        findViewById<SwipeRecyclerView>(R.id.addr_list).setSwipeMenuCreator { leftMenu, rightMenu, position ->
            val item = SwipeMenuItem(this)
            item.setImage(R.mipmap.icon_del)
            item.height = 50
            item.width = 50
            rightMenu.addMenuItem(item)
        }
        // The menu index i is used to look up addressList, so it depends on the list order
        // matching the rows on screen. The menu is closed before the confirmation opens.
        findViewById<SwipeRecyclerView>(R.id.addr_list).setOnItemMenuClickListener { bridge, i ->
            bridge.closeMenu()
            delGuradDialog(addressList[i].id.toString())
        }
        findViewById<SwipeRecyclerView>(R.id.addr_list).adapter = adapter
    }

    override fun onListener() {

    }

    fun delGuradDialog(id: String) {
        val dialog = MaterialDialog(this)
        dialog.title(text = "您确定要删除该地址吗")
        dialog.message(text = "删除该地址后，佩戴者将失去守护地址的保护")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "删除") {
            lifecycleScope.launch(Dispatchers.Main) {
                deleteGuard(id)
            }
        }
        dialog.negativeButton(text = "取消") {
            dialog.dismiss()
        }
        // Tying the dialog to this activity's lifecycle dismisses it when the activity is
        // destroyed.
        dialog.lifecycleOwner(this)

        dialog.show()
    }

    fun deleteGuard(id: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (delete(id)) {
                getData()
            } else {
                ToastUtil.makeText(this@AddressManagerActivity, "删除失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns the server's Boolean only on Result.Success. Any other result yields false, which
     * deleteGuard reports with a toast.
     */
    suspend fun delete(id: String): Boolean{
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.deleteAddress(id)
        }
        dismissDialog()
        if (result is Result.Success) {
            return result.data
        }
        return false
    }

    override fun initData() {
        getData()
    }

    /**
     * Clearing first removes stale rows while the query runs. Clearing again just before addAll,
     * with no suspension between the two, keeps overlapping loads from stacking their results.
     */
    fun getData() {
        addressList.clear()
        adapter!!.notifyDataSetChanged()
        lifecycleScope.launch(Dispatchers.Main) {
            addressList.clear()
            addressList.addAll(query())
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * A failed request returns an empty list, so the screen shows no rows rather than an error.
     */
    suspend fun query(): List<UserWearerGuard> {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.getAddressList(wearerId)
        }
        dismissDialog()
        if (result is Result.Success) {
            return result.data
        }

        return ArrayList()
    }

    /**
     * v is assumed non-null, and only the title bar's back button is handled.
     */
    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
        }
    }

    /**
     * Reloads on RESULT_OK whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            initData()
        }
    }
}
