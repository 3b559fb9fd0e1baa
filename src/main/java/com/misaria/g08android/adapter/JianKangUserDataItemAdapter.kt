/*
 * Binds one health-reading card per item, showing either a text hint, an ECG image, or a numeric
 * value with one or two disabled seek bars used as gauges. convert first resets the shared
 * widgets. It then branches on whether item.tip is non-empty, next on sensorType for three special
 * readings, and otherwise places the value on a scale built from item.range and item.levels.
 * getRunStatus turns a value into the percentage fed to the bars, and the value text is coloured
 * red or color333 by the band the reading falls in.
 */
package com.misaria.g08android.adapter

import android.annotation.SuppressLint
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
import com.misaria.g08android.widget.MultistageProgress
import com.google.gson.Gson

class JianKangUserDataItemAdapter : BaseQuickAdapter<JiankangMemberRoomEntity.Datas, BaseViewHolder>(R.layout.item_main_view_page_item) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: JiankangMemberRoomEntity.Datas?) {
        // helper and item are forced non-null, so binding throws if the base adapter ever passes
        // null.
        val tvCunt = helper!!.getView<TextView>(R.id.tv_cunt)
        val tvTime = helper!!.getView<TextView>(R.id.tv_time)
        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val tvUnit = helper!!.getView<TextView>(R.id.tv_unit)
        val tvHint = helper!!.getView<TextView>(R.id.tv_hint)
        val seekBar = helper!!.getView<SeekBar>(R.id.seek_bar)
        val seekBar1 = helper!!.getView<SeekBar>(R.id.seek_bar1)
        val viewBg = helper!!.getView<MultistageProgress>(R.id.view_bg)
        val imageEcg = helper!!.getView<ImageView>(R.id.image_ecg)

        // The bars are display-only, so disabling them stops dragging; the ECG image and time are
        // hidden first so a recycled holder starts from one state before the branches below show
        // things.
        seekBar.isEnabled = false
        seekBar1.isEnabled = false
        imageEcg.visibility = View.GONE
        tvTime.visibility = View.GONE
        viewBg.setShowType(item?.sensorType, item?.levels)

        tvName.text = item!!.title

