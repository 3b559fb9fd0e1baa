// Stand-in for PhotoViewer ninepic (not served here): a grid of the chosen image paths, each with a delete mark, plus an "add" cell (while below the limit) that opens the system image chooser for CHOOSE_IMG_REQUEST_CODE.
package com.wanglu.photoviewerlibrary.ninepic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

public class GridSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int CHOOSE_IMG_REQUEST_CODE = 0x1101;
    private final Context context;
    private final List<String> images;
    private final int maxCount;
    private boolean showSelect;
    private onDeleteListener deleteListener;

    public GridSelectedAdapter(Context context, List<String> images, int maxCount) {
        this.context = context;
        this.images = images;
        this.maxCount = maxCount;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(onDeleteListener listener) {
        deleteListener = listener;
    }

    public boolean isImage(int position) {
        return position >= 0 && position < images.size();
    }

    public boolean onItemMove(int from, int to) {
        if (!isImage(from) || !isImage(to)) return false;
        Collections.swap(images, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public int getItemCount() {
        return images.size() + (showSelect && images.size() < maxCount ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView mark = new TextView(context);
        mark.setGravity(Gravity.CENTER);
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
        };
        mark.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (!isImage(position)) return;
            images.remove(position);
            notifyDataSetChanged();
            if (deleteListener != null) deleteListener.onDelete();
        });
        cell.setOnClickListener(v -> {
            if (!isImage(holder.getAdapterPosition()) && context instanceof Activity) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                ((Activity) context).startActivityForResult(intent, CHOOSE_IMG_REQUEST_CODE);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout cell = (FrameLayout) holder.itemView;
        ImageView image = (ImageView) cell.getChildAt(0);
        TextView mark = (TextView) cell.getChildAt(1);
        if (isImage(position)) {
            image.setBackgroundColor(Color.TRANSPARENT);
            Glide.with(context).load(images.get(position)).into(image);
            mark.setText("×");
            mark.setTextSize(16);
            mark.setTextColor(Color.WHITE);
            mark.setBackgroundColor(0x99000000);
            mark.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        } else {
            Glide.with(context).clear(image);
            image.setBackgroundColor(0xFFEEEEEE);
            mark.setText("+");
            mark.setTextColor(Color.GRAY);
            mark.setTextSize(32);
            mark.setBackgroundColor(Color.TRANSPARENT);
            mark.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public interface onDeleteListener {
        void onDelete();
    }
}
