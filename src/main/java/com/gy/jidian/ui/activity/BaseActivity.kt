/*
 * Sets up every layout-backed screen in one place: it sizes and styles the window, requests
 * permissions, runs the subclass hooks, and then watches the shared network state, opening
 * NetErrorActivity on a disconnect unless the current screen is one of five exempt ones. Between
 * onStart and onDestroy the activity is registered with the default EventBus, and an AlertEvent
 * becomes a warning dialog only while this screen is in front. onResume rebuilds App.user from the
 * userId stored in MMKV. showDialog and dismissDialog share one ProgressDialog, so dismissDialog
 * must come after a showDialog call.
 */
package com.gy.jidian.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gy.jidian.ActivitysManager
import com.gy.jidian.App
import com.gy.jidian.event.AlertEvent
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.v2.IntroductoryActivity
import com.gy.jidian.ui.activity.v2.LaunchActivity
import com.gy.jidian.ui.activity.v2.NetErrorActivity
import com.gy.jidian.ui.activity.v2.NoviceGuidanceActivity
import com.gy.jidian.util.AutoUtils
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.PermissListener
import com.gy.jidian.util.StatusBarUtil
import com.gy.jidian.util.Utils
import com.gy.jidian.util.initPromissions
import com.gy.jidian.viewmodel.NetStateViewModel
import com.tencent.mmkv.MMKV
import com.zhpan.bannerview.utils.AutoBannerUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base for layout-backed screens. onCreate runs the subclass hooks in a fixed order: getLayoutId,
 * then initView, onListener, then initData. Clicks reach subclasses only through myOnClick.
 */
abstract class BaseActivity : AppCompatActivity(),
    View.OnClickListener, PermissListener {

    /**
     * Null until the first showDialog call, which creates it; after that the same dialog is reused
     * for the rest of the activity's life.
     */
    private var progDialog//对话框显示
            : ProgressDialog? = null
    /**
     * Default MMKV store; onResume reads the "userId" key from it.
     */
    var mmkv: MMKV = MMKV.defaultMMKV()


    /**
     * 得到当前界面的布局文件id(由子类实现)
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化控件(由子类实现)
     */
    abstract fun initView()

    /**
     * 初始化数据(由子类实现)
     */
    abstract fun initData()

    /**
     * 按钮设置监听回调(由子类实现)
     */
    abstract fun myOnClick(v: View?)

    /**
     * 设置监听(由子类按需实现)
     */
    open fun onListener() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the sizing, styling and subclass hooks, so initView and the
        // later calls work on an inflated view tree.
        setContentView(getLayoutId())
        // Adds this activity to ActivitysManager; onDestroy removes it from activityList again.
        ActivitysManager.get().addActivity(this)
        //初始化布局的宽度和高度 注意：728, 1080 参数是你初稿UI的宽和高
        AutoUtils.setSize(this, false, 728, 1080)
        AutoBannerUtils.setSize(this, false, 728, 1080)
        //初始化状态栏
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this)
        AutoUtils.auto(this)
        // This activity is passed both as the context and as the PermissListener that receives the
        // result.
        initPromissions(this, this)
        initView()
        onListener()
        initData()
        setObserve()

    }

    // 网络断开时，除以下页面外都跳转到断网提示页
    fun setObserve(){
        // The observer is bound to this activity's lifecycle. On a false value it tests the
        // activity that ActivitysManager reports as current, which need not be this one. For
        // example, if MainActivity is current nothing happens, while any non-exempt current screen
        // is logged and NetErrorActivity is started.
        NetStateViewModel.isConnected().observe(this) { isConnected ->
            if (!isConnected) {
                val show = (ActivitysManager.get().getCurrActivity() is LaunchActivity)
                if (ActivitysManager.get().getCurrActivity() is NetErrorActivity || ActivitysManager.get().getCurrActivity() is LaunchActivity ||
                    ActivitysManager.get().getCurrActivity() is NoviceGuidanceActivity ||
                    ActivitysManager.get().getCurrActivity() is IntroductoryActivity ||
                    ActivitysManager.get().getCurrActivity() is MainActivity
                ) {
                } else {
                    LogUtil.e("ActivitysManager", ActivitysManager.get().getCurrActivity().toString())
                    startActivity(Intent(this, NetErrorActivity().javaClass))
                }
            }
            else {
            }
        }
    }
    /**
     * 设置单击监听
     *
     */
    override fun onClick(v: View?) {
        // When Utils.isFastClick returns true, the click is dropped and myOnClick is not called.
        if (Utils.isFastClick()) {
            return
        }
        myOnClick(v)
    }

    override fun onResume() {
        // Restores the user only when App.user is null, so an existing user is kept. The rebuilt
        // User carries just the id, with its other four fields empty, and if no userId is stored
        // App.user stays null.
        if (App.user == null) {
            val userId = mmkv.decodeString("userId")
            if (userId != null) {
                App.user = User(userId, "", "", "", "")
            }
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The check stops a repeated onStart (after each onStop) from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart, so the activity stays subscribed while it is
        // stopped in the background.
        EventBus.getDefault().unregister(this)
        ActivitysManager.get().activityList.remove(this)
    }

    /**
     * Eventbus监听
     *
     * @param messages
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messages: AlertEvent?) {
        // isForeground is given this class's name, so only the screen in front shows the dialog; a
        // non-null event is assumed.
        if (Utils.isForeground(this, javaClass.name)) {
            showGroudDialog(messages!!.info)
        }
    }


    fun networkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below API 23, only a connected WIFI or MOBILE network counts; any other connected type
        // returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低于Android 6.0版本的处理方案
            val networkInfo = connectivityManager.activeNetworkInfo ?: return false
            if (!networkInfo.isConnected) {
                return false
            } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return true
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                return true
            }
            return false
        } else {
            // 判断当前网络是否已经连接
            val network = connectivityManager.activeNetwork ?: return false
            // From API 23 on, the active network must offer INTERNET and also be VALIDATED, so a
            // network that is connected but has not passed the system's connectivity check returns
            // false.
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            return (networkCapabilities != null
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        }
    }



    /**
     * Activity 跳转
     *
     * @param requestCode 请求标识
     * @param resultCode  返回标识
     * @param data        返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * 使用全局dialog提示
     *
     * @param message 显示的内容
     */
    fun showGroudDialog(message: String) {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("警告")
            .setMessage(message)
            .create().show()
    }

    /**
     * 显示加载dialog
     */
    fun showDialog() {
        // The style, message and non-cancelable flag are applied again on every call before show.
        if (progDialog == null) {
            progDialog = ProgressDialog(this)
        }
        progDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog?.isIndeterminate = false
        progDialog?.setCancelable(false)
        progDialog?.setMessage("正在加载...")
        progDialog?.show()
    }

    /**
     * 取消加载的dialog
     */
    fun dismissDialog() {
        // Requires that showDialog has already run, because progDialog is dereferenced with !!.
        if (progDialog!!.isShowing) {
            progDialog!!.dismiss()
        }
    }
}
