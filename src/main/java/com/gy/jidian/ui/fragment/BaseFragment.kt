/*
 * Supplies a shared fragment skeleton where subclasses give a layout id, a view setup step and a
 * data step. onCreateView inflates the layout, and onActivityCreated then calls initView before
 * initData. A connectivity check runs again whenever the fragment resumes or becomes visible. One
 * lazily created progress dialog is shared by showDialog and dismissDialog.
 */
package com.gy.jidian.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gy.jidian.util.AutoUtils

abstract class BaseFragment : Fragment() {

    /**
     * Created on the first showDialog call and reused afterwards; dismissDialog dereferences it,
     * so showDialog must have run at least once before.
     */
    private var progDialog: ProgressDialog? = null

    /**
     * 获取显示view的布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 业务操作
     */
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container, because the fragment manager attaches the
        // returned view itself; the view then goes through AutoUtils.auto before being returned.
        val view: View? = inflater.inflate(getLayoutId(), container, false)
        AutoUtils.auto(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView runs first so that subclasses can create what initData relies on, such as an
        // adapter that the first data load writes into.
        initView();
        initData();
    }

    override fun onResume() {
        super.onResume()
        networkConnected(requireActivity())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            networkConnected(requireActivity())
        }
    }

    /**
     * Below API 23 the result is true only for a connected Wi-Fi or mobile network, so a connected
     * network of any other type falls through to the final false. From API 23 the active network
     * must report both the internet and the validated capabilities.
     */
    fun networkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val info = manager.activeNetworkInfo
            if (info?.isConnected != true) return false

            //check available WIFI network
            if (info?.type == ConnectivityManager.TYPE_WIFI) return true

            //check available mobile network
            if (info?.type == ConnectivityManager.TYPE_MOBILE) return true
        } else {
            //below procedure is for Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            val network: Network = manager.activeNetwork ?: return false
            val nc: NetworkCapabilities = manager.getNetworkCapabilities(network) ?: return false

            return (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        }
        return false
    }

    /**
     * 显示进度框
     *
     */
    fun showDialog() {
        if (progDialog == null)
            progDialog = ProgressDialog(getActivity())
        progDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog!!.setIndeterminate(false)
        progDialog!!.setCancelable(false)
        progDialog!!.setMessage("正在加载...")
        progDialog!!.show()
    }

    /**
     * 取消进度框
     *
     */
    fun dismissDialog() {
        if (progDialog!!.isShowing) {
            progDialog!!.dismiss()
        }
    }

}
