// Stand-in for PhotoViewer ninepic (not served here): long-press drag that reorders the image cells of a GridSelectedAdapter (the "add" cell stays put).
package com.wanglu.photoviewerlibrary.ninepic.movehelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.wanglu.photoviewerlibrary.ninepic.GridSelectedAdapter;

public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final GridSelectedAdapter adapter;

    public MyItemTouchHelperCallback(GridSelectedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return adapter.isImage(viewHolder.getAdapterPosition()) ? makeMovementFlags(drag, 0) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        return adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
