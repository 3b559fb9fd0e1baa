/*
 * Builds ViewPager pages for a list of devices, one inflated item_jiankang_add_ecg view per
 * position, each showing the name and a status badge. setList or clearData supplies the list and
 * calls notifyDataSetChanged. getCount and instantiateItem read that list with !!, so one of them
 * must run before the pager queries the adapter. The page view itself is the key object returned
 * to the pager, which is why isViewFromObject compares by equality and destroyItem removes that
 * same view.
 */
package com.misaria.g08android.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.misaria.g08android.R
import com.misaria.g08android.entity.DeviceEntity

class JianKangDeviceViewPageAdapter(var context: Context) : PagerAdapter() {
    private var mList: List<DeviceEntity>? = null
    override fun isViewFromObject(view: View, p1: Any): Boolean {
        return view == p1
    }


    override fun getCount(): Int {
        return mList!!.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent and attached by addView below, because PagerAdapter expects
        // instantiateItem to add the page to the container itself.
        val view = inflater.inflate(R.layout.item_jiankang_add_ecg, null)

        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val imageView = view.findViewById<ImageView>(R.id.image_device)
        val tvStatus = view.findViewById<TextView>(R.id.tv_status)
        val tvStatusContent = view.findViewById<TextView>(R.id.tv_status_content)
        val entity = mList!![position]
        tvName.text = entity.name
        // Each page is freshly inflated, so a field a branch leaves untouched keeps the layout's
        // default. An unknown or null status hides the badge with INVISIBLE, which keeps its
        // space, and leaves tvStatusContent as inflated.
        when (entity.status?.status) {
            "offline" -> {
                tvStatus.text = "离线"
                tvStatus.setBackgroundResource(R.drawable.shape_device_status_gray)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorGray))
                tvStatusContent.text = "设备已离线"
            }
            "seated" -> {
                tvStatus.text = "使用中"
                tvStatus.setBackgroundResource(R.drawable.shape_device_status_blue)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorblue))
                tvStatusContent.text = "准备就绪"
            }
            "online" -> {
                tvStatus.text = "空闲"
                tvStatus.setBackgroundResource(R.drawable.shape_device_status_main)
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.main_color))
                tvStatusContent.text = "准备就绪"
            }
            else -> {
                tvStatus.visibility = View.INVISIBLE
            }
        }
        container.addView(view)
        return view
    }

    /**
     * 设置需要添加的设备集合
     */
    fun setList(list: List<DeviceEntity>) {
        this.mList = list

        notifyDataSetChanged()
    }

    /**
     * 清除集合数据
     */
    fun clearData() {
        mList = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * 获取当前集合数据
     */
    fun getList(): List<DeviceEntity> {
        return mList!!
    }
}
