package com.neusoft.gopaylz.core.ui.activity.v4;

import androidx.fragment.app.Fragment;

/**
 * Base of the home tab pages: the page's data is loaded (lazyLoad) once its view exists (isInit) and the page
 * is visible to the user.
 */
public abstract class SiHomeFragment extends Fragment {

    protected boolean isInit = false;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLoadData();
    }

    /** Loads the page's data when its view is built and it is visible; returns whether it did. */
    protected boolean isCanLoadData() {
        if (!isInit || !getUserVisibleHint()) {
            return false;
        }
        lazyLoad();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
    }
}
