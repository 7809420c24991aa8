/*
 * Edits one guard address for a wearer: it loads the stored record, lets the user change its name,
 * its location (picked in MapSearchActivity), whether guarding is on, and its radius, then saves
 * it through AddressRepository. The shared state is the address object. Loading, the map result,
 * the on/off toggle and the radius dialog all write to it, and update() sends its fields as
 * strings. initView must read the intent extras before initData uses id. query and update run the
 * repository call on the IO dispatcher between showDialog and dismissDialog, and the UI is changed
 * back on the main thread.
 */
package com.gy.jidian.ui.activity.v2

import android.app.Activity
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
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.R
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.AddressRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.MapSearchActivity
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GuardAddressEditActivity : BaseActivity() {

    var isUpdate = false
    var repository = AddressRepository()
    /**
     * Decimal string of the "guardId" int extra, set in initView; it is "0" when the extra is
     * absent.
     */
    var id = ""
    var wearerId = ""
    /**
     * Mirrors address.isEnable (1 = true). It decides which icon is selected and whether the range
     * row is shown.
     */
    var isGuard = true
    /**
     * Working copy of the record; update() sends its fields, so every edit must be written here as
     * well as to the views.
     */
    var address = UserWearerGuard()


    /**
     * Shows the two option icons as a pair: exactly one of isguard and notguard gets the selected
     * drawable.
     */
    fun getGuard() {
        findViewById<ImageView>(R.id.isguard).setBackgroundResource(if (isGuard) R.drawable.seled else R.drawable.unsel)
        findViewById<ImageView>(R.id.notguard).setBackgroundResource(if (isGuard) R.drawable.unsel else R.drawable.seled)
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "编辑守护地址"
        findViewById<TextView>(R.id.title_other_text).text = "完成"
        findViewById<RelativeLayout>(R.id.title_other).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.is_pro).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.address_addr).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_other).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_isguard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_notguard).setOnClickListener(this)
        findViewById<TextView>(R.id.guard_range).setOnClickListener(this)

        wearerId = intent.getStringExtra("wearerId").toString()
        id = intent.getIntExtra("guardId", 0).toString()
        // isGuard is still its default true here, so the range row starts visible until initData
        // applies the loaded record.
        getGuard()
        if (isGuard) {
            findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.GONE
        }
    }


    /**
     * Replaces address with the loaded record only on Result.Success; any other result leaves it
     * unchanged and returns false.
     */
    suspend fun query(addressId: String): Boolean {
        showDialog()
        //withContext切换到IO线程
        val result = withContext(Dispatchers.IO) { repository.getAddressById(addressId) }
        dismissDialog()
        return when (result) {
            is Result.Success -> {
                address = result.data
                true
            }
            else -> false
        }
    }

    /**
     * Returns the success payload as the save outcome; any non-success result counts as false.
     */
    suspend fun update(): Boolean {
        showDialog()
        //withContext切换到IO线程
        val result = withContext(Dispatchers.IO) { repository.updateAddress(id, wearerId, address.guardName, address.address, address.guardLat.toString(), address.guardLng.toString(), address.guardRangen.toString(), address.isEnable.toString()) }
        dismissDialog()
        return when (result) {
            is Result.Success -> {
                result.data
            }
            else -> false
        }
    }

    override fun initData() {
        LogUtil.e("guardId", id)

        if (id.isNotEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                // If the load fails, the form keeps its empty defaults.
                if (query(id)) {
                    findViewById<EditText>(R.id.address_name).setText(this@GuardAddressEditActivity.address.guardName)
                    findViewById<TextView>(R.id.address_addr).setText(this@GuardAddressEditActivity.address.address)
                    // The toggle follows the loaded isEnable, and the range row is shown or hidden
                    // to match.
                    isGuard = this@GuardAddressEditActivity.address.isEnable == 1
                    findViewById<TextView>(R.id.guard_range).setText(this@GuardAddressEditActivity.address.guardRangen.toString() + "米")
                    getGuard()
                    if (isGuard) {
                        findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onListener() {

    }


    /**
     * Only the two toggle rows are handled here, and each keeps isGuard and address.isEnable in
     * step; every other click falls through to super.onClick.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ll_isguard -> {
                findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.VISIBLE
                isGuard = true
                getGuard()
                address.isEnable = 1

            }
            R.id.ll_notguard -> {
                findViewById<RelativeLayout>(R.id.guard_rl_range).visibility = View.GONE
                isGuard = false
                getGuard()
                address.isEnable = 0
            }
        }
        super.onClick(v)
    }

    /**
     * Handles the picker, range, back and save clicks.
     */
    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.address_addr -> {
                val intent = Intent(this, MapSearchActivity().javaClass)
                // Request code 1; onActivityResult does not check it.
                startActivityForResult(intent, 1)
            }
            R.id.guard_range -> {
                rangeDialog()
            }
            R.id.title_back -> {
                openBackDialog()
            }
            R.id.title_other -> { //完成
                // The name and address must be non-empty; the range is required only while
                // guarding is on.
                if (findViewById<EditText>(R.id.address_name).text.isNullOrEmpty() || findViewById<TextView>(R.id.address_addr).text.isNullOrEmpty()) {
                    ToastUtil.makeText(this@GuardAddressEditActivity, "请填写完成后保存", Toast.LENGTH_LONG).show()
                    return
                }
                if (isGuard) {
                    if (findViewById<TextView>(R.id.guard_range).text.isNullOrEmpty()) {
                        ToastUtil.makeText(this@GuardAddressEditActivity, "请填写完成后保存", Toast.LENGTH_LONG).show()
                        return
                    }
                }
                // Runs after any map result, so the typed name replaces the name the picker wrote
                // into address.guardName.
                address.guardName = findViewById<EditText>(R.id.address_name).text.toString()
                lifecycleScope.launch(Dispatchers.Main) {
                    // On a failed save the screen stays open with its edits, and no error is shown
                    // here.
                    if (update()) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result with data copies the name, address, lat and lng extras into address. The
        // lat and lng strings are parsed to Double, and only the address text view is refreshed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            address.guardName = data.getStringExtra("name")!!
            address.address = data.getStringExtra("address")!!
            address.guardLat = data.getStringExtra("lat")!!.toDouble()
            address.guardLng = data.getStringExtra("lng")!!.toDouble()
            findViewById<TextView>(R.id.address_addr).setText(address.address)
        }
    }

    fun rangeDialog() {
        // Each entry is a number followed by the "米" suffix, and setValue relies on that format.
        val contentItems = arrayOf("20米", "30米", "50米", "100米", "200米", "500米", "1000米", "2000米")
        MaterialDialog(this).show {
            title(text = "请选择守护范围")
            listItems(items = contentItems.asList()) { dialog, index, text ->
                // Invoked when a list item is selected
                setValue(text.toString())
            }
            // Stops a tap outside the list from closing it, so the dialog closes only through a
            // selection or the dialog's own dismissal.
            cancelOnTouchOutside(false)
        }
    }

    /**
     * Strips the suffix to store the radius as an int: "200米" becomes "200", which becomes 200 in
     * address.guardRangen.
     */
    fun setValue(s: String) {
        findViewById<TextView>(R.id.guard_range).text = s
        address.guardRangen = s.replace("米", "").toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address_add
    }


    /**
     * Back always asks for confirmation instead of finishing at once.
     */
    override fun onBackPressed() {
        openBackDialog()
    }

    /**
     * Confirming finishes without saving or setting a result; cancelling only dismisses the
     * dialog. lifecycleOwner(this) ties the dialog to this activity's lifecycle.
     */
    fun openBackDialog() {
        val dialog = MaterialDialog(this@GuardAddressEditActivity)
                .title(text = "您确定要放弃修改吗")
                .message(text = "放弃后，修改内容不会被保存")
                .cornerRadius(res = R.dimen.corner)
                .positiveButton(text = "确定") {
                    finish()
                }
                .negativeButton(text = "取消") {
                    it.dismiss()
                }
                .lifecycleOwner(this)
        dialog.show()
    }

}
