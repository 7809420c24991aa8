/*
 * Scans a QR code, either live through the camera or from one picked image, and returns the
 * decoded text to the caller. initView installs a CaptureFragment whose analyzeCallback finishes
 * the activity on either outcome. The title image opens a single-image picker. onActivityResult
 * decodes the picked file with a separate callback that finishes only on success.
 */
package com.gy.jidian.ui.activity.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider

import com.donkingliang.imageselector.utils.ImageSelector
import com.gy.jidian.R
import com.gy.jidian.pm.QueryPermission
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.v2.ToastUtil
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils

import kotlinx.android.synthetic.main.activity_scan.*

import java.io.File

@QueryPermission(permission = [Manifest.permission.CAMERA])
class FamilyScanActivity : BaseActivity() {

    /**
     * Request code shared by the picker started in onClick and the check in onActivityResult; both
     * must use this same value.
     */
    val REQUEST_IMAGE = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {

    }

    override fun initData() {

    }

    override fun initView() {
        val fragment: CaptureFragment = CaptureFragment()
        CodeUtils.setFragmentArgs(fragment, R.layout.my_camera)
        fragment.analyzeCallback = analyzeCallback
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, fragment).commit()

        title_image.visibility = View.VISIBLE
        title_text.text = "扫一扫"
        title_image.setOnClickListener(this)
        title_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v!!.id){
            R.id.title_back ->{
                finish()
            }

            R.id.title_image ->{
                ImageSelector.builder()
                        .useCamera(false)
                        .setSingle(true)
                        .canPreview(true)
                        .start(this, REQUEST_IMAGE)
            }
        }
    }

    /**
     * Both outcomes report RESULT_OK, so a caller tells them apart by the extras. Success carries
     * the text under "SCAN_RESULT". Failure carries CodeUtils.RESULT_TYPE set to RESULT_FAILED and
     * an empty RESULT_STRING.
     */
    var analyzeCallback: CodeUtils.AnalyzeCallback = object:CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            val resultIntent = Intent()
            resultIntent.putExtra("SCAN_RESULT", result)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        override fun onAnalyzeFailed() {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED)
            bundle.putString(CodeUtils.RESULT_STRING, "")
            resultIntent.putExtras(bundle)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Below Android N a plain file Uri is returned. From N on, file Uris passed to other apps
     * raise FileUriExposedException, so a content Uri is built through the FileProvider whose
     * authority is the package name plus ".fileprovider".
     */
    fun toUri(filePath: String?): Uri? {
        return if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            Uri.fromFile(File(filePath))
        } else {
            FileProvider.getUriForFile(this, applicationInfo.packageName + ".fileprovider", File(filePath))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs only for the picker request with non-null data. Only the first selected path is
        // decoded, matching setSingle(true) in onClick.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                val images: List<String> = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
                val path: String? = images.get(0)
                try {
                    CodeUtils.analyzeBitmap(path, object : CodeUtils.AnalyzeCallback {
                        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
                            val resultIntent = Intent()
                            resultIntent.putExtra("SCAN_RESULT", result)
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }

                        // Unlike the camera callback, a failed decode of a picked image only shows
                        // a toast and leaves the activity open, so the user can pick again.
                        override fun onAnalyzeFailed() {
                            ToastUtil.makeText(this@FamilyScanActivity, "解析二维码失败", Toast.LENGTH_LONG).show()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
