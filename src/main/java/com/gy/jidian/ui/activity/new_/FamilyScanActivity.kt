/*
 * Reads a QR code and returns its text to the calling activity, either from a live camera scan or
 * from a picture chosen in the gallery. initView embeds the scanner fragment and wires the title
 * buttons. The picture button first shows a storage permission dialog; the success callback from
 * getP then opens the image selector, and the chosen path comes back in onActivityResult to be
 * decoded. Both success paths put the text under "SCAN_RESULT" with RESULT_OK and finish.
 */
package com.gy.jidian.ui.activity.new_

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.donkingliang.imageselector.utils.ImageSelector
import com.gy.jidian.R
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.pm.QueryPermission
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.PermissionDialog
import com.hjq.permissions.Permission
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils

import java.io.File
import java.util.ArrayList

@QueryPermission(permission = [Manifest.permission.CAMERA])
class FamilyScanActivity : BaseActivity() {
    val REQUEST_IMAGE = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    override fun initView() {
        val captureFragment =
            CaptureFragment()
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        captureFragment.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_my_container, captureFragment)
            .commit()
        findViewById<RelativeLayout>(R.id.title_image).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.title_text).setText("扫一扫")
        findViewById<RelativeLayout>(R.id.title_image).setOnClickListener(
            this
        )
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(
            this
        )
    }

    override fun initData() {
    }

    override fun onListener() {

    }

    /**
     * Left empty because this activity handles its clicks in onClick.
     */
    override fun myOnClick(v: View?) {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.title_image ->{
                PermissionDialog.openPermissionDialog(ArrayList<String>().apply {
                    addAll(Permission.Group.STORAGE.toMutableList())
                },"本次操作需要使用读取您的相册，因此需要您的存储权限",this,getP())
            }
        }
    }
    /**
     * 二维码解析回调函数
     */
    var analyzeCallback: CodeUtils.AnalyzeCallback = object : CodeUtils.AnalyzeCallback{
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            val resultIntent = Intent()
            resultIntent.putExtra("SCAN_RESULT", result)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // A failed camera decode also ends with RESULT_OK, but with result_type set to
        // CodeUtils.RESULT_FAILED, an empty CodeUtils.RESULT_STRING and no "SCAN_RESULT". Callers
        // must check the extras rather than the result code.
        override fun onAnalyzeFailed() {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt("result_type", CodeUtils.RESULT_FAILED)
            bundle.putString(CodeUtils.RESULT_STRING, "")
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }
    /**
     * On success this opens a single-choice picker with preview and without a camera option. It
     * tags the request with REQUEST_IMAGE so onActivityResult can recognise the reply. error does
     * nothing, so the user stays on the scanner.
     */
    fun getP(): PermissionCallback {
        return object : PermissionCallback {
            override fun success() {
                ImageSelector.builder()
                    .useCamera(false)
                    .setSingle(true)
                    .canPreview(true)
                    .start(this@FamilyScanActivity, REQUEST_IMAGE)
            }

            override fun error() {
            }

        }
    }
    /**
     * On Android N and above this returns a FileProvider content Uri whose authority is the
     * package name plus ".fileprovider", so package "a.b" gives "a.b.fileprovider". Older versions
     * get a plain file Uri.
     */
    fun toUri(filePath: String?): Uri? {
        val param: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                applicationInfo.packageName + ".fileprovider",
                File(filePath)
            )
        } else {
            Uri.fromFile(File(filePath))
        }
        return param
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && data != null) {
            //获取选择器返回的数据
            val images: ArrayList<String> = data.getStringArrayListExtra(
                ImageSelector.SELECT_RESULT
            )!!
            // The picker runs in single mode, so the first entry is the chosen picture.
            val filePath = images[0]
            try {
                CodeUtils.analyzeBitmap(filePath, object : CodeUtils.AnalyzeCallback{
                    override fun onAnalyzeSuccess(bitmap: Bitmap, result: String) {
                        val resultIntent = Intent()
                        resultIntent.putExtra("SCAN_RESULT", result)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }

                    // Unlike the camera path, a failed decode here only shows a toast and keeps
                    // the activity open for another try.
                    override fun onAnalyzeFailed() {
                        ToastUtil.makeText(this@FamilyScanActivity, "解析二维码失败", Toast.LENGTH_LONG).show()
                    }

                });
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
