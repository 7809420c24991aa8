/*
 * Keeps a shared, ordered list of open BaseActivity instances behind a singleton that get()
 * creates on first use, so callers can fetch or drop the newest one and finish all or all but one.
 */
package com.gy.jidian

import com.gy.jidian.ui.activity.BaseActivity

class ActivitysManager {

    var activityList: MutableList<BaseActivity> = ArrayList()

    companion object {

        private var instance: ActivitysManager? = null
            get() {
                if (field == null) {
                    field = ActivitysManager()
                }
                return field
            }

        @Synchronized
        fun get(): ActivitysManager {
            return instance!!
        }
    }


    fun addActivity(ac: BaseActivity) {
        activityList.add(ac)
    }

    /**
     * Returns the most recently added entry; throws NoSuchElementException when the list is empty.
     */
    fun getCurrActivity(): BaseActivity {
        return activityList.last()
    }

    fun removeLastActivity() {
        activityList.remove(activityList.last())
    }

    fun finishAllActivity() {
        activityList.forEach { it.finish() }
    }

    fun finishOtherActivity(className: String) {
        activityList.forEach {
            if (it.localClassName != className) {
                it.finish()
            }
        }
    }

}
