/*
 * Gives fragments the same setup order as the activities. onAttach keeps the context, onCreateView
 * inflates getFragmentLayoutId() without attaching it, and onViewCreated calls initView, initData
 * and initEvent with the new view. requireView throws an exception where getView would return
 * null.
 */
package com.xx.baseuilibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every fragment: inflates getFragmentLayoutId(), then initView, initData, initEvent.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    public Context getMContext() {
        return mContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext stays null until onAttach runs. The init hooks come later, in onViewCreated, so
        // they see it set.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent(view);
    }

    /** The fragment's view; throws when it has none (before onCreateView or after onDestroyView). */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView");
        return view;
    }

    protected abstract int getFragmentLayoutId();

    protected void initView(View view) {
    }

    protected void initData() {
    }

    protected void initEvent(View view) {
    }
}
