/*
 * Binds message rows of three types (service, member and system, per the comments below), each
 * with an avatar or icon, title, formatted time, unread dot and read-state icon. Unread member
 * messages that have a URL show accept and refuse buttons. Their clicks call the action callback
 * with the message id, the text after the URL's last '=', the chosen status and the item's current
 * index. readMesg writes a new readStatus into an item and redraws, so the row's icons follow the
 * stored status.
 */
package com.misaria.g08android.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.misaria.g08android.R
import com.misaria.g08android.entity.MessageFirstLevel
import com.misaria.g08android.utils.TimeUtils
import com.xx.baseuilibrary.util.loadImage

/**
 * action is supplied by the owner; the adapter does not change readStatus itself on click.
 */
class MsgAdapter(var action: ((id:String,familyId:String,readStatus:String,positon:Int) -> Unit)) : BaseQuickAdapter<MessageFirstLevel, BaseViewHolder>(R.layout.item_msg) {
    override fun convert(helper: BaseViewHolder?, item: MessageFirstLevel?) {
        var tvTitle=helper!!.getView<TextView>(R.id.tv_title)
        var tvTime=helper!!.getView<TextView>(R.id.tv_time)
        var layoutIcon=helper!!.getView<LinearLayout>(R.id.layou_icon)
        var imageStatus=helper!!.getView<ImageView>(R.id.image_status)
        var imageTo=helper!!.getView<ImageView>(R.id.image_to)
        var imageHead=helper!!.getView<ImageView>(R.id.image_head)
        var tvAccep=helper!!.getView<TextView>(R.id.tv_accep)
        var tvRefuse=helper!!.getView<TextView>(R.id.tv_refuse)
        var viewRed=helper!!.getView<FrameLayout>(R.id.view_red)
        // 服务消息 fuwuxiaoxi
        // 成员消息 chengyuanxiaoxi
        // 系统消息 xitongxiaoxi

        if (item!!.type=="xitongxiaoxi"){
            imageTo.visibility = View.VISIBLE
           var url= item!!.url
            // System messages pick a local icon from the URL: the device-model link prefix gives
            // icon_model, any other URL gives icon_line, and no URL gives the default picture.
            if (url!=null){
                if (url!!.contains("eaphonejiankang://device/model?serialNumber")){
                    imageHead.setImageResource(R.mipmap.icon_model)
                }else{
                    imageHead.setImageResource(R.mipmap.icon_line)
                }
            }else{
                imageHead.setImageResource(R.mipmap.morentupian)
            }

        }else if (item!!.type=="fuwuxiaoxi"){
            imageTo.visibility = View.VISIBLE
            imageHead.loadImage(item!!.image,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
        }else{
            imageTo.visibility = View.GONE
            imageHead.loadImage(item!!.image,R.mipmap.def_head_r,R.mipmap.def_head_r,true)
        }
        tvTitle.text = item!!.text
        // createTime is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss before display formatting.
        tvTime.text = TimeUtils.formatDisplayTime(item.createTime,"yyyy-MM-dd'T'HH:mm:ss")
        val url = item!!.url
        // Only "unread" shows the red dot; every other status goes to the read branch.
        if (item.readStatus=="unread"){//未读
            imageStatus.visibility = View.GONE
            viewRed.visibility = View.VISIBLE
            // The accept/refuse row needs both a non-empty URL and the member type.
            if (TextUtils.isEmpty(url)){
                layoutIcon.visibility = View.GONE
            }else{
                if (item.type =="chengyuanxiaoxi" ){
                    layoutIcon.visibility = View.VISIBLE
                }else{
                    layoutIcon.visibility = View.GONE
                }

            }

        }else{ //已读
            viewRed.visibility = View.GONE
            layoutIcon.visibility = View.GONE
            // For expired and read, the status icon is INVISIBLE or GONE depending on type, so
            // some rows keep the icon's space; refused and accepted show their result icon.
            when(item!!.readStatus){
                "expired"->{
                    if (item!!.type=="xitongxiaoxi"){
                        imageStatus.visibility = View.GONE
                    }else{
                        imageStatus.visibility = View.INVISIBLE
                    }
                }
                "read"->{
                    if (item!!.type=="chengyuanxiaoxi"){
                        imageStatus.visibility = View.INVISIBLE
                    }else{
                        imageStatus.visibility = View.GONE
                    }
                }
                "refused"->{
                    imageStatus.setImageResource(R.mipmap.icon_refuse)
                    imageStatus.visibility = View.VISIBLE
                }
                "accepted"->{
                    imageStatus.setImageResource(R.mipmap.icon_agree)
                    imageStatus.visibility = View.VISIBLE
                }
            }
        }
        // Listeners are attached only when url is non-null. For a URL ending "?a=7" the callback
        // gets "7", and a URL without '=' passes the whole URL.
        url?.let {
            val indexOf = it!!.lastIndexOf("=")
            tvAccep.setOnClickListener(
                    object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // The position is looked up at click time, so it matches the list as
                            // it is then and is -1 if the item has been removed.
                            action.invoke(item.id,it.substring(indexOf+1),"accepted",data.indexOf(item))
                        }
                    }
            )
            tvRefuse.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    action.invoke(item.id,it.substring(indexOf+1),"refused",data.indexOf(item))

                }
            })
        }
    }
    /**
     * pos must be in range. The status string is stored as given and the next bind maps it through
     * the when above; for example, "refused" shows icon_refuse.
     */
    fun readMesg(pos: Int, status: String){
        val item = data[pos]
        item.readStatus=status
        notifyDataSetChanged()
    }
}
