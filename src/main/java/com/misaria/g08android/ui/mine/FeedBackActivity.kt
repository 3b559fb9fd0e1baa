/*
 * Feedback screen. It labels the product from the "type" intent extra, asks for storage
 * permission, shows a three-column image grid whose adapter has a limit of 5, and counts the
 * remark's characters. Image paths from the picker come back through onActivityResult. That method
 * clears and refills imageRunListSelect, the list given to the adapter, and then notifies the
 * adapter. The commit button is enabled only while the remark text is non-empty.
 */
package com.misaria.g08android.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.misaria.g08android.R
import com.en.libcommon.dialog.PermissionDialog
import com.wanglu.photoviewerlibrary.ninepic.GridSelectedAdapter
import com.wanglu.photoviewerlibrary.ninepic.movehelper.MyItemTouchHelperCallback
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.util.MyUtils
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_feedback.*

//反馈
class FeedBackActivity : BaseMvpViewActivity(),  GridSelectedAdapter.onDeleteListener{
    // initData matches the "type" extra against these values. Any other value, or no extra at all,
    // leaves tv_type with the text the layout gave it.
    companion object {
        const val TYPE_X1 = "x1"
        const val TYPE_X1R = "x1r"
        const val TYPE_APP = "android"
    }

    // Only initRunImgSelector sets this. onActivityResult and onDelete read it, so calling either
    // before initView has run would throw UninitializedPropertyAccessException.
    private lateinit var gridRunSelectedAdapter : GridSelectedAdapter
    // Paths of the chosen images. Each picker result replaces the whole list rather than adding to
    // it.
    private val imageRunListSelect : ArrayList<String> = ArrayList()
    private var type:String? = null;
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        super.initView()
        tv_tab_title.text = "帮助与反馈";
        //状态栏设置透明
        BarUtils.setStatusBarColor(this,Color.TRANSPARENT)
        //获取黑暗模式状态
        val darkModeStatus: Boolean = MyUtils.getDarkModeStatus(mContext)
        if (darkModeStatus) {
            //设置浅色状态栏文字及图标
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            //设置深色状态栏文字及图标
            BarUtils.setStatusBarLightMode(this, true)
        }
        //设置statusHeight高度
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())
        //图片选择
        initRunImgSelector()
    }

    override fun initData() {
        // getStringExtra returns null when the extra is absent, and the when below has no else
        // branch, so nothing changes in that case.
        type = intent.getStringExtra("type")
        checkPermission()
        when(type){
            TYPE_X1 -> tv_type.text = "心相随X1"
            TYPE_X1R -> tv_type.text = "心相随X1R"
            TYPE_APP -> tv_type.text = "APP使用问题"
        }
    }

    override fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        btn_commit.setOnClickListener {
        }
        edt_remark.addTextChangedListener(etTextWatcher)
    }
    private fun init() {

    }
    // Requests storage read and write at runtime. If granted, init() runs; if denied, a long toast
    // warns that related features won't work. When the rationale callback fires after an earlier
    // refusal, again(true) asks once more straight away.
    private fun checkPermission() {
        PermissionDialog(mContext,"提示","存储读取权限使用说明：\n" +
                "用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等",
            "确定",arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)){

        }
        PermissionUtils.permission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                init()
            }

            override fun onDenied() {
                showToast("权限被拒绝，相关功能将无法使用", Toast.LENGTH_LONG)
            }
        }).rationale { _, shouldRequest -> //设置拒绝权限后的提示对话框，二次申请权限回调接口
            shouldRequest!!.again(true)
        }.request()
    }

    //图片选择
    private fun initRunImgSelector() {
        // The adapter works over the path list with a limit of 5, the same figure shown in the
        // "/5" labels.
        gridRunSelectedAdapter = GridSelectedAdapter(this, imageRunListSelect, 5)
        // Three columns with vertical scrolling switched off, so the grid does not scroll by
        // itself.
        rv_cover_image.layoutManager = object : GridLayoutManager(mContext, 3){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_cover_image.hasFixedSize()
        rv_cover_image.adapter = gridRunSelectedAdapter
        gridRunSelectedAdapter.setShowSelect(true)
        rv_cover_image.itemAnimator = DefaultItemAnimator()
        gridRunSelectedAdapter.setOnDeleteListener(this)
        // The helper sends touch gestures on the grid to a callback built around the adapter.
        val callback: ItemTouchHelper.Callback = MyItemTouchHelperCallback(gridRunSelectedAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(rv_cover_image)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a null intent leaves the current selection as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == gridRunSelectedAdapter.CHOOSE_IMG_REQUEST_CODE) {
                val images = data.getStringArrayListExtra("select_result")
                // Clearing first makes the new result replace the old one. If the extra is null,
                // the list ends up empty and tv_image_nub keeps its old text. For example, three
                // returned paths give "3/5".
                imageRunListSelect.clear()
                if (images != null) {
                    imageRunListSelect.addAll(images)
                    tv_image_nub.text = "${images.size}/5"
                }
                gridRunSelectedAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDelete() {
        // The label shows the adapter's item count minus one, so a count of 4 shows "3/5".
        tv_image_nub.text = "${gridRunSelectedAdapter.getItemCount() -1}/5"
    }

    // Built on first use, which is the addTextChangedListener call in initEvent, so a single
    // watcher instance serves the field.
    private val etTextWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            /**
             * Empty text disables btn_commit, gives it the gray background and resets the counter.
             * Otherwise the button is enabled and the counter shows the length in UTF-16 units, so
             * 12 characters give "12/100".
             */
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())){
                    btn_commit.isEnabled = false
                    btn_commit.setBackgroundResource(R.drawable.app_btn_bg_gray_r33)
                    tv_nub.text="0/100"
                }else{
                    btn_commit.isEnabled = true
                    btn_commit.setBackgroundResource(R.drawable.app_btn_bg_r33)
                    tv_nub.text = "${s.toString().length}/100"
                }
            }
        }
    }
}
