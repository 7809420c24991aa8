/*
 * Shows track statistics and a month-by-month track history for the signed-in user and their
 * family. initData fetches the family off the main thread, appends App.user, fills the parallel
 * name and id lists, then loads index 0 through getData. getData queries one person's history,
 * writes the totals into text views, flattens the monthly tracks into lyTrackList while recording
 * month labels and start offsets, then refreshes both adapters that share these lists. Tapping a
 * month scrolls the list to that month's first track, and the change button picks another person
 * by index.
 */
package com.gy.jidian.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.HistoryTrackBean
import com.gy.jidian.http.bean.Track
import com.gy.jidian.http.bean.User
import com.gy.jidian.http.repository.HistoryRepository
import com.gy.jidian.ui.adapter.HistoryAdapter
import com.gy.jidian.ui.adapter.HistoryMonthAdapter
import com.gy.jidian.ui.adapter.RecycleItemListener
import kotlinx.android.synthetic.main.fragment_main_history.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainHistoryFragment : BaseFragment(),View.OnClickListener,RecycleItemListener {

    var repository= HistoryRepository()
    var historyAdapter: HistoryAdapter? = null
    var historyMonthAdapter: HistoryMonthAdapter? = null
    /**
     * Handed by reference to HistoryAdapter, so getData changes it in place and must call
     * notifyDataSetChanged afterwards.
     */
    var lyTrackList: MutableList<Track> = ArrayList()
    var monthList= ArrayList<String>()
    // first position in lyTrackList of each month
    var posList= ArrayList<Int>()
    /**
     * Parallel to userIds: the same index names and identifies one User, and a dialog index is
     * used against both.
     */
    var userNames: MutableList<String> = ArrayList()
    var userIds: MutableList<String> = ArrayList()
    override fun getLayoutId(): Int = R.layout.fragment_main_history

    override fun initView() {
        history_change.setOnClickListener(this)
        var context=requireActivity()!!.applicationContext
        // Passing this fragment as listener is how month taps reach itemOnClick.
        historyMonthAdapter= HistoryMonthAdapter(context,monthList,this)
        history_date.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
        history_date.adapter= historyMonthAdapter

        historyAdapter= HistoryAdapter(requireContext()!!,lyTrackList)
        history_list.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        history_list.adapter= historyAdapter
    }

    override fun initData() {
        lifecycleScope.launch(Dispatchers.Main) {
            var list=getFamily()
            App.user?.let {
                list.add(it)
            }

            // With no signed-in user the list ends up empty, and returning here keeps getData(0)
            // from indexing empty lists.
            if(list.size==0){
                return@launch
            }
            userNames.clear()
            userIds.clear()
            for(user in list){
                userNames.add(user.name)
                userIds.add(user.id)
            }
            getData(0)

        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.history_change->{
                selectDialog()
            }

        }

    }

    override fun itemOnClick(id: Int, position: Int) {
        when(id){
            R.id.item_month ->{
                val ll = history_list
                .layoutManager as LinearLayoutManager
                // Month strip positions line up with posList because both get one entry per month
                // in the same loop; months of 3 and 2 tracks give posList [0, 3], so tapping the
                // second month scrolls to track 3.
                ll.scrollToPositionWithOffset(posList[position], 0)
            }
        }

    }


    suspend fun getFamily():MutableList<User>{
        showDialog()
        // If App.user or its id is null the let yields null, which is not a Success, so an empty
        // list comes back.
        var result=withContext(Dispatchers.IO){
            App.user?.id?.let {
                repository.getUserFamilys(it)
            }
        }
        dismissDialog()

        return if (result is Result.Success){
            result.data.toMutableList()
        }else{
            return emptyList<User>().toMutableList()
        }
    }

    fun getData(index:Int){
        lifecycleScope.launch(Dispatchers.Main) {
            history_change.text=userNames[index]
            var bean=query(userIds[index])
            // A null result from query leaves every view and list as it was.
            bean?.let {
                // Each total is reset to "0" first, so a null field shows zero instead of the
                // previously viewed person's value.
                step
                    .text="0"
                bean.statisticData.totalStep?.let {
                    step
                        .text=it.toString()
                }
                distance
                    .text="0"
                bean.statisticData.totalDistance?.let {
                    distance
                        .text=it.toString()
                }
                kcal
                    .text="0"
                bean.statisticData.totalCalorie?.let {
                    kcal
                        .text=it.toString()
                }
                days
                    .text="0"
                bean.statisticData.durationDay?.let {
                    days
                        .text=it.toString()
                }
                lyTrackList.clear()
                monthList.clear()
                posList.clear()
                // Starting with 0 and appending the running size after each month makes every
                // entry but the last a month's start offset.
                posList.add(0)
                bean.monthlyTrack?.let {
                    for(date in it){
                        date.dailyTrack?.let {t->
                            if(t.size>0){
                                // Only the first track of each non-empty month is flagged.
                                t[0].frist=true
                            }
                        }

                        lyTrackList.addAll(date.dailyTrack)

                        monthList.add(date.month.toString())
                        posList.add(lyTrackList.size)
                    }
                }
                if(lyTrackList.size==0){
                    history_list.visibility=View.GONE
                    history_date.visibility=View.GONE
                    nodata.visibility= View.VISIBLE
                }else{
                    history_list.visibility= View.VISIBLE
                    history_date.visibility= View.VISIBLE
                    nodata.visibility= View.GONE
                    // the last entry is the total size, not a month start
                    posList.removeAt(posList.lastIndex)
                    historyAdapter!!.notifyDataSetChanged()
                    historyMonthAdapter!!.notifyDataSetChanged()
                }




            }

        }
    }


    fun selectDialog(){

        MaterialDialog(requireContext()!!).show {
            title(text = "请选择您要查看的家人")
            cornerRadius(res = R.dimen.corner)
            // The dialog index follows userNames order, which matches userIds, so getData(index)
            // loads the chosen person.
            listItems(items = userNames){dialog, index, text ->
                getData(index)
            }
            // Binds the dialog to this fragment's lifecycle so it is dismissed with it.
            lifecycleOwner(this@MainHistoryFragment)
        }
    }


    suspend fun query(rid:String):HistoryTrackBean?{
        // The loading dialog spans only the IO call, and any non-Success result becomes null.
        showDialog()
        var result=withContext(Dispatchers.IO){
            repository.getHistoryList(rid)
        }
        dismissDialog()
        return if (result is Result.Success){
            result.data
        }else{
            return null
        }
    }
}
