/*
 * Shows one ECG record passed as a serializable extra: its timestamp as the title, its chart
 * image, the measurement and valid durations, the device serial text and the mean heart rate.
 * onCreate sets the layout and hides the status bar, then calls initData and initEvent. initData
 * reads the extras and calls setData. setData fills the text fields and, when an image URL is
 * present, starts an asynchronous Glide download that hands the cached file to the zoomable
 * image_ecg view. userId is used only when the right-hand button opens ECGHistoryActivity.
 */
package com.misaria.g08android.ui.jiankang

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.misaria.g08android.R
import com.misaria.g08android.entity.ECGDataEntity
import com.misaria.g08android.utils.BigImageUtils
import com.misaria.g08android.utils.FormatUtil
import kotlinx.android.synthetic.main.activity_look_ecg_h.*

import java.io.File

class LookECGImageActivityH : AppCompatActivity(){
    private var mContext: Context? = null
    private var mData: ECGDataEntity? = null
    private var userId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_look_ecg_h)
        BarUtils.setStatusBarColor(this@LookECGImageActivityH,Color.TRANSPARENT)
        BarUtils.setStatusBarVisibility(this@LookECGImageActivityH,false)
        initData()
        initEvent()
    }

    private fun initData(){
        // The launching Intent must carry an ECGDataEntity under "data"; setData below relies on
        // it with !!.
        mData = intent.getSerializableExtra("data") as ECGDataEntity
        userId = intent.getStringExtra("userId")
        tv_tab_title.text = mData?.timestamp
        setData(mData!!)
    }
    private fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_right.setOnClickListener {
            // Opens the ECG history screen for the same user, with sensor type "43".
            val intent = Intent(mContext,ECGHistoryActivity::class.java)
            intent.putExtra("sensor_type", "43")
            intent.putExtra("userId", userId)
            startActivity(intent)
        }
        image_big.setOnClickListener {
            finish()
        }
    }

    private fun setImage(path: String){
        // downloadOnly gives a file in Glide's disk cache instead of a decoded view target, so
        // image_ecg can read it by Uri.
        Glide.with(mContext!!)
                .asFile()
                .load(path)
                .apply(getGlideRequestOptions())
                .downloadOnly(object : SimpleTarget<File>(){
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // The bitmap is decoded only to read its width; the view loads the file
                        // itself.
                        val bitmap = BitmapFactory.decodeFile(resource.absolutePath)
                        // The test is >=, so an image exactly at the limit also opens at scale 0.5
                        // with centre point (0,0) and orientation 0; narrower images use the
                        // view's default initial state.
                        if (bitmap.width >= BigImageUtils.getOpenglRenderLimitValue()){
                            image_ecg.setImage(ImageSource.uri(Uri.fromFile(resource)),
                                    ImageViewState(0.5f, PointF(0f,0f),0))
                        }else{
                            image_ecg.setImage(ImageSource.uri(Uri.fromFile(resource)))
                        }
                    }
                })
    }

    private fun getGlideRequestOptions(): RequestOptions {
        // One resource serves as both placeholder and error image.
        return RequestOptions().dontAnimate()
                .placeholder(R.mipmap.morentupian)
                .error(R.mipmap.morentupian)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    private fun setData(result: ECGDataEntity) {
        // A null URL skips the download and leaves image_ecg empty.
        val value = result.imageUrl
        if (value != null) {
            setImage(value)
        }

        // A duration of 0 shows "--" instead of a formatted time.
        if (result.duration != 0) {
            tv_time_long.text = "测量时长：" + FormatUtil.getDate(result.duration)
        } else {
            tv_time_long.text = "测量时长：--"
        }

        val okTime = result.durationOfValid
        // A valid duration of 0 hides the row; the "--" text is set but not seen.
        if (okTime != 0) {
            tv_ok_time.visibility = View.VISIBLE
            tv_ok_time.text = "有效时长：" + FormatUtil.getDate(okTime)
        } else {
            tv_ok_time.visibility = View.GONE
            tv_ok_time.text = "有效时长：--"
        }
        tv_home.text = "设备序列号：${ result.getSourceText()}"
        val xinlv = result.meanHR
        // A mean heart rate of 0 is shown as "--".
        if (xinlv != 0) {
            tv_xinlv.text = "心率：" + xinlv + "bpm"
        } else {
            tv_xinlv.text = "心率：--"
        }
    }

}
