/*
 * Shows one ECG measurement: on start it asks the presenter for the record by batch id, and
 * getECGResult fills the time, device and heart-rate views and loads the chart image into one of
 * two zoomable views. When the record has a nonzero mean heart rate, it also requests the user's
 * health profile and disease catalogue. Their callbacks fill the disease labels and the edit
 * dialog, and a new selection is sent back through setUserInfo. Long-pressing an image loads it as
 * a Bitmap, asks for storage permission and writes a PNG. The time from initData to onDestroy is
 * sent as an analytics event.
 */
package com.misaria.g08android.ui.jiankang

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.misaria.g08android.R
import com.misaria.g08android.commonkey.WebKey
import com.misaria.g08android.entity.ECGDataEntity
import com.misaria.g08android.entity.JiBingShiEntity
import com.misaria.g08android.entity.JianKangEntity
import com.misaria.g08android.mvp.contracts.JianKangContracts
import com.misaria.g08android.mvp.presenter.LookECGImagePresenter
import com.misaria.g08android.ui.mine.JianKangDataActivity
import com.misaria.g08android.utils.BigImageUtils
import com.misaria.g08android.utils.FormatUtil
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.web.WebViewActivity
import com.misaria.g08android.widget.ChooseJiBingShiDialog
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.dialog.PermissionDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_look_ecg.*
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.text.SimpleDateFormat

