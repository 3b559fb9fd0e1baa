/*
 * Binds one JiankangMemberRoomEntity into a row of item_main_view_page. The header shows a
 * shortened timestamp, a duration coloured against 600, and the etscore in a RoundProgressBar
 * coloured by score tier. Below it, a two-column grid renders item.datas through a
 * JianKangUserDataItemAdapter that is created anew for each bind. Clicks on grid cells and on
 * layoutRczs are all forwarded to the constructor's action callback. The first argument is a
 * sensorType or a fixed key, and the other two carry a tip, the row id or a date.
 */
package com.misaria.g08android.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.utils.TimeUtils
import com.misaria.g08android.widget.RoundProgressBar

class JianKangUserDataAdapter (var action: (String, String?, String?) -> Unit) :
    BaseQuickAdapter<JiankangMemberRoomEntity, BaseViewHolder>(R.layout.item_main_view_page) {
    override fun convert(helper: BaseViewHolder, item: JiankangMemberRoomEntity) {

        val rvData=helper.getView<RecyclerView>(R.id.rv_data)
        val tv_time=helper.getView<TextView>(R.id.tv_time)
        val tvLongTime=helper.getView<TextView>(R.id.tv_long_time)
        val layoutRczs=helper.getView<LinearLayout>(R.id.layou_rczs)
        val tvHint=helper.getView<TextView>(R.id.tv_hint)
        val roundProgressBar=helper.getView<RoundProgressBar>(R.id.roundProgressBar2)
        item?.let {item->
            if (item.timestamp!=null){
                var time = item.timestamp?.replace("T", " ")?.replace("+08:00", " ")
                // Example: "yyyy-MM-ddTHH:mm:ss+08:00" normalises to "yyyy-MM-dd HH:mm:ss " (20
                // characters). Dropping the last 4 leaves "yyyy-MM-dd HH:mm".
                val cut=time!!.substring(0,time!!.length-4)
                tv_time.text= cut
            }else{
                tv_time.text=""
            }
            tvLongTime.text="${TimeUtils.formatSeconds(item.duration)}"
            // Durations above 600 are shown in colorRed, and anything else, including exactly 600,
            // in color666.
            if (item.duration>600){
                tvLongTime.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
            }else{
                tvLongTime.setTextColor(ContextCompat.getColor(mContext,R.color.color666))
            }
           val ets= item.etscore
            if (ets==null){
                roundProgressBar.setProgress(0)
                tvHint.text="未生成如厕指数"
                roundProgressBar.setCricleProgressColor(Color.GREEN)
            }else{
                tvHint.text=ets.note
                // Score tiers are: 75 and up gets main_color, 60–74 gets colorgreen, and below 60
                // gets colorRun, except 0, which gets Color.GREEN. For example, 68 is drawn in
                // colorgreen. A missing etscore also shows 0 in Color.GREEN.
                val score=ets.score

                roundProgressBar.setProgress(score!!)
                if (score>=75){
                    roundProgressBar.setCricleProgressColor(ContextCompat.getColor(mContext,R.color.main_color))
                }
                else if (score<60||score>74){
                    if (score==0) {
                        roundProgressBar.setCricleProgressColor(Color.GREEN)
                    }else{
                        roundProgressBar.setCricleProgressColor(ContextCompat.getColor(mContext,R.color.colorRun))
                    }
                }else{
                    roundProgressBar.setCricleProgressColor(ContextCompat.getColor(mContext,R.color.colorgreen))
                }

            }
            var dataList=item.datas
            // The cell listener below captures dataList and the outer item, so each position maps
            // back to this row's own data.
            val adapter=JianKangUserDataItemAdapter()
            rvData.layoutManager = GridLayoutManager(mContext,2)
            adapter.bindToRecyclerView(rvData)
            adapter.setNewData(dataList)
            adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val items=dataList[position]
                    // Cells whose isClick is false ignore taps entirely.
                    if (items.isClick){
                       when(items.sensorType){
                           "43"->{
                               // For "43", a non-null tip sends "ecg_type" with no id; otherwise
                               // the row's id is passed as the second argument.
                               if (items.tip!=null){
                                   action.invoke("ecg_type",null,null)
                               }else{
                                   action.invoke("ecg_type",item.id,null)
                               }
                           }
                           else -> {
                               // These two tips are forwarded as the second argument. Any other
                               // cell sends the row's timestamp cut before its last "T", so
                               // "yyyy-MM-ddTHH:mm:ss" gives "yyyy-MM-dd". If the timestamp is
                               // empty or has no "T", no call is made.
                               if (items.tip=="敬请期待"||items.tip=="请完善健康档案"){
                                    action.invoke(items.sensorType,items.tip,null)
                               }else{
                                    val timeStr=item.timestamp
                                    if (!TextUtils.isEmpty(timeStr)){
                                        if (timeStr!!.contains("T")){
                                            val cut= timeStr.substring(0,timeStr.lastIndexOf("T"))
                                            action.invoke(items.sensorType,null, cut)
                                        }
                                    }
                               }
                           }
                       }
                    }
                }
            })

        }
        // This listener is set outside the let block, so every bound row forwards "rczs_type" on
        // tap.
        layoutRczs.setOnClickListener {
            action.invoke("rczs_type",null,null)
        }
    }
}
