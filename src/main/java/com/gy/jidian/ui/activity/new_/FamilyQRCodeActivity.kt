/*
 * Shows a QR code for one wearer and lets the user save it to the gallery. initData builds the
 * code from the wearerId extra and keeps the bitmap in a field. The download button hands that
 * same bitmap to saveBitmap, which writes it as a PNG into the app's external pictures folder,
 * registers it with the gallery and then requests a media scan. The wearerName field is set in
 * initData and reused for both the screen title and the saved file name.
 */
package com.gy.jidian.ui.activity.new_

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.gy.jidian.R
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.v2.ToastUtil
import com.uuzuche.lib_zxing.activity.CodeUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class FamilyQRCodeActivity : BaseActivity() {
    var wearerName: String = ""
    var bitmap: Bitmap? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_qrcode
    }

    override fun initData() {
        val wearerId = intent.getStringExtra("wearerId")
        // toString turns a missing extra into the text "null", so the title and the file name
        // would read that way instead of the field staying empty.
        wearerName = intent.getStringExtra("wearerName").toString()
        findViewById<TextView>(R.id.title_text).setText("" + "$wearerName" + "的二维码")
        var bP: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        // The QR content is the current time in milliseconds, "=", then the wearer id: 12345 and
        // "W7" give "12345=W7", so each visit yields a different code. It is rendered at 400 by
        // 400 with the launcher icon passed to the generator.
        bitmap = CodeUtils.createImage(
            System.currentTimeMillis()
                .toString() + "=" + wearerId, 400, 400, bP
        )
        findViewById<ImageView>(R.id.qrcode).setImageBitmap(bitmap!!)

    }

    override fun initView() {
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<Button>(R.id.download).setOnClickListener(this)
    }

    override fun onListener() {


    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()
            // The null check ignores clicks until initData has produced a bitmap.
            R.id.download -> if (bitmap != null) {
                saveBitmap(bitmap!!)
            }
        }

    }

    /*
    * 保存图片到指定文件夹并插入图库
    * @param bitmap
    */
    fun saveBitmap(bitmap: Bitmap) {
        val appDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getPath())
        // A wearer named "A" gives the file name "A的二维码.png", so saving again for the same wearer
        // writes to the same file.
        val fileName = "${wearerName}的二维码.png"
        val file = File(appDir, fileName)
        //将图片保存的指定的文件夹路径及文件命名格式
        try {
            var fout: FileOutputStream? = null
            fout = FileOutputStream(file)
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fout)
            fout.flush()
            fout.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ToastUtil.makeText(this, e.message, Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtil.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
        // This runs even if the write above failed, because those errors are only reported by
        // toast. The success toast appears whenever insertImage returns without throwing.
        try {
            //插入图库
            MediaStore.Images.Media.insertImage(
                this.getContentResolver(), file.absolutePath, fileName, null
            )
            ToastUtil.makeText(this, "下载成功", Toast.LENGTH_LONG).show()
        } catch (e: FileNotFoundException) {
            ToastUtil.makeText(this, e.message, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
        //保存图片后发送广播通知更新数据库
        val uri = Uri.fromFile(File(file.path))
        // The broadcast asks the media scanner to index the file at its saved path.
        this.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }


}
