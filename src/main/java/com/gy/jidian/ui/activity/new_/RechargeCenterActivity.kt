/*
 * Shows one wearer's binding details (name, phone, bound device and a list of guard addresses) and
 * lets the admin bind a device by scanning a QR code or unbind it. initView reads wearerId and
 * bindId from the launching intent and attaches an adapter backed by addressList. initData then
 * calls getData, which loads everything through query and fills the views and the list. Each
 * network call runs on Dispatchers.IO inside a lifecycleScope coroutine, with showDialog before it
 * and dismissDialog after it.
 */
package com.gy.jidian.ui.activity.new_

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.Device
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.bean.UserWearerInfo
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.AddressRepository
import com.gy.jidian.http.repository.FamilyRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.FamilyGuardAddrAdapter
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.android.synthetic.main.activity_recharge_center.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class RechargeCenterActivity : BaseActivity() {
    var adapter: FamilyGuardAddrAdapter? = null
    /**
     * Set in getData by comparing the wearer's adminId with the logged-in user's id. It decides
     * whether the scan and unbind buttons become visible.
     */
    var isAdmin = false
    var repository = FamilyRepository()
    var gRepository = AddressRepository()
    var addressList = mutableListOf<UserWearerGuard>()
    /**
     * Both ids come from int extras turned into strings, so a missing extra becomes "0" rather
     * than an empty string.
     */
    var wearerId = ""
    var bindId = ""

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.unbind -> {
                unBindDialog()
            }
            R.id.title_back -> finish()
            R.id.scan -> {
                // Request code 1 is the one onActivityResult treats as a scan result to parse.
                startActivityForResult(
                    Intent(this, FamilyScanActivity::class.java),
                    1
                )
            }
            R.id.add_gurad -> {
                // Passes the wearer name as currently shown on screen, which is empty until
                // getData has filled it.
                val intent = Intent(this, FamilyQRCodeActivity::class.java)
                intent.putExtra("wearerId", wearerId)
                intent.putExtra("wearerName", name.text.toString())
                startActivity(intent)
            }

        }
    }

    override fun initView() {
        title_text.text = "充值中心"
        title_back.setOnClickListener(this)
        scan.setOnClickListener(this)
        unbind.setOnClickListener(this)
        add_gurad.setOnClickListener(this)
        wearerId = intent.getIntExtra("wearerId", 0).toString()
        bindId = intent.getIntExtra("bindId", 0).toString()
        // The adapter receives this same list instance, so getData refills it in place instead of
        // replacing it.
        adapter = FamilyGuardAddrAdapter(this, wearerId, addressList)
        guard_list.layoutManager = LinearLayoutManager(this)
        guard_list.adapter = adapter

    }

    override fun initData() {
        getData()
    }

    private fun getData() {
        lifecycleScope.launch(Dispatchers.Main) {
            // A failed load makes query return null, which skips every UI update below without
            // showing any message.
            query()?.run {
                userWearer?.run {
                    this@RechargeCenterActivity.name.text = name
                    this@RechargeCenterActivity.phone.text = phone
                }
                // App.user!! throws if no user is logged in; the user id is converted to Int for
                // the comparison.
                isAdmin = userWearer.adminId == App.user!!.id.toInt()

                // With a device bound, only the admin gets the unbind button. Without one, the
                // admin gets the scan button and everyone else gets a message to wait for the
                // admin.
                if (device != null) {
                    device_name.text = device?.name
                    if (isAdmin){
                        unbind.visibility = View.VISIBLE
                    }
                }else{
                    if (isAdmin) {
                        device_name.text = "暂未绑定设备，请添加"
                        scan.visibility = View.VISIBLE
                    } else {
                        device_name.text = "暂未绑定设备，请等待管理员添加"
                    }
                }


                    // clear plus addAll keeps the list object the adapter holds, so
                    // notifyDataSetChanged sees the new rows.
                    addressList.clear()
                    addressList.addAll(guardList)
                    adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Any result other than Result.Success, whatever its cause, becomes null for the caller.
     */
    suspend fun query(): UserWearerInfo? {
        showDialog()
        val dResult = withContext(Dispatchers.IO) {
            repository.getFamilyInfo(bindId)
        }
        dismissDialog()
        return if (dResult is Result.Success) {
            dResult.data
        } else {
            null
        }
    }

    override fun onListener() {
    }

    override fun getLayoutId() = R.layout.activity_recharge_center

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {

                1 -> {
                    data?.run {
                        var result = extras!!.getString("SCAN_RESULT")
                        lifecycleScope.launch(Dispatchers.Main) {
                            try {
                                result?.run {
                                    // The scan text must be a JSON object. For example,
                                    // {"device":"abc"} yields deviceId "abc". Text that is not
                                    // JSON throws JSONException, and a JSON object without a
                                    // "device" key is silently ignored.
                                    val json = JSONObject(this)
                                    if (json.has("device")) {
                                        val deviceId = json.getString("device")
                                        updateDeviceView(addDevice(deviceId))
                                    }
                                }
                            } catch (e: Exception) {
                                if (e is JSONException) {
                                    ToastUtil.makeText(this@RechargeCenterActivity, "请扫描正确的二维码", Toast.LENGTH_LONG)
                                        .show()
                                } else {
                                    ToastUtil.makeText(
                                        this@RechargeCenterActivity,
                                        e.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                }

                // Request code 5 only triggers a full reload of the wearer info.
                5 -> getData()
            }


        }
    }

    /**
     * Toggles scan and unbind to opposite states: null shows the unbound text with scan visible,
     * and a device shows its name with unbind visible.
     */
    fun updateDeviceView(device: Device?) {
        if (device == null) {
            device_name.text = "暂未绑定设备，请添加"
            scan.visibility = View.VISIBLE
            unbind.visibility = View.GONE
        } else {
            device_name.text = device.name
            scan.visibility = View.GONE
            unbind.visibility = View.VISIBLE
        }
    }

    /**
     * A Success result yields the new device. Otherwise the error's message is shown as a toast
     * and null is returned, so updateDeviceView falls back to the unbound state.
     */
    suspend fun addDevice(deviceId: String): Device? {
        showDialog()
        val dResult = withContext(Dispatchers.IO) {
            if (App.user == null || App.user!!.id == null) return@withContext null
            repository.addDevice(wearerId, deviceId)
        }
        dismissDialog()
        return if (dResult is Result.Success) {
            dResult.data
        } else {
            val result = dResult as Result.Error
            ToastUtil.makeText(this, result.exception.message, Toast.LENGTH_LONG).show()
            null
        }
    }

    /**
     * Returns the server's boolean on success and null on failure. The caller does nothing when it
     * receives null.
     */
    suspend fun delDevice(): Boolean? {
        showDialog()
        val dResult = withContext(Dispatchers.IO) {
            if (App.user == null || App.user!!.id == null) return@withContext null
            repository.delDevice(wearerId)
        }
        dismissDialog()
        return if (dResult is Result.Success) {
            dResult.data
        } else {
            null
        }
    }

    /**
     * A successful delete reloads the whole screen through getData rather than removing the row
     * locally.
     */
    fun deleteGuard(id: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (delete(id))
                getData()
            else
                ToastUtil.makeText(this@RechargeCenterActivity, "解绑失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * index must be a valid position in addressList. On success only that entry's isEnable changes
     * locally, with no reload from the server.
     */
    fun updateGuardUse(index: Int, id: String, isEnable: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (update(id, isEnable.toString())) {
                addressList[index].isEnable = isEnable
                adapter!!.notifyDataSetChanged()
            } else
                ToastUtil.makeText(this@RechargeCenterActivity, "修改失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Counts as success only when the call succeeded and its data is exactly true; a false or null
     * payload counts as failure.
     */
    suspend fun update(id: String, isEnable: String): Boolean {
        showDialog()
        val dResult = withContext(Dispatchers.IO) {
            gRepository.updateGuardAddressUse(id, isEnable)
        }
        dismissDialog()
        return dResult is Result.Success && dResult.data == true
    }

    suspend fun delete(id: String): Boolean {
        showDialog()
        val dResult = withContext(Dispatchers.IO) {
            gRepository.deleteAddress(id)
        }
        dismissDialog()
        return dResult is Result.Success && dResult.data == true
    }

    /**
     * A true result shows success and resets the view to unbound; false shows a failure toast;
     * null shows nothing.
     */
    fun unBindDialog() {
        MaterialDialog(this).show {
            title(text = "您确定要解除绑定吗")
            message(text = "解除绑定后，佩戴者将获取不到该设备的使用权限")
            cornerRadius(res = R.dimen.corner)
            positiveButton(text = "解除") {
                lifecycleScope.launch(Dispatchers.Main) {
                    delDevice()?.run {
                        if (this) {
                            ToastUtil.makeText(this@RechargeCenterActivity, "解绑成功", Toast.LENGTH_LONG)
                                .show()
                            updateDeviceView(null)
                        } else {
                            ToastUtil.makeText(this@RechargeCenterActivity, "解绑失败", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            }
            negativeButton(text = "取消") {
                dismiss()
            }
            // Binds the dialog to this activity's lifecycle so that it is dismissed along with the
            // activity.
            lifecycleOwner(this@RechargeCenterActivity)
        }
    }

    /**
     * Only asks for confirmation. deleteGuard launches its own coroutine to do the delete and the
     * reload.
     */
    fun delGuradDialog(id: String) {
        MaterialDialog(this).show {
            title(text = "您确定要删除该地址吗")
            message(text = "删除该地址后，佩戴者将失去守护地址的保护")
            cornerRadius(res = R.dimen.corner)
            positiveButton(text = "删除") {
                lifecycleScope.launch(Dispatchers.Main) {
                    deleteGuard(id)
                }
            }
            negativeButton(text = "取消") {
                dismiss()
            }
            lifecycleOwner(this@RechargeCenterActivity)
        }
    }
}
