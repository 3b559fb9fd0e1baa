/*
 * Binds one JiankangMemberRoomEntity.Datas reading into a row of item_main_view_page_item. convert
 * first resets the shared widgets, then fills in the timestamp. It then chooses between a tip-only
 * display and a value display. The value display branches on sensorType: "43" shows either the ECG
 * image or a hint, "21" colours the number by status-dependent limits, "18" parses JSON and drives
 * two seek bars, and any other type maps item.text onto the seek bar using range and levels.
 * getRunStatus converts a value into the 0–100 progress those bars use.
 */
package com.misaria.g08android.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.JiankangMemberRoomEntity
import com.misaria.g08android.utils.TimeUtils
import com.misaria.g08android.widget.MultistageProgress
import com.google.gson.Gson

/**
 * Colour lookups use mContext inherited from BaseQuickAdapter, so convert must only run once the
 * adapter is attached.
 */
class JianKangMineDataItemAdapter :
    BaseQuickAdapter<JiankangMemberRoomEntity.Datas, BaseViewHolder>(R.layout.item_main_view_page_item) {

    override fun convert(helper: BaseViewHolder, item: JiankangMemberRoomEntity.Datas) {

        val name=helper.getView<TextView>(R.id.tv_name)
        val cunt=helper.getView<TextView>(R.id.tv_cunt)
        val companion=helper.getView<TextView>(R.id.tv_unit)
        val hint=helper.getView<TextView>(R.id.tv_hint)
        val timeStr=helper.getView<TextView>(R.id.tv_time)
        val seekBar=helper.getView<SeekBar>(R.id.seek_bar)
        val seekBar1=helper.getView<SeekBar>(R.id.seek_bar1)
        val viewBg=helper.getView<MultistageProgress>(R.id.view_bg)
        val imageEcg=helper.getView<ImageView>(R.id.image_ecg)
        // Both bars are disabled so the user cannot drag them; they only display progress set in
        // code.
        seekBar.isEnabled=false
        seekBar1.isEnabled=false
        imageEcg.visibility=View.GONE
        // This runs for every item, including tip-only ones, so the background always reflects
        // sensorType and levels.
        viewBg.setShowType(item.sensorType,item.levels)
        if (item.timestamp!=null){
            // A timestamp shaped like "yyyy-MM-ddTHH:mm:ss+08:00" becomes "yyyy-MM-dd HH:mm:ss "
            // with a trailing space, and is then passed with the matching pattern.
            var time = item.timestamp?.replace("T", " ")?.replace("+08:00", " ")

            timeStr.text= TimeUtils.formatDisplayTime1(time!!,"yyyy-MM-dd HH:mm:ss")
            timeStr.visibility=View.VISIBLE
        }else{
            timeStr.visibility=View.GONE
        }
        name.text=item.title
        val tips=item.tip
        seekBar1.visibility=View.GONE
        // A non-empty tip replaces the reading. The seek bar becomes INVISIBLE, so it keeps its
        // space, while unit and count are removed. The one exception is sensorType "43" with tip
        // "--", which hides the hint as well.
        if (!TextUtils.isEmpty(tips)){
            seekBar.visibility=View.INVISIBLE
            companion.visibility=View.GONE
            cunt.visibility=View.GONE
            if (item.sensorType=="43" &&tips=="--"){
                hint.visibility=View.GONE
                hint.text=""
            }else{
                hint.text=tips
                hint.visibility=View.VISIBLE

            }

        }else{
            // With no tip, the reading, unit and bar are shown and item.text fills the count; the
            // sensorType branches below may override any of these.
            viewBg.visibility=View.VISIBLE
            seekBar.visibility=View.VISIBLE
            companion.visibility=View.VISIBLE
            cunt.visibility=View.VISIBLE
            hint.visibility=View.GONE
            companion.text=item.unit
            val content=item.text
            cunt.text=content
            when(item.sensorType){
                "43"->{
                    companion.visibility=View.GONE
                    cunt.visibility=View.GONE
                    val vale=item.value.toString()
                    // Example: for "k=x", index is 1 and lastIndex is 2, so the slice is
                    // substring(2,2), which is empty and leads to the hint.
                    val index=vale.lastIndexOf("=")
                    val lastIndex=vale.length - 1
                    // The slice starts after the last '=' and drops the final character, so it is
                    // empty when nothing follows '='. In that case the "暂未生成" hint is
                    // shown instead of the image.
                    val sequence=vale.substring(index + 1,  lastIndex)
                    if (TextUtils.isEmpty(sequence)){
                        hint.visibility=View.VISIBLE
                        imageEcg.visibility=View.GONE
                        hint.text="暂未生成"
                    }else{
                        hint.visibility=View.GONE
                        imageEcg.visibility=View.VISIBLE
                    }
                }
                "21"->{
                    // For "21", the stringified value becomes the count and status.value becomes
                    // the hint. The value is parsed as a Double for the range checks below.
                    val vale=item.value.toString()
                    val status=item.status
                    cunt.text=vale
                    hint.text=status.value
                    hint.visibility=View.VISIBLE
                    cunt.visibility=View.VISIBLE
                    companion.visibility=View.VISIBLE
                    val toDouble = vale.toDouble()
                    // Limits are inclusive and depend on status: "空腹" uses 3.9–6.2, "饭后1小时" uses
                    // 7.8–9.0, and anything else uses 3.9–7.8. For example, 6.5 under "空腹" is out
                    // of range and turns red.
                    if (status.value=="空腹"){
                        if (toDouble<3.9||toDouble>6.2){
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }else if (status.value=="饭后1小时"){
                        if (toDouble<7.8||toDouble>9.0){
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }else{
                        if (toDouble<3.9||toDouble>7.8){
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }
                }
                "18"->{
                    seekBar1.visibility=View.VISIBLE
                    val content1=item.value.toString()
                    val gson=Gson()
                    // The value's text is JSON that Gson maps onto Xueya, which supplies the
                    // systolic and diastolic numbers used below.
                    val xueya=gson.fromJson(content1,JiankangMemberRoomEntity.Xueya::class.java)
                    // Both flags can hold at once, for example systolic 150 with diastolic 50.
                    // That case hides both bars, shows the hint, sets the red colour and
                    // returns.
                    val max=xueya.systolic>140||xueya.diastolic>90
                    val min=xueya.systolic<90||xueya.diastolic<60
                    if (max&&min) {
                        seekBar.visibility=View.INVISIBLE
                        seekBar1.visibility=View.INVISIBLE
                        hint.visibility=View.VISIBLE
                        hint.text="血压异常"
                        cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        return
                    }else{
                        seekBar.visibility=View.VISIBLE
                        seekBar1.visibility=View.VISIBLE
                    }
                    // Diastolic drives seekBar and systolic drives seekBar1, both on a 0–200
                    // scale. For example, diastolic 80 gives progress 40.
                    seekBar.progress=getRunStatus(xueya.diastolic.toDouble(),0.0,200.0)
                    seekBar1.progress=getRunStatus(xueya.systolic.toDouble(),0.0,200.0)
                    // Only one flag can be set at this point, and either one turns the count red.
                    // For example, 120/80 sets neither and gets color333.
                    if (min){
                        cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                    }else if (max){
                        cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                    }else{
                        cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                    }
                }
                else->{
                    // Any other type parses item.text as a number. range[0] and range[1] are the
                    // bounds; outside them, progress is pinned at 0 or 100 instead of being
                    // scaled.
                    val result=content.toDouble()
                    val seekRange=item.range
                    val min=seekRange[0]
                    val max=seekRange[1]
                    val blue=item.levels?.blue
                    val green=item.levels?.green
                    val red=item.levels?.red
                    // With all three bands present, progress is scaled across blue[0]..red[1].
                    // Blue is tested first, so a value on a shared edge takes blue's red colour.
                    // Example: blue [0,10], green [10,20], red [20,30] and result 15 give the
                    // green band, progress 50 and color333. A result of 10 would match blue
                    // instead and turn red.
                    if (blue!=null && green!=null && red!=null){
                        if (result<min){
                            seekBar.progress=0
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else if (result>max){
                            seekBar.progress=100
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{//蓝色
                            if (result>=blue[0]&&result<=blue[1]){
                                seekBar.progress=getRunStatus(result,blue[0],red[1])
                                cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                            }else if (result>=green[0]&&result<=green[1]){
                                seekBar.progress=  getRunStatus(result,blue[0],red[1])
                                cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                            }else if (result>=red[0]&&result<=red[1]){
                                seekBar.progress= getRunStatus(result,blue[0],red[1])
                                cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                            }
                        }
                    }else if (blue!=null && green!=null){
                        if (result<min){
                            seekBar.progress=0
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else if (result>max){
                            seekBar.progress=100
                            cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }else{
                            if (result>=green[0]&&result<=green[1]){
                                seekBar.progress= getRunStatus(result,blue[0],green[1])
                                cunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                            }else{
                                seekBar.progress=getRunStatus(result,blue[0],green[1])
                                cunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear position of valus within min..max as a percentage, truncated by toInt. For example,
     * 75 in 50..150 gives (25/100)*100 = 25. Values outside min..max give results below 0 or above
     * 100.
     */
    private fun getRunStatus(valus:Double,min:Double,max:Double):Int{
        return (((valus-min)/(max-min))*100).toInt()
    }
    private fun getRunStatus(type:Int,valus:Double,min:Double,max:Double):Int{
        val red=(valus-min)/(max-min)
        val cunt=when(type){
            1-> 33*red
            2->33+33*red
            3->66+33*red
            else ->66*red
        }
        return cunt.toInt()
    }
}
