/*
 * Drop-down list of week types shown heightY pixels from the top, with the current id handed to
 * the adapter. Tapping an item passes its entity to action only when its id differs from the
 * current one, and then closes. Cancelling the dialog reports null through the same callback, so
 * callers can tell a cancel from a new choice. When the current entry sits past index 4, the list
 * is scrolled so it is the first visible row.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager

import com.misaria.g08android.R
import com.misaria.g08android.adapter.WeeklyTypeListAdapter
import com.misaria.g08android.entity.WeeklyTypeEntity
import com.en.libcommon.dialog.BaseDialog

/**
 * 包名：com.misaria.g08android.widget
 * 描述： 选择周类型弹窗
 */
class WeeklyTypeDialog(
    context: Context, id: String?, heightY: Int, list: List<WeeklyTypeEntity>, var action: (type: WeeklyTypeEntity?) -> Unit
) : BaseDialog(context) {

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_weekly_type, null)
        setContentView(view)
        val w = window
        val lp: WindowManager.LayoutParams? = w?.attributes
        lp?.y = heightY
        window?.attributes = lp
        window?.setGravity(Gravity.TOP)

        window?.attributes?.windowAnimations = R.style.CentreDialogAnimation

        view.findViewById<FixItemListView>(R.id.listview).run {
            setFixItemCount(5)
        }
        val weeklyAdapter = WeeklyTypeListAdapter(context, list, id)
        view.findViewById<FixItemListView>(R.id.listview).adapter = weeklyAdapter
        // Choosing the current entry closes the dialog without calling action; dismiss does not
        // trigger the cancel listener, so no callback is made at all.
        view.findViewById<FixItemListView>(R.id.listview).setOnItemClickListener { parent, view, position, id1 ->
            val entity = weeklyAdapter.getItem(position) as WeeklyTypeEntity
            if (entity.id != id) {
                action(entity)
            }
            dismiss()
        }
        //偏移位置
        val index = getIdIndex(id,list)
        // Indices 0 to 4 leave the list at its top; for example, index 7 calls setSelection(7).
        if(index>4){
            view.findViewById<FixItemListView>(R.id.listview).setSelection(index)
        }
        // Fires only on cancel, such as a back press, not after an item tap.
        setOnCancelListener {
            action(null)
        }
    }

    /**
     * Returns the index of the last entity whose id equals id, looked up with indexOf. If nothing
     * matches, including a null id with no null ids in the list, the result is 0.
     */
    private fun getIdIndex(id: String?, list: List<WeeklyTypeEntity>): Int {
        var position = 0
        for (entity in list) {
            if (entity.id == id){
                position = list.indexOf(entity)
            }
        }
        return position
    }

}
