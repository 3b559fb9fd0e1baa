/*
 * Fixes the order in which every screen sets itself up. onCreate stores the context and saved
 * state, calls beforeSetContentView, inflates getActivityLayoutId() and then runs initView,
 * initData and initEvent, each empty unless overridden. getResources also pins the font scale to
 * the system's value or to 1, according to a stored setting, so text size follows that switch.
 */
package com.xx.baseuilibrary;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.en.libcommon.sp.SpConstant;
import com.xx.baseuilibrary.util.FontCompatUtils;

/**
 * Base of every screen: beforeSetContentView, setContentView(getActivityLayoutId()), initView, initData, initEvent.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Bundle mSavedInstanceState;

    public Context getMContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before any hook runs, so every hook can read mContext and
        // mSavedInstanceState.
        mContext = this;
        mSavedInstanceState = savedInstanceState;
        beforeSetContentView();
        setContentView(getActivityLayoutId());
        initView();
        initData();
        initEvent();
    }

    /**
     * The system's font scale applies only when the settings' switch (SpConstant.isFont) is on; otherwise 1.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        float scale = SpConstant.INSTANCE.isFont() ? FontCompatUtils.getFontScalePercent() : 1f;
        // The configuration is updated only when the scale differs. For example, with the switch
        // off and the system at 1.3, the first call sets the scale to 1 and later calls return res
        // as is.
        if (res.getConfiguration().fontScale != scale) {
            Configuration config = new Configuration(res.getConfiguration());
            config.fontScale = scale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    protected abstract int getActivityLayoutId();

    protected void beforeSetContentView() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }
}
