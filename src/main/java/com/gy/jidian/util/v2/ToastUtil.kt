/*
 * Shows toasts through one shared Toast kept in toast, built from App.instance, so callers need no
 * context. show and makeText cancel the previous toast and create a new one. The showXxxToast
 * methods create the toast only once and then just change its text, so its duration and gravity
 * come from whichever of them made it first. Every method except makeText returns early when
 * App.instance is null; makeText instead returns the toast it already holds.
 */
package com.gy.jidian.util.v2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.gy.jidian.App

object ToastUtil {
    /**
     * Shared by every method; each call either replaces it or reuses it.
     */
    private var toast: Toast? = null

    /**
     * The context argument is ignored; the toast is built from App.instance.
     */
    fun show(context: Context?, msg: String?) {
        show(msg)
    }

    fun show(msg: String?) {
        if (App.instance == null) {
            return
        }
        try {
            // Cancelling the earlier toast hides it, so the new message shows now instead of
            // waiting behind it.
            if (toast != null) {
                toast!!.cancel()
            }
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT)
            toast!!.duration = Toast.LENGTH_SHORT
        } catch (e: Exception) {
            // Reached when the calling thread has no Looper; the toast is then made and shown on
            // the main thread.
            Handler(Looper.getMainLooper()).post {
                toast = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT)
                toast!!.show()
            }
            return
        }
        toast!!.show()
    }

    /**
     * Returns the toast without showing it, so the caller must call show; the duration is whatever
     * the caller passes.
     */
    fun makeText(context: Context, msg: String?, duration: Int): Toast {
        if (App.instance == null) {
            return toast!!
        }
        try {
            if (toast != null) {
                toast!!.cancel()
            }
            toast = Toast.makeText(App.instance, msg, duration)
        } catch (e: Exception) {
            // A thread without a Looper gets one, so the toast can be made and returned at once.
            Looper.prepare()
            toast = Toast.makeText(App.instance, msg, duration)
        }
        return toast!!
    }

    fun showShortToast(msg: String?) {
        if (App.instance == null) {
            return
        }
        // Only the first call creates the toast; later calls change only its text. For example,
        // showShortToast followed by showLongToastTop shows a short toast in the default position.
        if (toast == null) {
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    fun showShortToastCenter(msg: String?) {
        if (App.instance == null) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT)
            // Centre gravity applies only when this method is the one that creates the shared
            // toast.
            toast!!.setGravity(Gravity.CENTER, 0, 0)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    fun showShortToastTop(msg: String?) {
        if (App.instance == null) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT)
            toast!!.setGravity(Gravity.TOP, 0, 0)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    fun showLongToast(msg: String?) {
        if (App.instance == null) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_LONG)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    fun showLongToastCenter(msg: String?) {
        if (App.instance == null) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_LONG)
            toast!!.setGravity(Gravity.CENTER, 0, 0)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    fun showLongToastTop(msg: String?) {
        if (App.instance == null) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_LONG)
            toast!!.setGravity(Gravity.TOP, 0, 0)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    fun showLongBigToast(msg: String?) {
        if (App.instance == null) {
            return
        }
        if (toast == null) {
            // The larger text size applies only when this method creates the toast; a toast that
            // already exists keeps its own text size.
            toast = Toast.makeText(App.instance, msg, Toast.LENGTH_LONG)
            val toastView = toast!!.view as? LinearLayout
            // The default toast view, where the system still gives one, is a layout whose first
            // child is the message text; newer systems give none, and the text keeps its size.
            val tv = toastView?.getChildAt(0) as? TextView
            tv?.textSize = 25f
            toast!!.show()
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }
}
