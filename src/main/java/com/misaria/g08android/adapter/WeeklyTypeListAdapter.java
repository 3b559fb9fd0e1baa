/*
 * Feeds a ListView with one row per WeeklyTypeEntity, using the list and selected id given to the
 * constructor. getView inflates a row or reuses a recycled one through ViewHolder. It then sets
 * three things from the entity and its position: the red unread dot, the title text and the title
 * color. Row 0 is handled as the aggregate entry: it never shows a dot and gets the "（全部）" suffix.
 * The row whose id equals the selected id is drawn in the main color, and every other row is drawn
 * in the default text color.
 */
package com.misaria.g08android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaria.g08android.R;
import com.misaria.g08android.entity.WeeklyTypeEntity;
import com.en.libcommon.sp.SpConstant;

import java.util.List;

public class WeeklyTypeListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is kept by reference, not copied. Changes the caller makes appear after
     * notifyDataSetChanged. A null list throws in getCount on the first layout.
     */
    private List<WeeklyTypeEntity> data;

    /**
     * Id of the selected row. It is matched against each entity's id with TextUtils.equals, so two
     * nulls count as equal.
     */
    private String id;

    public WeeklyTypeListAdapter(Context mContext, List<WeeklyTypeEntity> data, String id) {
        this.mContext = mContext;
        this.data = data;
        this.id = id;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WeeklyTypeEntity entity = (WeeklyTypeEntity) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_weekly_type, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.image_red = convertView.findViewById(R.id.image_red);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch sets the dot's visibility, because a recycled row may still show the dot
        // from the position it held before. Rows after 0 show the dot only when getUnread() is
        // above 0, so a count of 0 or less hides it.
        if (position == 0) {
            holder.image_red.setVisibility(View.GONE);
        } else {
            if (entity.getUnread() > 0) {
                holder.image_red.setVisibility(View.VISIBLE);
                holder.image_red.setImageResource(R.drawable.shape_red);
            } else {
                holder.image_red.setVisibility(View.GONE);
            }
        }

        if (position == 0) {
            holder.tv_name.setText(entity.getName() + "（全部）");
        } else if (entity.getId().equals(SpConstant.INSTANCE.getUserID())) {
            holder.tv_name.setText("我的周报");
        } else {
            holder.tv_name.setText(entity.getName() + "的周报");
        }

        // Both colors are set every time for the same recycling reason. A null id highlights row 0,
        // whose id is null.
        if (TextUtils.equals(entity.getId(), id)) {
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
        } else {
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color333));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView image_red;
    }

}
