/*
 * Shows one family member looked up by bind id, with their name, phone, bound device and list of
 * guard addresses, and lets an admin bind a device by scanning a QR code or unbind it. Each
 * repository call goes through a suspend helper that shows the progress dialog, runs the call on
 * the IO dispatcher and turns the Result into a value, null or false. Coroutines on the main
 * dispatcher then update the views. initView has to run before initData, because getData uses
 * bindId and the adapter, and both are set up there.
 */
package com.gy.jidian.ui.activity.new_

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class FamilyDetailActivity : BaseActivity() {
    var repository = FamilyRepository()
    var gRepository = AddressRepository()
    var adapter: FamilyGuardAddrAdapter? = null
    /**
     * This exact list object is handed to the adapter, so it is changed in place (clear/addAll or
     * element edits) and then notified, never reassigned.
     */
    var addressList: MutableList<UserWearerGuard> = ArrayList()
    /**
     * Holds the int intent extra as a string; a missing extra gives "0".
     */
    var wearerId = ""
    /**
     * The key query sends to the repository to load the family info; it follows the same
     * missing-extra rule as wearerId.
     */
    var bindId = ""
    /**
     * Set by getData from comparing the wearer's adminId with the logged-in user's id; it decides
     * whether unbind and scan are shown.
     */
    var isAdmin = false

    /**
     * The views registered in initView share this handler; request code 1 for the scanner is
     * matched in onActivityResult.
     */
    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.scan -> {
                val intent = Intent(this, FamilyScanActivity::class.java)
                startActivityForResult(intent, 1)
            }
            R.id.title_share -> {
                val qrIntent = Intent(this, FamilyQRCodeActivity::class.java)
                qrIntent.putExtra("wearerId", wearerId)
                // Passes whatever name is on screen, so before getData fills it this is the
                // layout's own text.
                qrIntent.putExtra("wearerName", findViewById<TextView>(R.id.name).text.toString())
                startActivity(qrIntent)
            }
            R.id.unbind -> {
                unBindDialog()
            }
            R.id.title_back -> finish()
        }
    }

    override fun initData() {
        getData()
    }

    private fun getData() {
        lifecycleScope.launch(Dispatchers.Main){
            // query returns null on any non-Success result, and then no view is touched.
            val data = query()?:return@launch
            data.userWearer?.let{
                findViewById<TextView>(R.id.name).text = it.name
                findViewById<TextView>(R.id.phone).text = it.phone
            }
            // The logged-in user's id is converted to Int before comparing with adminId.
            isAdmin = data.userWearer.adminId == App.user!!.id.toInt()
            // If a device is present, its name is shown and unbind appears only for the admin. If
            // none, the admin gets the add hint and the scan button, and others get a
            // wait-for-admin hint.
            data.device?.let{
                findViewById<TextView>(R.id.device_name).text = it.name
                if (isAdmin){
                    findViewById<Button>(R.id.unbind).visibility = View.VISIBLE
                }
            }?: run {
                if (isAdmin){
                    findViewById<TextView>(R.id.device_name).text = "暂未绑定设备，请添加"
                    findViewById<ImageView>(R.id.scan).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.device_name).text = "暂未绑定设备，请等待管理员添加"
                }
            }
                // Refills the shared list in place so the adapter sees the new guard addresses.
                addressList.clear()
                addressList.addAll(data.guardList)
                adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Called after a scan adds a device (with the result) and after a successful unbind (with
     * null); scan and unbind are always toggled opposite to each other, and isAdmin is not
     * consulted.
     */
    fun updateDeviceView(device: Device?) {
        if (device == null) {
            findViewById<TextView>(R.id.device_name).text = "暂未绑定设备，请添加"
            findViewById<ImageView>(R.id.scan).visibility = View.VISIBLE
            findViewById<Button>(R.id.unbind).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.device_name).text = device.name
            findViewById<ImageView>(R.id.scan).visibility = View.GONE
            findViewById<Button>(R.id.unbind).visibility = View.VISIBLE
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_family_detail
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "家人详情"
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_share).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.title_share).setOnClickListener(this)
        findViewById<Button>(R.id.unbind).setOnClickListener(this)
        findViewById<ImageView>(R.id.scan).setOnClickListener(this)
        // getIntExtra defaults to 0, so an absent extra becomes "0".
        wearerId = intent.getIntExtra("wearerId", 0).toString()
        bindId = intent.getIntExtra("bindId", 0).toString()
        // The adapter gets this activity, the wearer id and the shared list.
        adapter = FamilyGuardAddrAdapter(this, wearerId, addressList)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.guard_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.guard_list).adapter = adapter
    }

    override fun onListener() {
    }

    /**
     * Wraps the IO call in showDialog/dismissDialog and reduces the outcome to the data or null.
     */
    suspend fun query(): UserWearerInfo? {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.getFamilyInfo(bindId)
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data
        } else {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 is the scanner result; request 5 reloads the whole screen through getData.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if (data != null) {
                        val bundle = data!!.extras
                        // The scanner text arrives under "SCAN_RESULT". Text like {"device":"abc"}
                        // leads to addDevice("abc"), while valid JSON without a "device" key is
                        // silently ignored.
                        val result = bundle!!.getString("SCAN_RESULT")
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (result == null) return@launch
                            try {
                                val jsonObject = JSONObject(result)
                                 if (jsonObject.has("device")){
                                     val deviceId = jsonObject.getString("device")
                                     val device = addDevice(deviceId)
                                     updateDeviceView(device)
                                }
                            } catch (e: Exception) {
                                // Text that is not JSON gets the ask-for-a-correct-QR toast; any
                                // other exception shows its own message.
                                if (e is JSONException) {
                                    ToastUtil.makeText(this@FamilyDetailActivity, "请扫描正确的二维码", Toast.LENGTH_LONG).show()
                                }else {
                                    ToastUtil.makeText(this@FamilyDetailActivity, e.message, Toast.LENGTH_LONG).show()
                                }
                            }
                        }

                    }
                }
                5 -> {
                    getData()
                }
            }

        }
    }

    /**
     * With no logged-in user, the IO block yields null. That is not a Success, and with no Error
     * message the toast falls back to the please-login text. A Result.Error shows its exception
     * message instead.
     */
    suspend fun addDevice(deviceId: String): Device? {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            if (App.user == null || App.user!!.id == null) {
                return@withContext null
            }
            repository.addDevice(wearerId, deviceId)
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data
        } else {
            ToastUtil.makeText(this, (result as? Result.Error)?.exception?.message ?: "请先登录", Toast.LENGTH_LONG).show()
            null
        }
    }

    /**
     * Has three outcomes: null when there is no user or the call fails, otherwise the server's
     * true or false. unBindDialog returns silently on null.
     */
    suspend fun delDevice(): Boolean? {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            if (App.user == null || App.user!!.id == null) {
                return@withContext null
            }
            repository.delDevice(wearerId)
        }
        dismissDialog()
        return if (result is Result.Success<Boolean>) {
            result.data
        } else {
            null
        }
    }

    /**
     * isEnable is sent as a string. A Success must carry non-null data because of the !! on it.
     */
    suspend fun update(id: String, isEnable: String): Boolean {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            gRepository.updateGuardAddressUse(id, isEnable)
        }
        dismissDialog()
        return if (result is Result.Success<Boolean>) {
            result.data!!
        } else {
            false
        }
    }

    /**
     * On success this edits the element at index locally instead of refetching, so index must
     * still be within addressList; on failure a short toast is shown.
     */
    fun updateGuardUse(index: Int, id: String, isEnable: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (update(id, isEnable.toString())) {
                addressList[index].isEnable = isEnable
                adapter!!.notifyDataSetChanged()
            } else {
                ToastUtil.makeText(this@FamilyDetailActivity, "修改失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Has the same dialog and Result handling as update, but deletes the guard address by id.
     */
    suspend fun delete(id: String): Boolean {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            gRepository.deleteAddress(id)
        }
        dismissDialog()
        return if (result is Result.Success<Boolean>) {
            result.data!!
        } else {
            false
        }
    }

    /**
     * Unlike updateGuardUse, a successful delete reloads everything through getData instead of
     * editing the list.
     */
    fun deleteGuard(id: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (delete(id)) {
                getData()
            } else {
                ToastUtil.makeText(this@FamilyDetailActivity, "解绑失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The confirm button runs delDevice and, on true, switches the view to the no-device state
     * with updateDeviceView(null).
     */
    fun unBindDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "您确定要解除绑定吗")
        dialog.message(text = "解除绑定后，佩戴者将获取不到该设备的使用权限")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "解除") {
            lifecycleScope.launch(Dispatchers.Main) {
                val unbind = delDevice()
                if (unbind == null) return@launch
                if (unbind) {
                    ToastUtil.makeText(this@FamilyDetailActivity, "解绑成功", Toast.LENGTH_LONG).show()
                    updateDeviceView(null)
                } else {
                    ToastUtil.makeText(this@FamilyDetailActivity, "解绑失败", Toast.LENGTH_LONG).show()
                }

            }
        }
        dialog.negativeButton(text = "取消") { dialog.dismiss() }
        // Binds the dialog to this activity's lifecycle so it is dismissed when the activity is
        // destroyed.
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    /**
     * The confirm button hands the id to deleteGuard, which starts its own coroutine for the
     * request and refresh.
     */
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
        dialog.negativeButton(text = "取消") { dialog.dismiss() }
        dialog.lifecycleOwner(this)
        dialog.show()
    }
}
