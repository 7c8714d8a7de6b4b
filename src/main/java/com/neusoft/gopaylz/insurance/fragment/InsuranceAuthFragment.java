/*
 * Declares an auth page contract: three setup steps, accepting a person or any typed data, an
 * emptiness check and a focus request, all left to subclasses.
 */
package com.neusoft.gopaylz.insurance.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;

/**
 * 参保人认证页的基类：由 InsuranceAuthInfoActivity 承载
 */
public abstract class InsuranceAuthFragment extends Fragment {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public abstract void setPersonInfo(PersonInfoEntity info);

    /** 页面数据是否为空 */
    public abstract boolean assertNull();

    public abstract <T> void setData(T data);

    public abstract void setFocus(Context context);
}
