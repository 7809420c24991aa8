/*
 * Collects a feedback text, an optional contact and up to three compressed images, then posts them
 * to the server as one multipart request. Tapping the title's submit text runs uploadFeedBack,
 * which calls upload on the main thread. upload checks the text, shows a dialog, builds the
 * request parts on the IO dispatcher, then hides the dialog and turns the repository Result into a
 * non-empty string on success. imageList is filled in onActivityResult once the selector returns
 * paths and Luban compresses them; the adapter holds that same list, so each add is followed by
 * notifyDataSetChanged.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.imageselector.utils.ImageSelector
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.v2.FeedBackImageAdapter
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.android.synthetic.main.activity_v2_feed_back.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class FeedBackActivity : BaseActivity() {

    var repository: UserRepository = UserRepository()

    /**
     * Paths of the compressed images to upload; the same list object is passed to the adapter, so
     * changes made here appear in the RecyclerView once it is notified.
     */
    var imageList: MutableList<String> = mutableListOf<String>()
    var adapter: FeedBackImageAdapter? = null

    val REQUEST_IMAGE = 1

    /**
     * Image limit: openImageFile compares imageList.size with it and asks the selector only for
     * the slots still free.
     */
    var maxCount = 3


    var selected: ArrayList<String> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_feed_back
    }

    override fun initView() {
        title_text.text = "用户反馈"

        title_back.setOnClickListener(this)

        image_list.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        adapter = FeedBackImageAdapter(this, imageList)
        image_list.adapter = adapter

        title_other.visibility = View.VISIBLE
        title_other_text.text = "提交"
        title_other_text.setTextColor(resources.getColor(R.color.colorPrimary))
        title_other_text.setOnClickListener(this)

        fb_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current character count, e.g. "abc" shows 3/200; this code only
                // displays the number and does not limit input.
                num.text = "${s.toString().length}/200"
            }

        })

    }

    override fun initData() {

    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()

            R.id.title_other_text -> {
                uploadFeedBack()
            }
        }
    }

    fun uploadFeedBack() {
        // Launched on Main so the toast and finish run on the UI thread after upload resumes; an
        // empty result (missing text, no user id or an error) keeps the screen open.
        lifecycleScope.launch(Dispatchers.Main) {
            var str = upload()

            if (str.isNotEmpty()){
                ToastUtil.makeText(this@FeedBackActivity, "您的反馈我们已经收到，我们会认真对待每一条反馈，谢谢",
                    Toast.LENGTH_LONG).show()
                finish()
            }

        }
    }

    /**
     * Returns "success" only for Result.Success and an empty string in every other case; empty
     * feedback text returns before any dialog or request.
     */
    suspend fun upload() : String  {
        var result: String = ""

        var content = fb_content.text.toString()
        var contact = fb_contact.text.toString()

        if (content.isEmpty()) {
            ToastUtil.makeText(this, "请填写反馈说明", Toast.LENGTH_LONG).show()
            return result
        }

        // The dialog is shown only after the check passes, so the early return above has nothing
        // to dismiss.
        showDialog()

        val apiResult = withContext(Dispatchers.IO) {

            val arr = ArrayList<MultipartBody.Part>(imageList.size)
            for (k in imageList.indices) {
                // The extension is the text after the last dot, e.g. "/a/photo.jpg" gives "jpg"
                // and the media type image/jpg; a path with no dot yields the whole path.
                var ext = imageList[k].split(".").takeLast(1)[0]

                val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/$ext"),
                    File(imageList[k]))

                // Every image becomes a part named "pictures", so several images repeat the same
                // form field.
                var imageBody = MultipartBody.Part.createFormData("pictures",
                    File(imageList[k]).name, requestBody)
                arr.add(imageBody)
            }

            // no logged-in user or no user id: skip the request
            var userId = App.user?.id?.ToRequestBody()?: return@withContext null

            // The text values travel as a map of plain parts alongside the image parts.
            return@withContext repository.userFeedback(arr, mutableMapOf(
                Pair("userId", userId),
                Pair("content", content.ToRequestBody()),
                Pair("contact", contact.ToRequestBody())
                                                                      ))
        }
        // Runs on the main thread after the IO block returns, whatever the result.
        dismissDialog()

        when (apiResult) {

            is Result.Success -> {
                result = "success"
            }

            is Result.Error -> {
                Log.e("uploadFeedBack", apiResult.exception.toString())
            }
            // null means no logged-in user id, so no request was sent; it is handled like a
            // failure, with an empty result and nothing logged.
            null -> {}
        }

        return result
    }

    /**
     * Wraps the string in a request body with no media type, for the plain form fields.
     */
    private fun String.ToRequestBody(): RequestBody {
        return RequestBody.create(null, this)
    }

    fun openImageFile() {
        // With three images the selector is not opened; otherwise it allows only the remainder,
        // e.g. one image already added leaves two to pick.
        if (imageList.size == maxCount) {
            ToastUtil.makeText(this, "最多上传三张图片", Toast.LENGTH_LONG).show()
            return
        }

        ImageSelector.builder().useCamera(true) // 设置是否使用拍照
            .setSingle(false)  //设置是否单选
            .setMaxSelectCount(maxCount - imageList.size) // 图片的最大选择数量
            .canPreview(true) //是否可以预览图片
            .start(this, REQUEST_IMAGE)
    }

    private var mSelectPath: ArrayList<String>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                var paths = data!!.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!

                // Luban compresses each selected path in the background and calls onSuccess once
                // per file; ignoreBy(100) sets the size threshold in KB below which files are left
                // uncompressed.
                Luban.with(this).load(paths)
                    .ignoreBy(100)
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        override fun onSuccess(file: File) {
                            LogUtil.e("avater", file.path)
                            paths?.let {
                                // The adapter shares this list, so it must be notified to redraw
                                // the new thumbnail.
                                imageList.add(file.path)
                                adapter!!.notifyDataSetChanged()
                            }
                            LogUtil.e("avater", "压缩完成")
                        }

                        override fun onError(e: Throwable) {
                            LogUtil.e("avater", e.toString())
                        }
                    }).launch()
            }
        }

    }

}
