/*
 * Creates or edits a guarded address for one wearer. The intent may carry an address id, which
 * turns on edit mode and the delete button, and a wearer id. The map search result, the guard
 * toggles and the range list each write into the shared `address` object. Saving checks the
 * visible fields, then sends that object through the repository on the IO dispatcher. A successful
 * save or delete sets RESULT_OK and finishes, while leaving by back always goes through a
 * confirmation dialog.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.Address
import com.gy.jidian.http.repository.AddressRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.MapSearchActivity
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 新增守护地址
 */
class GuardAddressAddActivity : BaseActivity() {
    var isUpdate = false

    var repository = AddressRepository()
    /**
     * An empty value means a new address. A non-empty value, read in initView, makes insert()
     * update instead of add and enables deletion.
     */
    var id = "" //地址id
    /**
     * Stays empty when the intent has no "wearerId" extra, and is sent as-is in that case.
     */
    var wearerId = "" //守护对象id
    /**
     * Drives the selected icons and whether the range row shows. onClick keeps it in step with
     * address.isProtect.
     */
    var isGuard = true // 是否为守护
    /**
     * Holds the form values that insert() sends. They are filled by onActivityResult, setValue,
     * onClick and the name field at save time.
     */
    var address = Address("", "", "", "", "", "", "", "", "", "1")

    /**
     * 根据守护状态刷新选中图标
     */
    fun getGuard() {
        // This local shadows the field, so the field is read as this.isGuard. Exactly one of the
        // two icons gets seled: when isGuard is false, isguard shows unsel and notguard shows
        // seled.
        val isGuard = findViewById<ImageView>(R.id.isguard)
        isGuard.setBackgroundResource(
            if (this.isGuard)
                R.drawable.seled
            else
                R.drawable.unsel
        )


        val notGuard = findViewById<ImageView>(R.id.notguard)
        notGuard.setBackgroundResource(
            if (this.isGuard)
                R.drawable.unsel
            else
                R.drawable.seled
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address_add
    }

    override fun initView() {

        findViewById<TextView>(R.id.title_text).text = "新增守护地址"
        findViewById<TextView>(R.id.title_other_text).text = "完成"
        findViewById<RelativeLayout>(R.id.title_other).visibility = View.VISIBLE

        // These ids are handled in myOnClick. The two guard rows added below are handled first in
        // onClick, which then calls super.onClick.
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.address_addr).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_other).setOnClickListener(this)


        findViewById<LinearLayout>(R.id.ll_isguard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_notguard).setOnClickListener(this)
        findViewById<TextView>(R.id.guard_range).setOnClickListener(this)


        getGuard()


        // Matches the range row to the starting isGuard, which is true by default, so the row
        // starts visible.
        if (isGuard) {
            findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.GONE
        }

        // title_del gets a listener and becomes visible only for a non-empty id, so new addresses
        // cannot be deleted.
        val id = intent.getStringExtra("id")
        if (!id.isNullOrEmpty()) {
            this.id = id
            findViewById<RelativeLayout>(R.id.title_del).setOnClickListener(this)
            findViewById<RelativeLayout>(R.id.title_del).visibility = View.VISIBLE
        }

