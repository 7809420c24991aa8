/*
 * Shows the signed-in user's avatar and name from App.user, and lets the user rename themselves or
 * replace the avatar. Saving a name checks that the field is not empty, shows the shared progress
 * dialog and calls updateUser in a lifecycle coroutine; on success it writes the name back to
 * App.user and closes the screen. Tapping the avatar opens a single-image picker. onActivityResult
 * compresses the picked image on the IO dispatcher and hands it to updateHead, which uploads it
 * and, on success, stores the returned path and reloads the avatar.
 */
package com.gy.jidian.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.datePicker
import com.afollestad.materialdialogs.list.listItems
import com.donkingliang.imageselector.utils.ImageSelector
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.serverUrl
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.Utils
import com.gy.jidian.util.loadRoundImg
import com.gy.jidian.util.v2.ToastUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_mine.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban

class MineActivity : BaseActivity() {

    /**
     * Set by setValue to the index picked in selectSex: 0 for the first list item, 1 for the
     * second.
     */
    var gender = 0

    /**
     * Paths returned by the image selector; onActivityResult fills it and selectHead empties it
     * before a new pick.
     */
    private var mSelectPath: ArrayList<String>? = null

    /**
     * Created on first use and reused by both the name save and the avatar upload.
     */
    private var progressDialog: ProgressDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mine
    }

    override fun initData() {

    }

    override fun initView() {
        // The image URL is the serverUrl base joined with the user's relative avatar path;
        // App.user must already be set or the !! throws.
        loadRoundImg(head!!, serverUrl("http://203.0.113.10:8087") + App.user!!.avatar)
        username.setText(App.user!!.name)
        title_text.text = "个人信息"
        // The activity itself is the click listener for these three views; myOnClick switches on
        // their ids.
        title_back.setOnClickListener(this)
        save.setOnClickListener(this)
        head.setOnClickListener(this)
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.head -> {
                selectHead()
            }
            R.id.save -> {
                // Only an empty field is rejected, so a name of spaces still gets sent.
                if (username.text.isNullOrEmpty()) {
                    ToastUtil.makeText(this, "存在问题数据，请核实后提交", Toast.LENGTH_LONG).show()
                    return
                }
                showProgressDialog()
                lifecycleScope.launch(Dispatchers.Main) {
                    // A request that fails on the way counts as not updated.
                    val response = runCatching { WanRetrofitClient.service.updateUser(App.user!!.id, username.text.toString()) }.getOrNull()
                    // A null response, a thrown call and a non-success reply all keep the screen
                    // open with no message. On success the cached App.user name is updated without
                    // refetching the user.
                    if (response?.success == true) {
                        App.user?.name = username.text.toString()
                        ToastUtil.makeText(this@MineActivity, "修改成功", Toast.LENGTH_LONG).show()
                        this@MineActivity.finish()
                    }
                    // This runs on every outcome, including after finish().
                    dismissProgressDialog()
                }
            }
            R.id.title_back -> {
                finish()
            }
        }
    }

    fun selectSex() {
        val sex = arrayOf("女", "男")
        MaterialDialog(this).show {
            cornerRadius(res = R.dimen.corner)
            title(text = "请选择您的性别")
            listItems(items = sex.toList()) { dialog, index, text ->
                setValue(text.toString(), index)
            }
        }
    }

    fun setValue(text: String, index: Int) {
        gender = index
    }

    fun selectBrithday() {
        MaterialDialog(this).show {
            cornerRadius(res = R.dimen.corner)
            datePicker { dialog, datetime ->
                val birthday = Utils.getDate(datetime.timeInMillis)
                setBirthday(birthday)
            }
        }
    }

    fun setBirthday(s: String) {
    }

    fun selectHead() {
        mSelectPath?.let {
            if (it.size > 0) {
                mSelectPath!!.clear()
            }
        }
        // Only one image can be picked, and it comes back through onActivityResult under
        // REQUEST_HEAD.
        ImageSelector.builder().setSingle(true).start(this, REQUEST_HEAD)
    }

    /**
     * These request codes are matched in onActivityResult.
     */
    val REQUEST_HEAD = 1
    val REQUEST_CUT = 2

    fun updateHead(path: String) {
        showProgressDialog()
        // Errors while building the request parts are caught here; the upload coroutine runs
        // after this block returns, and a failed upload leaves the avatar as it was.
        try {
            // The file is sent in form field "head" as head.png with type image/png.
            val body = RequestBody.create(MediaType.parse("image/png"), File(path))
            val photo: MultipartBody.Part =
                MultipartBody.Part.createFormData("head", "head.png", body)
            lifecycleScope.launch(Dispatchers.Main) {
                // The user id goes as a second part with no media type.
                val response = runCatching { WanRetrofitClient.service.updateHead(
                    photo,
                    RequestBody.create(null, App.user!!.id)
                ) }.getOrNull()
                dismissProgressDialog()
                if (response?.success == true) {
                    // The path the server returns becomes the new relative avatar path used by
                    // reLoadHead.
                    App.user?.avatar = response.data!!
                    reLoadHead()
                }
            }
        } catch (ex: Exception) {
            LogUtil.e("Error", ex.toString())
        }
    }

    fun reLoadHead() {
        loadRoundImg(head!!, serverUrl("http://203.0.113.10:8087") + App.user!!.avatar)
    }

    private fun showProgressDialog() {
        // The dialog is created once and shown again for each request.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
        }
        progressDialog?.show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the path list and avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_HEAD -> {
                    mSelectPath = data!!.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
                    // Compress the picked image off the main thread, then upload it
                    lifecycleScope.launch(Dispatchers.IO) {
                        val file: File
                        // Luban leaves images under 100 KB uncompressed; get() blocks, and one
                        // path is loaded, so the first result is used.
                        file = (Luban.with(this@MineActivity).load(mSelectPath!![0])
                            .ignoreBy(100).get())[0]

                        // Work switches back to Main because updateHead shows a dialog and starts
                        // its upload from the UI thread.
                        withContext(Dispatchers.Main) {
                            updateHead(file.path)
                        }

                    }
                }
                REQUEST_CUT -> {
                }
                else -> {}
            }
        }
    }

}
