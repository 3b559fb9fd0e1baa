/*
 * Shows one family group member passed in by the launching screen, and lets the viewer remove that
 * member or edit their remark. initData reads the "type", "item" and "familyId" extras; the
 * member's role and "type" together decide whether the remove button and the remark row are
 * visible. Both dialogs hand the work to the presenter, and the presenter reports back through
 * outUserFamilyResult or edtUserRemarkResult. Both callbacks set RESULT_OK so the caller knows
 * membership data changed. initData must run before any click, because the click handlers use
 * familyId and data with !!.
 */
package com.misaria.g08android.ui.mine.family

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.entity.FamilyDetailsEntity
import com.misaria.g08android.mvp.contracts.FamilyContracts
import com.misaria.g08android.mvp.presenter.FamilyUserDetailsPresenter
import com.misaria.g08android.widget.EditTextDialog
import com.en.libcommon.dialog.CommonDialog
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.util.loadImage
import com.xx.baseuilibrary.util.setWidthHeight
import kotlinx.android.synthetic.main.activity_family_user_details.*

class FamilyUserDetailsActivity : BaseMvpActivity<FamilyContracts.FamilyUserDetailModel, FamilyContracts.FamilyUserDetailView, FamilyContracts.FamilyUserDetailPresenter>(), FamilyContracts.FamilyUserDetailView {
    override fun createPresenter(): FamilyContracts.FamilyUserDetailPresenter =FamilyUserDetailsPresenter()


    // Comes from the "type" extra and defaults to 0; when it is 1, a non-admin gets the remove
    // button and an admin's remark row is hidden.
    private var type=0

    private var data: FamilyDetailsEntity.Members?=null
    private var familyId:String?=null
    override fun initView() {
        super.initView()
        val  view=tv_tab_title as TextView
        view.text = "家庭组成员详情"

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        // Sizes the placeholder view to the system status bar height and keeps its current width,
        // so the layout starts below the transparent bar.
        view_status_bar.setWidthHeight(view_status_bar.width, BarUtils.getStatusBarHeight())

    }

    override fun initData() {
        type=intent.getIntExtra("type",0)
        data=intent.getSerializableExtra("item") as FamilyDetailsEntity.Members
        familyId=intent.getStringExtra("familyId")
        // Only the exact string "ADMIN" takes the admin branch; any other value, including null,
        // is treated as an ordinary member.
        val role=data?.role
         image_head.loadImage(data!!.avatarUrl,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
                tv_name.text=data?.name
         // Example: an admin with type 1 gets no remove button and no remark row, while an admin
         // with type 0 shows the remark row.
         if (role=="ADMIN"){
              tv_type.text="管理员"
             bnt_connet.visibility=View.GONE
             if (type==1){
                 layou_beizhu.visibility=View.GONE
             }else{
                 layou_beizhu.visibility=View.VISIBLE
                 tv_beizhu.text=data?.remark
             }
         }else{
             tv_type.text="成员"
             if (type==1){
                 bnt_connet.visibility=View.VISIBLE
             }else{
                 bnt_connet.visibility=View.GONE
             }

             // No remark row for the logged-in user's own entry
             val phone=data?.phone
             if (phone==SpConstant.phone){
                 layou_beizhu.visibility=View.GONE
             }else{
                 layou_beizhu.visibility=View.VISIBLE
                 tv_beizhu.text=data?.remark
             }
         }

        tv_phone.text=data?.phone
    }

    override fun initEvent() {

        iv_back.setOnClickListener {
            finish()
        }
        bnt_connet.setOnClickListener {
            exit()
        }
        tv_beizhu.setOnClickListener {
           edtName()
        }

    }

    private fun edtName(){
        // The current remark pre-fills the dialog, and the label is only updated later, when
        // edtUserRemarkResult runs.
        val remark=tv_beizhu.text.toString().trim()

        EditTextDialog(getMContext(),remark,"设置备注名",8,null,"确认"){

            presenter.edtUserRemarkFamily(familyId!!,data?.id!!,it)
        }.show()
    }

    private fun exit(){
        val name=tv_name.text.toString().trim()

        CommonDialog(getMContext(),true,"移出确认","确认将${name}从我的家庭组中移出","取消","确认"){

          // Only a callback value of 1 starts the removal; any other value just closes the dialog.
          if (it==1){
              presenter.outUserFamily(familyId!!,data?.id!!)
          }

        }.show()
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_family_user_details

    override fun outUserFamilyResult() {
        showToast("移除成功", 0)
        // RESULT_OK tells the launching screen the member list changed before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()

    }

    override fun edtUserRemarkResult(remark: String) {
        tv_beizhu.text=remark

        // Marks the result without finishing, so the user can keep editing or still remove the
        // member; the result is delivered whenever the activity finishes.
        setResult(Activity.RESULT_OK)
    }


}