        val wearerId = intent.getStringExtra("wearerId")
        if (!wearerId.isNullOrEmpty()) {
            this.wearerId = wearerId
        }


    }


    override fun initData() {
        // Sets the default radius, so protectRadius is "50" and guard_range is non-empty, which
        // already passes the range check in save.
        setValue("50米")
    }

    /**
     * 网络
     */
    suspend fun insert(): Boolean {
        // The progress dialog wraps the IO call. On success the repository's Boolean is returned.
        // On error the exception message is toasted and false is returned. Adding reads
        // App.user!!.id, so a user must be logged in.
        showDialog()
        val result = withContext(Dispatchers.IO) {
            // An existing address (an id from the intent) is saved over its id.
            if (id.isNotEmpty()) repository.updateAddress(id, wearerId, address.name, address.address,
                address.latitude, address.longitude, address.protectRadius, address.isProtect)
            else repository.addAddress(
                App.user!!.id,
                wearerId,
                address.name,
                address.address,
                address.latitude,
                address.longitude,
                address.protectRadius,
                address.isProtect
            )
        }
        dismissDialog()

        return when (result) {
            is Result.Success -> {
                result.data
            }
            is Result.Error -> {
                Toast.makeText(this, result.exception.message.toString(), Toast.LENGTH_SHORT).show()
                false
            }
        }
    }

    /**
     * 网络
     */
    suspend fun delete(): Boolean {
        // Unlike insert(), a failed delete shows no message; it just returns false and the screen
        // stays open.
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.deleteAddress(id)
        }
        dismissDialog()

        return when (result) {
            is Result.Success -> {
                result.data
            }
            is Result.Error -> false
        }
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            // Each toggle updates the flag, the icons, the range row and isProtect together ("1"
            // guarded, "0" not). protectRadius is not cleared, so it is still sent when unguarded.
            R.id.ll_isguard -> {
                findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.VISIBLE
                isGuard = true
                getGuard()

                address.isProtect = "1"
            }

            R.id.ll_notguard -> {
                findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.GONE
                isGuard = false
                getGuard()

                address.isProtect = "0"
            }
        }
        super.onClick(v)
    }

    /**
     * 网络
     */
    private suspend fun updateLoaclAddress(): List<Address> {
        // Loads the current user's guard addresses. On error it returns an empty list, so a caller
        // cannot tell a failure from having no addresses.
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.getGuardAddressList(App.user!!.id)
        }
        dismissDialog()

        return when (result) {
            is Result.Success -> {
                result.data
            }
            is Result.Error -> {
                ArrayList()
            }
        }
    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> openBackDialog()
            R.id.address_addr -> {  //地址选择
                // Request code 1. onActivityResult does not check the code, so any OK result with
                // data is treated as a map pick.
                startActivityForResult(Intent(this, MapSearchActivity::class.java), 1)
            }
            R.id.title_other -> { //确认保存
                // The name and the picked address text must both be non-empty. The range is
                // required only while guarding.
                if (findViewById<EditText>(R.id.address_name).text.isEmpty() || findViewById<TextView>(
                        R.id.address_addr
                    ).text.isEmpty()
                ) {
                    ToastUtil.makeText(this, "请填写完成后保存", Toast.LENGTH_LONG).show()
                    return
                }
                if (isGuard && findViewById<TextView>(R.id.guard_range).text.isEmpty()) {
                    ToastUtil.makeText(this, "请填写完成后保存", Toast.LENGTH_LONG).show()
                    return
                }

                // Replaces the name set by the map pick with whatever the user typed.
                address.name = findViewById<EditText>(R.id.address_name).text.toString()


                // insert() switches to IO itself, so this coroutine stays on the main thread for
                // the toasts and finish(). On false the form stays open for a retry.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (insert()) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }

            }
            R.id.guard_range -> rangeDialog()
            R.id.title_del -> if (id.isNotEmpty()) deleteDialog()

        }
    }

    /**
     * 地址选择回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves address unchanged. Each extra is asserted non-null, so the
        // picker must return all five keys.
        if (resultCode == RESULT_OK && data != null) {
            address.city = data.getStringExtra("city")!!
            address.name = data.getStringExtra("name")!!
            address.address = data.getStringExtra("address")!!
            address.latitude = data.getStringExtra("lat")!!
            address.longitude = data.getStringExtra("lng")!!
            findViewById<TextView>(R.id.address_addr).text = address.address
        }

    }

    /**
     * 删除dialog
     */
    private fun deleteDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "提示")
        dialog.message(text = "您确认要删除该守护地址吗？")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "删除") {
            lifecycleScope.launch(Dispatchers.Main) {
                // The dialog is dismissed before delete() shows its own progress dialog.
                dialog.dismiss()
                if (delete()) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
        dialog.negativeButton(text = "取消") {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 选择范围列表
     */
    fun rangeDialog() {
        // Labels are metres. setValue strips the unit, so picking "200米" sets protectRadius to
        // "200".
        val contentItems = arrayOf("20米", "30米", "50米", "100米", "200米", "500米", "1000米", "2000米")
        val dialog = MaterialDialog(this)
        dialog.title(text = "请选择守护范围")

        dialog.listItems(items = contentItems.toList()) { _, _, text ->
            setValue(text.toString())
        }
        dialog.cancelOnTouchOutside(false)

        dialog.show()
    }


    fun setValue(s: String) {
        findViewById<TextView>(R.id.guard_range).text = s
        // For example, "50米" becomes "50". The label keeps the unit, and only the number is sent.
        address.protectRadius = s.replace("米", "")
    }


    override fun onBackPressed() {
        // The system back routes through the same confirmation as the title back button.
        openBackDialog()
    }

    /**
     * 返回dialog
     */
    fun openBackDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "您确定要放弃添加吗")
        dialog.message(text = "放弃后，添加内容不会被保存")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "确定") {
            // Finishes without setResult, so the caller gets the default cancelled result and
            // nothing is saved.
            finish()
        }
        dialog.negativeButton(text = "取消") {
            dialog.dismiss()
        }
        // Binds the dialog to this activity's lifecycle, so it is dismissed if the activity is
        // destroyed while it shows.
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    override fun onListener() {

    }

}
