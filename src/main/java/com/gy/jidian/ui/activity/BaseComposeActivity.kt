/*
 * Gives subclass screens the same window styling, permission request, network-loss redirect,
 * fast-click filter, EventBus alert dialog, saved-user restore and shared progress dialog as
 * BaseActivity. Its onCreate calls initView, then initData, then setObserve. It does not call
 * setContentView or AutoUtils.setSize, has no onListener hook, and neither adds itself to nor
 * removes itself from ActivitysManager. dismissDialog needs an earlier showDialog call.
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses implement layoutId, initView, initData and myOnClick; clicks reach them only through
 * myOnClick, after the fast-click filter.
 */
abstract class BaseComposeActivity : AppCompatActivity(),
    View.OnClickListener, PermissListener {

    /**
     * Created on the first showDialog call and then reused; null until then.
     */
    private var progDialog//对话框显示
            : ProgressDialog? = null
    /**
     * Default MMKV store; onResume looks up the "userId" key here.
     */
    var mmkv: MMKV = MMKV.defaultMMKV()


    /**
     * 得到当前界面的布局文件id(由子类实现)
     */
    abstract val layoutId: Int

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
     * Nothing here sets a content view, so the subclass has to provide one before any code relies
     * on the view tree.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化状态栏
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this)
        AutoUtils.auto(this)
        initPromissions(this, this)
        //初始化控件
        initView()
        //初始化数据
        initData()
        //初始化监听
        setObserve()

    }

    // 网络断开时，除以下页面外都跳转到断网提示页
    fun setObserve() {
        // Runs on each state change while this activity is active. On a disconnect while
        // IntroductoryActivity is current, nothing starts; a disconnect on any non-exempt current
        // screen logs that screen and opens NetErrorActivity.
        NetStateViewModel.isConnected().observe(this) { isConnected ->
            if (!isConnected) {
                val show = (ActivitysManager.get().getCurrActivity() is LaunchActivity)
                if (ActivitysManager.get().getCurrActivity() is NetErrorActivity || ActivitysManager.get().getCurrActivity() is LaunchActivity ||
                    ActivitysManager.get().getCurrActivity() is NoviceGuidanceActivity ||
                    ActivitysManager.get().getCurrActivity() is IntroductoryActivity ||
                    ActivitysManager.get().getCurrActivity() is MainActivity
                ) {
                } else {
                    LogUtil.e(
                        "ActivitysManager",
                        ActivitysManager.get().getCurrActivity().toString()
                    )
                    startActivity(Intent(this, NetErrorActivity().javaClass))
                }
            } else {
            }
        }
    }

    /**
     * 设置单击监听
     *
     */
    override fun onClick(v: View?) {
        // A true result from isFastClick drops this click before it reaches myOnClick.
        if (Utils.isFastClick()) {
            return
        }
        myOnClick(v)
    }

    override fun onResume() {
        // Example: with App.user null and an id stored under "userId", App.user becomes User(id,
        // "", "", "", ""); with nothing stored it stays null.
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
        // Guarding with isRegistered keeps onStart, which runs again after each onStop, from
        // registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the EventBus registration from onStart is undone here.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Eventbus监听
     *
     * @param messages
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messages: AlertEvent?) {
        // The dialog appears only if this exact class is in the foreground, and the event must not
        // be null.
        if (Utils.isForeground(this, javaClass.name)) {
            showGroudDialog(messages!!.info)
        }
    }


    fun networkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On older platforms a connected network returns true only when its type is WIFI or
        // MOBILE.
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
            // Both INTERNET and VALIDATED must be present, so a network that is up but not yet
            // validated reports false.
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
        // Every call reapplies the spinner style, message and non-cancelable flag to the shared
        // dialog before showing it.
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
        // progDialog is dereferenced with !!, so showDialog must have run before this is called.
        if (progDialog!!.isShowing) {
            progDialog!!.dismiss()
        }
    }
}