class LookECGImageActivity :
    BaseMvpActivity<JianKangContracts.LookECGImageModel, JianKangContracts.LookECGImageView, JianKangContracts.LookECGImagePresenter>(),
    JianKangContracts.LookECGImageView {


    /**
     * Primary image URL of the record; when non-null it is drawn in image_ecg and is the one saved
     * on long press there.
     */
    private var mImagePath: String? = null
    /**
     * Secondary image URL, drawn in s_imageView only when mImagePath is null; tapping that view
     * opens it in a web view and a long press saves it.
     */
    private var mOldImagePath: String? = null
    /**
     * User whose record is shown; it is passed with !! to every presenter call, so those calls
     * need the "userId" extra.
     */
    internal var userId: String? = null

    /**
     * Record id used for the initial fetch and for the report page path.
     */
    private var mbatchId: String? = null

    /**
     * Set in initData and paired with stopTime in onDestroy to give the screen's open time in
     * milliseconds.
     */
    private var startTime: Long = 0
    private var stopTime: Long = 0
    /**
     * Last record delivered by the presenter; it stays null until getECGResult runs and is
     * forwarded to the full-screen view.
     */
    private var mData: ECGDataEntity? = null

    /**
     * Selected disease names, filled from the loaded profile and replaced by each dialog
     * selection.
     */
    internal var diseasesList: ArrayList<String>? = null

    /**
     * Profile loaded by getUserInfo; the disease dialog writes into it and sends the whole entity
     * back.
     */
    internal var jiankanDetils: JianKangEntity? = null

    private var isHide = false

    override fun createPresenter(): JianKangContracts.LookECGImagePresenter {

        return LookECGImagePresenter()
    }

    override fun initView() {
        super.initView()

        tv_tab_title.text = "心电分析"
        BarUtils.setStatusBarColor(this, 0)
        if (MyUtils.getDarkModeStatus(getMContext())) {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
        view_status_bar.setWidthHeight(
            view_status_bar.width,
            BarUtils.getStatusBarHeight()
        )
        tv_right.setText("历史记录")

        // An "isHide" extra of true removes the history entry point.
        isHide = intent.getBooleanExtra("isHide", false)

        if (isHide) {
            tv_right.visibility = View.GONE
        } else {
            tv_right.visibility = View.VISIBLE
        }
    }

    override fun initData() {

        userId = intent.getStringExtra("userId")
        mbatchId = intent.getStringExtra("batchId")
        startTime = TimeUtils.getNowMills()
        // The "batchId" extra is required here, because !! throws on a missing value before any
        // request is made.
        getPresenter().getECG(mbatchId!!)
    }


    /**
     * Downloads the image to a file so the subsampling views can read it by file Uri. An
     * orientationType of 0 uses the image_ecg container, and any other value uses s_imageView. An
     * image whose width (type 0) or height (other types) reaches BigImageUtils' OpenGL render
     * limit opens at scale 0.5 on source point (0,0). Smaller images use the view's default
     * initial state.
     */
    private fun setImage(path: String, orientationType: Int) {

        Glide.with(mContext)
            .asFile()
            .load(path)
            .apply(getGlideRequestOptions())
            .downloadOnly(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {

                    // Width and height come from fully decoding the downloaded file.
                    var bitmap = BitmapFactory.decodeFile(resource.absolutePath)
                    var width = bitmap.width
                    bitmap = BitmapFactory.decodeFile(resource.absolutePath)
                    var height = bitmap.height

                    val limitValue = BigImageUtils.getOpenglRenderLimitValue()
                    if (orientationType == 0) {
                        layou_image1.visibility = View.VISIBLE
                        layou_image2.visibility = View.GONE

                        if (width >= limitValue) {
                            image_ecg.setImage(
                                ImageSource.uri(Uri.fromFile(resource)),
                                ImageViewState(0.5f, PointF(0f, 0f), 0)
                            )
                        } else {
                            image_ecg.setImage(
                                ImageSource.uri(Uri.fromFile(resource))
                            )
                        }

                    } else {
                        layou_image1.visibility = View.GONE
                        layou_image2.visibility = View.VISIBLE
                        // For tall images, centre-crop fills the view's width and leaves the rest
                        // reachable by panning.
                        if (height >= limitValue) {
                            s_imageView.setMinimumScaleType(
                                SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)//长图在当前的界面上放不下，所以初始化的时候显示中间部分区域
                            s_imageView.setImage(
                                ImageSource.uri(Uri.fromFile(resource)),
                                ImageViewState(0.5f, PointF(0f, 0f), 0)
                            )
                        } else {
                            // Images under the limit get the custom minimum scale type and zoom on
                            // double tap around the view centre.
                            s_imageView.setMinimumScaleType(
                                SubsamplingScaleImageView.SCALE_TYPE_CUSTOM)
                            s_imageView.setImage(
                                ImageSource.uri(Uri.fromFile(resource))
                            )

                            s_imageView.setDoubleTapZoomStyle(
                                SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE)//双击缩放样式：立即以View中心点进行缩放
                        }
                    }


                }
            })
    }


    /**
     * Options: no fade animation, the same placeholder and error drawable, and
     * DiskCacheStrategy.ALL so the file can be reused after a repeat load.
     */
    private fun getGlideRequestOptions(): RequestOptions {
        val options = RequestOptions()
        options.dontAnimate()
        options.placeholder(R.mipmap.morentupian)
        options.error(R.mipmap.morentupian)
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        return options
    }

    override fun initEvent() {

        iv_back.setOnClickListener {
            finish()
        }

        // Opens the history list for this user; the sensor type string is passed through
        // unchanged.
        tv_right.setOnClickListener {
            var intent = Intent(mContext, ECGHistoryActivity::class.java)
            intent.putExtra("sensor_type", "43")
            intent.putExtra("userId", userId)
            startActivity(intent)
        }

        s_imageView.setOnClickListener {
            if (mOldImagePath != null) {
                WebViewActivity.start(getMContext(), "心电图", mOldImagePath!!)
            }
        }


        image_ecg.setOnLongClickListener {

            if (mImagePath != null) {
                showSaveDialog(mImagePath!!)
            }

            true
        }


        s_imageView.setOnLongClickListener {

            if (mOldImagePath != null) {
                showSaveDialog(mOldImagePath!!)
            }

            true
        }

        // Logs an analytics click, then asks the presenter whether the profile is empty;
        // isFistResult decides between a prompt and the report page.
        tv_look.setOnClickListener {
            MANServiceUtils.send("12-Ecg-click", 0L, "LookECGImage", null)
            getPresenter().isFistInputData(userId!!)
        }

        // Opens the full-screen view with the current record, which is still null if getECGResult
        // has not arrived yet.
        image_big.setOnClickListener {

            var intent = Intent(mContext, LookECGImageActivityH::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("data", mData as Serializable?)
            startActivity(intent)
        }

        // With no disease catalogue loaded, this shows a toast and requests it again, so the user
        // must tap once more after getJiBinShiResult stores it.
        tv_edt.setOnClickListener {

            if (mDiseasesList == null || mDiseasesList!!.size == 0) {
                showToast("没有获取到疾病史数据", 1)
                getPresenter().getJiBinShi(userId!!)
                return@setOnClickListener
            }

            // The dialog is built once, from the catalogue held at the first successful tap, and
            // is reused afterwards, so later catalogue results do not reach it.
            if (diseasesDialog == null) {
                diseasesDialog =
                    ChooseJiBingShiDialog(mContext, mDiseasesList!!) {
                        diseasesList = it
                        jiankanDetils?.diseases = diseasesList
                        // Sending the update needs getUserInfoResult to have delivered a non-null
                        // profile, since jiankanDetils is unwrapped with !!.
                        getPresenter().setUserInfo(userId!!, jiankanDetils!!)
                    }
                diseasesDialog?.show()
            } else {
                diseasesDialog?.show()
            }

        }

    }

    /**
     * Asks for confirmation; only button id 1 (the save button) loads the URL as a Bitmap through
     * Glide and hands it to chooseSave.
     */
    private fun showSaveDialog(path: String) {
        CommonDialog(mContext, true, "保存图片",
            "确认保存图片到本地？",
            "取消", "保存",
            action = { id ->
                when (id) {
                    1 -> {
                        Glide.with(mContext).asBitmap().load(path).into(object :
                            SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                chooseSave(resource)
                            }
                        })
                    }
                }
            }).show()
    }

    /**
     * Presenter answer to isFistInputData. An empty profile leads to a prompt: type 1 opens the
     * editor for the signed-in user, whose id matches SpConstant.userID. Type 2 plus userId opens
     * it for a family member. A filled profile opens the web report built from "heart/report/" and
     * the batch id.
     */
    override fun isFistResult(isEmpty: Boolean) {

        if (isEmpty) {
            if (userId == SpConstant.userID) {
                CommonDialog(
                    mContext,
                    true,
                    "完善健康档案",
                    "检测到您的健康档案未填写完毕，为了更好的计算、守护您的健康，强烈建议您完善健康档案。",
                    "稍后再填",
                    "去完善",
                    action = { id ->
                        when (id) {
                            1 -> {
                                var intent = Intent(mContext, JianKangDataActivity::class.java)
                                intent.putExtra("type", 1)
                                startActivity(intent)
                            }
                        }
                    }
                ).show()
            } else {
                CommonDialog(
                    mContext,
                    true,
                    "完善家人健康档案",
                    "检测到您的家人健康档案未填写完毕，为了更好的计算、守护您家人的健康，强烈建议您帮他完善健康档案。",
                    "稍后再填",
                    "去完善",
                    action = { id ->
                        when (id) {
                            1 -> {
                                var intent = Intent(mContext, JianKangDataActivity::class.java)
                                intent.putExtra("type", 2)
                                intent.putExtra("userId", userId)
                                startActivity(intent)
                            }
                        }
                    }
                ).show()
            }
        } else {
            var path = WebKey.getWebUrl("heart/report/$mbatchId")
            WebViewActivity.start(
                getMContext(),
                "智能分析",
                path
            )
        }


    }

    /**
     * A null profile hides the whole disease section; otherwise the labels show only when the
     * disease list is non-null and non-empty.
     */
    override fun getUserInfoResult(result: JianKangEntity?) {

        jiankanDetils = result

        if (result != null) {
            layou_jibingshi.visibility = View.VISIBLE
            diseasesList = result.diseases
            labels.setLabels(diseasesList)
            if (diseasesList == null) {
                labels.visibility = View.GONE
            } else if (diseasesList != null && diseasesList!!.size == 0) {
                labels.visibility = View.GONE
            } else {
                labels.visibility = View.VISIBLE
            }
        } else {
            layou_jibingshi.visibility = View.GONE
        }

    }

    /**
     * Runs after a dialog selection is saved; the labels refresh from diseasesList, and only an
     * empty list hides them.
     */
    override fun setUserInfoResult() {
        showToast("修改成功", 0)

        labels.setLabels(diseasesList)
        if (diseasesList != null && diseasesList!!.size == 0) {
            labels.visibility = View.GONE
        } else {
            labels.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the catalogue that the edit dialog needs; the list is not shown until the user taps
     * edit.
     */
    override fun getJiBinShiResult(result: List<JiBingShiEntity>) {
        mDiseasesList = result
    }


    /**
     * Built lazily on the first edit tap that finds a catalogue.
     */
    private var diseasesDialog: ChooseJiBingShiDialog? = null
    private var mDiseasesList: List<JiBingShiEntity>? = null

    /**
     * Requests read and write storage permission; when the system asks for a rationale the request
     * is repeated. A grant writes the bitmap through saveImage, and a denial shows a toast.
     */
    internal fun chooseSave(bitmap: Bitmap) {

        PermissionDialog(
            mContext,
            "提示",
            "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            action = {})


        PermissionUtils.permission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    saveImage(bitmap)
                }

                override fun onDenied() {
                    showToast("应用存储权限被拒绝，请打开再保存", 1)
                }

            })
            .rationale { _, shouldRequest ->
                shouldRequest.again(true)

            }.request()
    }

    /**
     * Presenter callback that fills the screen from the fetched record.
     */
    override fun getECGResult(result: ECGDataEntity) {

        mData = result

        if (result.timestamp != null) {
            var startTime = result.timestamp
            var time = result.duration
            // The end time is the parsed start timestamp plus the duration in seconds. For
            // example, a duration of 90 puts the end 90,000 ms after the start, and it is printed
            // as HH:mm:ss after the start string.
            var endTime = TimeUtils.string2Millis(result.timestamp!!) + time * 1000
            var format = SimpleDateFormat("HH:mm:ss")
            tv_time.text =
                "测量时间：" + startTime + "一" + TimeUtils.millis2String(endTime, format)

            // A zero duration leaves the duration text as it was, while a zero valid duration
            // hides its view.
            if (time != 0) {
                tv_time_long.text = "测量时长：" + FormatUtil.getDate(time.toInt())
            }

            var oktime = result.durationOfValid

            if (oktime != 0) {
                tv_ok_time.visibility = View.VISIBLE
                tv_ok_time.text = "有效时长：" + FormatUtil.getDate(oktime.toInt())
            } else {
                tv_ok_time.visibility = View.GONE
            }

        }


        tv_home.text = "设备序列号：" + result.sourceText

        var data = result.meanHR

        // A meanHR of 0 shows the no-data layout and skips the profile requests and the image
        // load.
        if (data != 0) {


            getPresenter().getUserInfo(userId!!)
            getPresenter().getJiBinShi(userId!!)

            tv_xinlv.text = data.toString()
            layou_no_data.visibility = View.GONE
            layou_data.visibility = View.VISIBLE
            mImagePath = result.imageUrl

            mOldImagePath = result.oldImageUrl

            // imageUrl takes precedence, using the type-0 container; oldImageUrl is loaded into
            // the second view only when imageUrl is null.
            if (mImagePath != null) {
                setImage(mImagePath!!, 0)
            } else if (mOldImagePath != null) {
                setImage(mOldImagePath!!, 1)
            }

            tv_status.text = result.reportTip

            // INVISIBLE keeps the report button's space in the layout when no report is available.
            if (result.isReport) {
                tv_look.visibility = View.VISIBLE
            } else {
                tv_look.visibility = View.INVISIBLE
            }

        } else {
            layou_data.visibility = View.GONE
            layou_no_data.visibility = View.VISIBLE
        }
    }

    /**
     * Writes ecg_<millis>.png under the app's external files dir in /Download, then registers it
     * with MediaStore and the media scanner. Any exception is logged and reported with a toast.
     */
    private fun saveImage(bitmap: Bitmap) {
        // The file write, compression and MediaStore insert all run on the main thread.
        runOnUiThread {
            try {
                val fileName = "ecg_" + System.currentTimeMillis().toString() + ".png"
                val filePath = mContext.getExternalFilesDir(null)
                    .toString() + "/Download/" + fileName
                FileUtils.createOrExistsFile(File(filePath))
                val fos = FileOutputStream(filePath)
                fos.use {
                    // For PNG, Android treats the quality argument as a hint that lossless
                    // compression ignores, so 51 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 51, it)
                }
                // Adds a copy of the written file to the shared image collection, separate from
                // the file kept under the app's own directory.
                MediaStore.Images.Media.insertImage(
                    mContext.contentResolver,
                    filePath,
                    fileName,
                    null
                )

                //保存图片后发送广播通知更新数据库
                val uri = Uri.fromFile(File(filePath))
                val intent = Intent()
                intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                intent.data = uri
                mContext.sendBroadcast(intent)
                showToast("保存成功", 0)
            } catch (e: Exception) {
                LogUtils.e(e.message)
                showToast("保存失败", 1)
            }
        }
    }


    /**
     * Sends the open time in milliseconds under the "12-time" event; startTime is the value set in
     * initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTime = TimeUtils.getNowMills()
        MANServiceUtils.send("12-time", stopTime - startTime, "LookECGImage", null)
    }

    /**
     * Layout whose synthetic view references are used throughout this activity.
     */
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_look_ecg
    }

}
