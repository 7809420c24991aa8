/*
 * Personal-center screen that shows the user's family and message counts, display name and avatar,
 * and sends taps on its rows to other screens. Counts come from FamilyRepository on the IO
 * dispatcher, keyed by App.user's id, and are written to the views on the main thread whenever the
 * fragment resumes or is unhidden. Name and avatar are read from MMKV. The scan button asks for
 * camera permission through PermissionDialog, then opens FamilyScanActivity for a result. The QR
 * text that comes back is parsed as JSON and passed to addUserFamily, and the counts are refreshed
 * on success.
 */
package com.gy.jidian.ui.fragment.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.ui.activity.v2.AboutUsActivity
import com.gy.jidian.ui.activity.v2.FamilyListActivity
import com.gy.jidian.ui.activity.v2.FamilyScanActivity
import com.gy.jidian.ui.activity.v2.MessageSystemActivity
import com.gy.jidian.ui.activity.v2.MessageWarmActivity
import com.gy.jidian.ui.activity.v2.SelfInfoActivity
import com.gy.jidian.ui.activity.v2.SettingActivity
import com.gy.jidian.ui.fragment.BaseFragment
import com.gy.jidian.view.PermissionDialog
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class MainPersonFragment : BaseFragment(), View.OnClickListener{

    var repository = FamilyRepository()

    var mmkv:MMKV = MMKV.defaultMMKV()

    /**
     * Runs the two queries one after the other, family count first. A null result leaves that
     * TextView showing its previous text.
     */
    fun getData() {
        lifecycleScope.launch(Dispatchers.Main) {
            queryFamilyCount()?.let { requireView().findViewById<TextView>(R.id.main_family_num).text = it }

            queryMessageCount()?.let { requireView().findViewById<TextView>(R.id.main_alarm_num).text = it }
        }
    }

    /**
     * Returns null both when no user is logged in and when the repository result is anything other
     * than Result.Success.
     */
    suspend fun queryFamilyCount():String? {

        val result = withContext(Dispatchers.IO) {
              // return@withContext leaves only the IO block, so result becomes null and fails the
              // Success check below.
              val userId = App.user?.id ?: return@withContext null
              repository.getUserFamilyCount( userId )
        }

        return if (result is Result.Success<String> ) (result).data else null

    }

    /**
     * Same pattern as queryFamilyCount, but for the user's message count.
     */
    suspend fun queryMessageCount():String? {

        val result = withContext(Dispatchers.IO) {
            val userId = App.user?.id ?: return@withContext null
            repository.getUserMessageCount( userId )
        }

        return if (result is Result.Success<String> ) (result).data else null

    }


    override fun initData() {
    }

    /**
     * All nine clickable views share this fragment as their listener, and onClick tells them apart
     * by view id.
     */
    override fun initView() {

        requireView().findViewById<RelativeLayout>(R.id.family_manage).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.alart_manage).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.system_msg).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.about_us).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.setting).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.top_family).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.top_alarm).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.edit_user).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.scan).setOnClickListener(this)
    }

    /**
     * Refreshing here means that coming back from any screen started by onClick shows up-to-date
     * counts.
     */
    override fun onResume() {
        super.onResume()

        getData()

        val userName = mmkv.decodeString("userName")
        // When userName is missing or empty, for example "", the account value is shown instead.
        if(userName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.username).text = mmkv.decodeString("account")
        } else {
            requireView().findViewById<TextView>(R.id.username).text = userName
        }

        val avatar = mmkv.decodeString("avatar")

        // The avatar is loaded only when the key exists. If it is null, the ImageView keeps its
        // current image.
        avatar?.let {
            val engine = GlideEngine.createGlideEngine()
            engine.loadHead(requireView().findViewById<ImageView>(R.id.head), avatar)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // v!! throws if the callback is ever given a null view.
        when(v!!.id) {
            // The header shortcut and the list row open the same screen. top_alarm and
            // alart_manage are paired the same way.
            R.id.top_family, R.id.family_manage-> {
                requireActivity().startActivity(Intent(activity, FamilyListActivity()::class.java))
            }
            R.id.top_alarm, R.id.alart_manage-> {
                requireActivity().startActivity(Intent(activity, MessageWarmActivity()::class.java))
            }
            R.id.edit_user-> {
                requireActivity().startActivity(Intent(activity, SelfInfoActivity()::class.java))
            }
            R.id.system_msg-> {
                requireActivity().startActivity(Intent(activity, MessageSystemActivity()::class.java))
            }
            R.id.about_us-> {
                requireActivity().startActivity(Intent(activity, AboutUsActivity()::class.java))
            }
            R.id.scan-> {
                // Camera is the only permission requested. The dialog text tells the user the
                // camera is needed to scan a QR code.
                val permissions = mutableListOf<String>()
                permissions.add(Manifest.permission.CAMERA)
                PermissionDialog.openPermissionDialog(
                    permissions,
                    "本次操作需要使用您摄像头进行扫描二维码，因此需要您的摄像头权限",
                    requireActivity(), getP()
                )
            }
            R.id.setting-> {
                requireActivity().startActivity(Intent(activity, SettingActivity()::class.java))
            }
        }
    }

    /**
     * A new callback is built on each call. error() is empty, so a denied permission leaves the
     * screen unchanged with no message.
     */
    fun getP():  PermissionCallback {
        return object : PermissionCallback {
            override fun success() {
                // Started from this fragment (request code 1), so the result reaches onActivityResult below.
                startActivityForResult(
                    Intent(
                        activity,
                        FamilyScanActivity()::class.java
                    ), 1
                )
            }
            override fun error() { }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_person
    }

    /**
     * Showing or hiding a fragment does not trigger onResume, so the counts are reloaded here when
     * it becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if( !hidden ) {
            getData()
        }
    }

    /**
     * Wraps the IO call in the progress dialog and returns the Boolean data on Success. A null
     * result (no user) or a non-Error result shows the "please log in" fallback toast and returns
     * false. A Result.Error shows its exception message instead.
     */
    suspend fun addUserFamily(familyId:String, temp:String):Boolean  {

            showDialog()
            val result = withContext(Dispatchers.IO) {
            val userId = App.user?.id ?: return@withContext null
            repository.addUserFamily(userId, familyId,temp)
            }
            dismissDialog()

            var res = false
            if (result is Result.Success<Boolean> ) {
                res = (result ).data
            } else {
                val message = (result as? Result.Error)?.exception?.message ?: "请先登录"
                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
            }

            return res

    }

    /**
     * Only RESULT_OK with a non-null Intent goes on. extras!! throws if that Intent carries no
     * extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK) {
            data?.let {
                val qrCode = data.extras!!.getString("SCAN_RESULT")

                lifecycleScope.launch(Dispatchers.Main) {
                    qrCode?.run {
                        try {
                            //扫描二维码
                            val jsonObject = JSONObject(qrCode)
                            // Both keys are required. For example, {"familyId":"f1","temp":"t"} is
                            // accepted, while {"familyId":"f1"} gets the wrong-QR toast.
                            if (jsonObject.has("familyId") && jsonObject.has("temp")) {
                                val familyId = jsonObject.getString("familyId")
                                val temp = jsonObject.getString("temp")

                               // On success the user sees a "joined the family" toast, and getData
                               // reloads the counts so the new family number appears.
                               if(addUserFamily(familyId, temp)) {
                                   Toast.makeText(requireActivity().applicationContext, "您已成功成为家庭的一员", Toast.LENGTH_LONG).show()
                                   getData()
                               }

                            } else {
                                Toast.makeText(requireActivity().applicationContext, "请扫描正确的二维码", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            // Text that is not JSON, such as a plain URL, throws JSONException and
                            // gets the same wrong-QR toast as missing keys. Any other exception
                            // shows its own message.
                            if (e is JSONException) {
                                Toast.makeText(requireActivity().applicationContext, "请扫描正确的二维码", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(requireActivity().applicationContext, e.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        }
    }
}
