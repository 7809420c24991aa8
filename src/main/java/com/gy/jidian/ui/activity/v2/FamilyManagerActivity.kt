/*
 * Shows and manages the members of one family. initView reads the family id and name from the
 * launching Intent and wires up the list and click targets. initData asks whether the current user
 * is the family admin; only in that case does it install a swipe delete menu, and it then attaches
 * the adapter. Each onResume reloads the members: the admin row goes into the header views and the
 * rest stay in memberList, which the adapter shares. The delete and note dialogs call suspend
 * repository wrappers and reload through getData when the call reports success.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyMemberBean
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.v2.FamilyManagerAdapter
import com.gy.jidian.view.xrecyclerview.SwipeMenuCreator
import com.gy.jidian.view.xrecyclerview.SwipeMenuItem
import com.gy.jidian.view.xrecyclerview.SwipeRecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyManagerActivity : BaseActivity() {

    /**
     * Built over the same memberList instance, so getData edits that list in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    var adapter: FamilyManagerAdapter? = null
    var repository: FamilyRepository = FamilyRepository()
    var memberList: MutableList<FamilyMemberBean> = mutableListOf()

    /**
     * familyId and familyName come from the Intent in initView; adminId is set only when getData
     * finds an admin row and is used by the admin header click.
     */
    var familyId: String = ""
    var familyName: String = ""
    var adminId: String = ""

    override fun initView() {
        // getStringExtra returns null for a missing extra, and Kotlin's null.toString() gives the
        // text "null", so these fields never stay empty after this line.
        familyId = intent.getStringExtra("familyId").toString()
        familyName = intent.getStringExtra("familyName").toString()
        findViewById<TextView>(R.id.title_text).text = familyName

        adapter = FamilyManagerAdapter(this, memberList)
        val layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.member_list).setLayoutManager(layoutManager)
        // Puts a 30px gap below every row and an extra 30px above the first row.
        findViewById<SwipeRecyclerView>(R.id.member_list).addItemDecoration(ID(30))
        findViewById<View>(R.id.admin_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.member_add).setOnClickListener(this)
    }

    override fun initData() {
        getAdmin()
    }

    fun getAdmin(){
        lifecycleScope.launch(Dispatchers.Main) {
            showDialog()
            val result = withContext(Dispatchers.IO) {
                repository.getAdminUser(familyId)
            }
            dismissDialog()
            when (val it = result) {
                is Result.Success -> {
                    // The repository result is compared with the current user's id, so the swipe
                    // delete menu exists only when that user is the family admin.
                    if(it.data==App.user!!.id){
                        val creator =  SwipeMenuCreator { _, rightMenu, _ ->
                            val swipeRightMenu =
                                SwipeMenuItem(this@FamilyManagerActivity)
                            swipeRightMenu.setImage(R.mipmap.icon_del)
                            swipeRightMenu.height = 50
                            swipeRightMenu.width = 50
                            rightMenu.addMenuItem(
                                swipeRightMenu
                            )
                        }
                        findViewById<SwipeRecyclerView>(R.id.member_list).setSwipeMenuCreator(creator);
                        // adapterPosition indexes memberList, which getData has already stripped
                        // of the admin row, so it lines up with the rows shown.
                        findViewById<SwipeRecyclerView>(R.id.member_list).setOnItemMenuClickListener { menuBridge, adapterPosition ->
                            menuBridge.closeMenu()
                            openDeleteDialog(adapterPosition);
                        }
                    }
                }
                else -> {

                }
            }
            // Runs after the admin request in both the success and failure branches, so the list
            // is never attached before that request finishes.
            findViewById<SwipeRecyclerView>(R.id.member_list).setAdapter(adapter)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here also refreshes the list after returning from FamilyShareActivity, which
        // member_add opens.
        getData()
    }

    fun getData(){
        // The list is cleared before the coroutine starts and again inside it, just before the
        // query results are added.
        memberList.clear()
        lifecycleScope.launch(Dispatchers.Main) {
            memberList.clear()
            memberList.addAll(query())
            // Holds the position of the admin row, with -1 meaning none was found. If several rows
            // have isAdmin == 1, the last one fills the header and is the only one removed.
            var index = -1
            memberList.withIndex().forEach {
                if (it.value.isAdmin == 1) {
                    findViewById<TextView>(R.id.item_family_v2_name).text =
                        if (it.value.name.isNullOrEmpty()) it.value.phone else it.value.name
                    findViewById<TextView>(R.id.item_family_v2_phone).text = it.value.phone
                    // The tag icon appears only when the admin's phone matches the logged-in
                    // user's phone.
                    if (it.value.phone == App.user!!.phone) {
                        findViewById<ImageView>(R.id.item_family_v2_tag).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.item_family_v2_tag).visibility = View.GONE
                    }
                    val imageEngin = GlideEngine.createGlideEngine()
                    if (it.value.avatar.isNullOrEmpty()){
                        imageEngin.loadHead(findViewById<ImageView>(R.id.item_family_v2_head),R.mipmap.old_people_head)
                    }else {
                        imageEngin.loadHead(
                            findViewById<ImageView>(R.id.item_family_v2_head),
                            it.value.avatar
                        )
                    }
                    adminId = it.value.id
                    index = it.index
                }
            }
            // The row is removed after the loop ends, not during it, so the forEach never walks a
            // list that is changing.
            if (index != -1) {
                memberList.removeAt(index)
            }else{
                findViewById<TextView>(R.id.item_family_v2_name).text = "暂无管理员"
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Any non-Success result becomes an empty list, so getData then shows no members and the
     * no-admin header text.
     */
    suspend fun query(): List<FamilyMemberBean> {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.familyUserList(familyId, App.user!!.id)
        }
        dismissDialog()
        when (val it = result) {
            is Result.Success -> {
                return it.data
            }
            else -> {
                return mutableListOf()
            }
        }
    }

    /**
     * The boolean comes from the repository's Success payload, and every other result counts as
     * false, so the caller skips the reload.
     */
    suspend fun delete(memberId: String):Boolean{
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.deleteUser(memberId,familyId)
        }
        dismissDialog()
        when (val it = result) {
            is Result.Success -> {
                return it.data
            }
            else -> {
                return false
            }
        }
    }

    suspend fun updateNote(id:String,note:String):Boolean{
        showDialog()
        val result = withContext(Dispatchers.IO) {
            // With no logged-in user this block returns null, which is not Result.Success, so
            // updateNote returns false without calling the repository.
            var userId = App.user?.id ?: return@withContext null
            repository.updateNote(userId,id,note)
        }
        dismissDialog()
        when (val it = result) {
            is Result.Success -> {
                return it.data
            }
            else -> {
                return false
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_family_manager
    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
            R.id.member_add -> {
                var intent = Intent(this, FamilyShareActivity::class.java)
                intent.putExtra("familyId", familyId)
                intent.putExtra("familyName", familyName)
                startActivity(intent)
            }
            R.id.admin_info -> {
                // The header's current name text becomes the dialog hint, with adminId as the
                // target.
                openNoteDialog(adminId,findViewById<TextView>(R.id.item_family_v2_name).text.toString())
            }
        }
    }

    fun openNoteDialog(id:String,note: String){
        // Users cannot set a note on themselves, so no dialog opens.
        if (App.user!!.id==id)return
        val dialog = MaterialDialog(this)
        dialog.title(text = "设置备注")
        dialog.cornerRadius(res = R.dimen.corner)
        // Input is capped at 10 characters.
        dialog.input(hint = note, maxLength = 10)
        dialog.positiveButton(text = "确认"){
            lifecycleScope.launch(Dispatchers.Main) {
                dialog.dismiss()
                // The dialog is dismissed first; the list is reloaded only if updateNote returns
                // true.
                var result = updateNote(id,it.getInputField().text.toString())
                if (result){
                    getData()
                }
            }
        }
        dialog.negativeButton(text = "取消") {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun openDeleteDialog(position: Int){
        // The id is read when the dialog opens, so a later reload of memberList does not change
        // which member is deleted.
        var memberId = memberList[position].id
        var dialog = MaterialDialog(this)
        dialog.message(text = "是否确认删除此家庭成员？")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "确认"){
            lifecycleScope.launch(Dispatchers.Main) {
                dialog.dismiss()
                var result = delete(memberId)
                if (result){
                    getData()
                }
            }
        }
        dialog.negativeButton(text = "取消") {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Spacing decoration, in pixels: every item gets mSpace below it, and the item at adapter
     * position 0 also gets mSpace above it. With mSpace = 30, three rows get 30 above the first
     * and 30 below each row.
     */
    class ID(var mSpace: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = mSpace
            //第一项顶部也留出间距
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace
            }
        }
    }
}