        val tip = item.tip
        // The second bar is hidden by default; only the blood-pressure branch shows it again.
        seekBar1.visibility=View.GONE
        // A non-empty tip replaces the numeric display; the bar goes INVISIBLE so it keeps its
        // layout space while unit and count are removed.
        if (!TextUtils.isEmpty(tip)){
            seekBar.visibility = View.INVISIBLE
            tvUnit.visibility = View.GONE
            tvCunt.visibility = View.GONE
            if (item.sensorType=="43"){
                imageEcg.visibility = View.VISIBLE
                viewBg.visibility = View.GONE
                // For the ECG type a tip of "--" shows the image alone, with no hint text.
                if (tip=="--"){
                    tvHint.text=""
                    tvHint.visibility = View.GONE
                }else{
                    tvHint.text = tip
                    tvHint.visibility = View.VISIBLE
                }
            }else{
                viewBg.visibility = View.VISIBLE

                tvHint.text = tip
                tvHint.visibility = View.VISIBLE
            }
        }else{
            // With no tip the numeric widgets are shown and the hint hidden; the special cases
            // below may hide some of them again.
            viewBg.visibility = View.VISIBLE
            seekBar.visibility = View.VISIBLE
            tvUnit.visibility = View.VISIBLE
            tvCunt.visibility = View.VISIBLE
            tvHint.visibility = View.GONE

            tvUnit.text = item.unit

            val value = item.text

            tvCunt.text = value

            when(item.sensorType){
                "18"->{//血压
                    seekBar1.visibility = View.VISIBLE
                    // The value's toString form is parsed as JSON into Xueya, which gives systolic
                    // and diastolic.
                    val value1 = item.value.toString()
                    val xueya = Gson().fromJson(value1, JiankangMemberRoomEntity.Xueya::class.java)
                    // b flags a high reading and b1 a low one, each set when either pressure
                    // crosses its limit; for example, systolic 150 with diastolic 80 sets only b.
                    val b =  xueya.systolic> 140 || xueya.diastolic> 90//正常是值矫小
                    val  b1 =  xueya.systolic< 90 || xueya.diastolic< 60


                    // The abnormal hint replaces both bars only when a high and a low limit are
                    // crossed together, for example systolic 150 with diastolic 55.
                    if (b && b1){
                        seekBar.visibility = View.INVISIBLE
                        seekBar1.visibility = View.INVISIBLE
                        tvHint.visibility = View.VISIBLE
                        tvHint.text = "血压异常"
                    }else{
                        seekBar.visibility = View.VISIBLE
                        seekBar1.visibility = View.VISIBLE
                        // Both bars use a fixed 0–200 scale, with diastolic on the first bar and
                        // systolic on the second; 80 and 120 give 40 and 60.
                        seekBar.progress = getRunStatus(xueya.diastolic.toDouble(),0.0, 200.0)
                        seekBar1.progress = getRunStatus(xueya.systolic.toDouble(),0.0, 200.0)

                        if (b1){
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else if (b){
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }
                    // These returns skip the generic range and level handling below, which expects
                    // a single numeric text.
                    return

                }
                "43"->{//心电
                    tvUnit.visibility = View.GONE
                    tvCunt.visibility = View.GONE
                    viewBg.visibility = View.GONE

                  // The ECG payload is the text after the last '=' with the final character
                  // dropped; "{url=abc}" yields "abc" and "{url=}" yields an empty string.
                  val draw =   item.value.toString()
                    val indexOf = draw.lastIndexOf("=")
                    val substring = draw.substring(indexOf + 1, draw.length-1)
                    if (TextUtils.isEmpty(substring)){
                        tvHint.visibility = View.VISIBLE
                        imageEcg.visibility = View.GONE
                        tvHint.text="暂未生成"
                    }else{

                        tvHint.visibility = View.GONE
                        imageEcg.visibility = View.VISIBLE
                    }
                    return
                }
                "21"->{//血糖
                    val value1 = item.value.toString()
                    val status = item.status
                    tvCunt.text = value1
                    tvHint.text = status!!.value
                    tvHint.visibility = View.VISIBLE
                    tvCunt.visibility = View.VISIBLE
                    tvUnit.visibility = View.VISIBLE
                    var currenBlood = value1.toDouble()

                    // The normal band is 3.9–6.2 when fasting, 7.8–9.0 one hour after a meal and
                    // 3.9–7.8 for any other status; 6.5 is red when fasting but color333 under
                    // another status.
                    if (status!!.value=="空腹"){
                        if (currenBlood<3.9 || currenBlood>6.2){
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }else if (status!!.value=="饭后1小时"){
                        if (currenBlood<7.8 || currenBlood>9.0){
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }else{
                        if (currenBlood<3.9 || currenBlood>7.8){
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                        }else{
                            tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                        }
                    }
                    return

                }
            }
            // Generic path: the displayed text must parse as a double, and range must hold at
            // least two entries, min then max.
            val currentTemp = value.toDouble()
            val range = item.range!!
            val rangeMin = range!![0]
            val rangeMax = range!![1]

            val levels = item.levels
            val blue = levels?.blue
            val green = levels?.green
            val red = levels?.red



            // With all three bands, progress spans blue[0] to red[1] and only a value inside green
            // is color333. Bands are tested in the order blue, green, red, so a shared edge takes
            // the first match. With blue 35–36, green 36–37.3 and red 37.3–42, the value 36.5
            // gives (36.5−35)/(42−35)·100 = 21.
            if (blue!=null&&green!=null&&red!=null){

                if (currentTemp<rangeMin){
                    seekBar.progress=0
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                }else if (currentTemp>rangeMax){
                    seekBar.progress=100
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                }else if(currentTemp>=blue!![0] && currentTemp<=blue!![1]){ //蓝
                    seekBar.progress=getRunStatus(currentTemp,blue!![0],red!![1])
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                }else if(currentTemp>=green!![0] && currentTemp<=green!![1]){ //绿
                    seekBar.progress= getRunStatus(currentTemp, blue!![0], red!![1])
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                }else if(currentTemp>=red!![0] && currentTemp<=red!![1]){ //红
                    seekBar.progress= getRunStatus(currentTemp, blue!![0],  red!![1])
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                }
            }else if(blue!=null&&green!=null){
                if (currentTemp<rangeMin){
                    seekBar.progress=0
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                }else if (currentTemp>rangeMax){
                    // Above the range this case gives a full bar but keeps color333, unlike the
                    // below-range case.
                    seekBar.progress=100
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                }else if(currentTemp>=green!![0] && currentTemp<=green!![1]){ //绿
                    seekBar.progress= getRunStatus(currentTemp, blue!![0], green!![1])
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.color333))
                }else{
                    seekBar.progress =getRunStatus(currentTemp, blue!![0],  green!![1])
                    tvCunt.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed))
                }
            }

        }



    }

    /**
     * Linear percentage of valus between min and std, truncated toward zero and not clamped here;
     * 120 between 0 and 200 gives 60.
     */
    private fun getRunStatus(valus: Double, min: Double, std: Double): Int {
        val v = (valus-min)/(std-min)*100
        return v.toInt()

    }
}
