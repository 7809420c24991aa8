/*
 * Runs the app's main screen: three tab fragments in one container, plus the startup work for push
 * messages, notification permission, update checks and binding a shared family. initView adds all
 * three fragments once and shows the tab chosen by the "index" extra. initData then starts the
 * push and verification SDKs, opens the notification settings if notifications are off, starts an
 * update check and calls getIsFrist. getIsFrist fills App.ip, App.lat and App.lng through getIp,
 * then calls getShareFamily and addUserFamily, which share App.user, App.code and the progress
 * dialog. Pressing back twice within 2000 ms finishes every activity and ends the process.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface

import com.gy.jidian.ActivitysManager
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Internet
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.http.serverUrl
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.ui.fragment.v2.MainHomeFragment
import com.gy.jidian.ui.fragment.v2.MainMapFragment
import com.gy.jidian.ui.fragment.v2.MainPersonFragment
import com.gy.jidian.util.ClipBoardUtil
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.Utils
import com.gy.jidian.util.v2.ToastUtil
import com.xuexiang.xupdate.XUpdate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import kotlin.system.exitProcess

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set true by the first back press and reset to false by a runnable posted 2000 ms later; a
     * second press while it is still true exits.
     */
    private var isExit = false
    var repository=FamilyRepository()
    var mapFragment=MainMapFragment();
    var personFragment=MainPersonFragment();
    /**
     * The home tab, shown by default and refreshed through updateData after a family is bound.
     */
    var hometoryFragment=MainHomeFragment();
    override fun getLayoutId(): Int {
       return R.layout.activity_main
    }
    override fun initView() {
        // Defaults to 1, the home tab; 0 is the map tab and any other value falls into
        // changeMenu's else branch, so 7 shows the person tab.
        var index=intent.getIntExtra("index",1)
        // The fragments are added once and then only shown or hidden, so each keeps its state when
        // tabs change; this transaction shows home first.
        supportFragmentManager.beginTransaction().add(R.id.main_view,mapFragment,"").
        add(R.id.main_view,personFragment,"").
        add(R.id.main_view,hometoryFragment,"").
        show(hometoryFragment).hide(mapFragment).hide(personFragment).commit()
        findViewById<RelativeLayout>(R.id.btn_main_loc).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_main_mine).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_main_home).setOnClickListener(this)
        // Runs after the add transaction is committed; transactions run in commit order, so its
        // show/hide acts on fragments that are already added.
        changeMenu(index)
    }
    override fun onListener() {
    }

    override fun initData() {
        initJPush()
        // Shows a toast, then opens the app's notification settings with both the older
        // package/uid extras and the standard package extra.
        if (!Utils.isNotificationEnable(this)){
            ToastUtil.makeText(this,"请开启通知栏权限，方便您接受报警信息",Toast.LENGTH_LONG).show()
            var localIntent = Intent()
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra("app_package", packageName)
            localIntent.putExtra("app_uid", applicationInfo.uid)
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            startActivity(localIntent);
        }
        // Checks the update endpoint passed through serverUrl and allows the update to continue in
        // the background.
        XUpdate.newBuild(this)
            .updateUrl(serverUrl("http://203.0.113.10:6700/jd_server/apk/getApkInfo"))
            .supportBackgroundUpdate(true)
                   .update()
        getIsFrist()
    }

    private fun getIsFrist() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Must finish before getShareFamily runs, because that call reads the App.ip and
            // App.lat/App.lng values filled here.
            getIp()
            ClipBoardUtil.paste()
            // Counts as a first launch when the key is missing or stored as true.
            if(mmkv.decodeBool("isNewApp")||!mmkv.containsKey("isNewApp")) {
                // The binding calls show a dialog, so they run in a new Main-thread coroutine; the
                // outer IO coroutine does not wait for it before reaching ClipBoardUtil.clear.
                lifecycleScope.launch(Dispatchers.Main) {
                    var familyId = getShareFamily()
                    if (!familyId.isNullOrEmpty() && addUserFamily(familyId)) {
                        hometoryFragment.updateData()
                        ToastUtil.show("绑定成功")
                    }
                    // Written whether or not binding succeeded, so this branch runs only on the
                    // first launch.
                    mmkv.encode("isNewApp",false)
                }
            }else{
                // 非第一次,检测是否存在绑定数据；
                bindFamily()
            }
            ClipBoardUtil.clear()
        }
    }

    private fun initJPush() {
        // 极光
        JPushInterface.setDebugMode(false) //正式版的时候设置false，关闭调试
        // Starts JPush with debug mode off, as set on the line above.
        JPushInterface.init(this)
        // 注册 SDK 的初始化
        JVerificationInterface.setDebugMode(true)
        val isEnable: Boolean = JVerificationInterface.checkVerifyEnable(this)

        // Initialises the verification SDK with a 5000 ms timeout and logs the callback code and
        // message together with the earlier isEnable result.
        JVerificationInterface.init(this, 5000) { code, msg -> LogUtil.e("VerificationInter", "code:" + code + ",msg:" + msg + ",isEnable:" + isEnable) }
        //设置别名
        JPushInterface.setAlias(this, 1, App.user!!.phone)
    }
    /**
     * Runs only when App.code is non-null and non-empty. It stops silently when no family id comes
     * back, and refreshes the home tab only when adding the family succeeds.
     */
    fun bindFamily(){
        App.code?.let {
            if(it.isNotEmpty()){
                lifecycleScope.launch(Dispatchers.Main) {
                    var familyId = getShareFamily()
                    if (familyId.isNullOrEmpty()) {
                        return@launch
                    }
                    var result = addUserFamily(familyId)
                    if (result) {
                        ToastUtil.show("绑定成功")
                        hometoryFragment.updateData()
                    }
                }
            }
        }
    }
    /**
     * Returns true only for a Result.Success. A missing user or user id gives null and therefore
     * false. The current time in milliseconds, as a string, is sent with the user and family ids.
     */
    suspend fun addUserFamily(familyId:String):Boolean{
        showDialog();
        var result = withContext(Dispatchers.IO) {
            if (App.user == null || App.user!!.id == null) {
                return@withContext null
            }
            val userId = App.user!!.id
            val time: String = System.currentTimeMillis().toString()
            return@withContext repository.addUserFamily(userId, familyId, time)
        }
        dismissDialog()
        return result is Result.Success
    }
    /**
     * Sends App.ip, the location joined as "lat,lng" (for example "30.5" and "114.3" give
     * "30.5,114.3") and App.code. On success it clears App.code, so bindFamily will not send it
     * again, and returns the data. Any other case, including a missing user, returns "".
     */
    suspend fun getShareFamily():String{
        showDialog();
        var result = withContext(Dispatchers.IO) {
            if (App.user == null || App.user!!.id == null) {
                return@withContext null
            }
            val ip: String = App.ip
            val latitude: String = App.lat + "," + App.lng
            val share: String = App.code
            return@withContext repository.getShareFamily(ip, latitude, share)
        }
        dismissDialog()
        return if (result is Result.Success) {
            App.code = ""
            result.data
        } else "";
    }
    override fun myOnClick(view: View?) {
    }

    /**
     * Maps the bottom buttons to tab indexes: location is 0, home is 1 and mine is 2.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_main_loc ->{
                changeMenu(0)
            }
            R.id.btn_main_home ->{
                changeMenu(1)
            }
            R.id.btn_main_mine->{
                changeMenu(2)
            }
        }
    }
    /**
     * Shows one fragment and hides the other two. The active tab gets its normal icon and
     * colorPrimary title, and the others get their _dis icons and colorSub_gray titles.
     */
    private fun changeMenu(index: Int) {
        when (index) {
            0 -> {
                supportFragmentManager.beginTransaction().show(mapFragment).hide(hometoryFragment).hide(personFragment).commit()
                findViewById<ImageView>(R.id.loc_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_addr))
                findViewById<TextView>(R.id.loc_title).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.mine_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_mine_dis))
                findViewById<TextView>(R.id.mine_title).setTextColor(resources.getColor(R.color.colorSub_gray))
                findViewById<ImageView>(R.id.home_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_home_dis))
                findViewById<TextView>(R.id.home_title).setTextColor(resources.getColor(R.color.colorSub_gray))
            }
            1 -> {
                supportFragmentManager.beginTransaction().show(hometoryFragment).hide(mapFragment).hide(personFragment).commit()
                findViewById<ImageView>(R.id.loc_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_addr_dis))
                findViewById<TextView>(R.id.loc_title).setTextColor(resources.getColor(R.color.colorSub_gray))
                findViewById<ImageView>(R.id.mine_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_mine_dis))
                findViewById<TextView>(R.id.mine_title).setTextColor(resources.getColor(R.color.colorSub_gray))
                findViewById<ImageView>(R.id.home_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_home))
                findViewById<TextView>(R.id.home_title).setTextColor(resources.getColor(R.color.colorPrimary))
            }
             else -> {
                supportFragmentManager.beginTransaction().show(personFragment).hide(mapFragment).hide(hometoryFragment).commit()
                findViewById<ImageView>(R.id.loc_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_addr_dis))
                findViewById<TextView>(R.id.loc_title).setTextColor(resources.getColor(R.color.colorSub_gray))
                findViewById<ImageView>(R.id.mine_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_mine))
                findViewById<TextView>(R.id.mine_title).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.home_icon).setImageDrawable(resources.getDrawable(R.mipmap.main_home_dis))
                findViewById<TextView>(R.id.home_title).setTextColor(resources.getColor(R.color.colorSub_gray))
            }
        }
    }
    /**
     * The back key always goes to exit, and the method returns without calling super, so the
     * default back handling that finishes the activity does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
    private fun exit() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because key events arrive on it.
        val handler = Handler()
        if (!isExit) {
            isExit = true
            ToastUtil.makeText(this.applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT)
                .show()
            handler.postDelayed({ isExit = false }, 2000)
        } else {
            // Finishes every activity tracked by ActivitysManager, then ends the process with
            // status 0.
            ActivitysManager.get().finishAllActivity()
            exitProcess(0)
        }
    }
    /**
     * Each access builds a new PermissionCallback whose success and error callbacks do nothing.
     */
    val p: PermissionCallback
        get() = object : PermissionCallback {
            override fun error() {
            }
            override fun success() {
            }
        }
    /**
     * Requests the IP location service as JSONP, unwraps the callback, and copies result.ip and
     * result.location lat/lng into App; a missing key leaves that field unchanged.
     */
    suspend fun  getIp(){
            // response is JSONP; strip the callback wrapper before parsing
            var result = Internet.get(serverUrl("https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_TENCENT_MAP_KEY&output=jsonp&callback=jsonp_1e8d042a9ec2700"))
            // If the response has no "({", the method returns and leaves the App fields as they
            // were.
            result=result.split("({").getOrNull(1) ?: return
            // Puts back the opening brace that the split removed and drops the last two characters
            // of the wrapped body.
            result="{"+result.substring(0,result.length-2)
            val json=JSONObject(result)
            if(json.has("result")){
                val jsonResult=json.getJSONObject("result")
                if(jsonResult.has("ip")){
                    App.ip=jsonResult.getString("ip")
                }
                if(jsonResult.has("location")){
                    val jsonLocation=jsonResult.getJSONObject("location")
                    if(jsonLocation.has("lat")){
                        App.lat=jsonLocation.getString("lat")
                    }
                    if(jsonLocation.has("lng")){
                        App.lng=jsonLocation.getString("lng")
                    }
                }
            }
    }
}
