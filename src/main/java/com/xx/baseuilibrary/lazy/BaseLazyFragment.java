/*
 * Runs lazyLoad once both the view exists and the fragment has been marked visible. The two flags
 * persist across calls and either event may come first.
 */
package com.xx.baseuilibrary.lazy;

import android.os.Bundle;
import android.view.View;

import com.xx.baseuilibrary.BaseFragment;

/**
 * Calls lazyLoad once the view exists and the fragment is visible to the user (setUserVisibleHint).
 */
public abstract class BaseLazyFragment extends BaseFragment {
    private boolean isViewCreated;
    private boolean isUIVisible;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        startLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUIVisible = isVisibleToUser;
        startLazyLoad();
    }

    private void startLazyLoad() {
        if (isViewCreated && isUIVisible) {
            lazyLoad();
            // Clearing isViewCreated stops repeat loads on later visibility changes until a new
            // view is created. For example, visible, hidden, visible again loads only once.
            isViewCreated = false;
        }
    }

    public abstract void lazyLoad();
}
