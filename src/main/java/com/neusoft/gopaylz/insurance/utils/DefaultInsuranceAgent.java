/*
 * Loads the logged-in account's insured persons, picks the current one and hands it to a subclass,
 * keeping InsuranceUtils' cache in step with the server. A caller subclasses it, implements both
 * callbacks and calls getData. The client uses the persistent cookie store, so the request carries
 * the saved session. The previous choice is read from the cache before the list is scanned, and
 * both persons are written back before onGetDataSuccess runs, so the callback can already read
 * them from InsuranceUtils.
 */
package com.neusoft.gopaylz.insurance.utils;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * 拉取默认参保人员：取账号的人员列表，缓存本人与选中人员（之前选中且仍在列表中的人员，否则本人，否则第一位），
 * 再以选中人员（无人员时为 null）回调
 */
public abstract class DefaultInsuranceAgent {

    private final Context context;

    public DefaultInsuranceAgent(Context context) {
        this.context = context;
    }

    public void getData() {
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(context, HttpHelper.loadBaseHttpUrl(context),
                InsuranceNetOperate.class).setCookie(new PersistentCookieStore(context)).create();
        // A client that could not be built takes the same error path as a failed call, with status
        // 0, no headers and NCallback.ERROR_NETWORK, so subclasses need only one failure handler.
        if (operate == null) {
            onGetDataError(0, null, NCallback.ERROR_NETWORK, null, null);
            return;
        }
        operate.getList(new NCallback<List<PersonInfoEntity>>(context, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> list) {
                PersonInfoEntity self = null;
                PersonInfoEntity selected = null;
                PersonInfoEntity old = InsuranceUtils.getInsurance(context);
                if (list != null) {
                    for (PersonInfoEntity p : list) {
                        // Relation is text compared with the decimal ordinal of
                        // PersonRelation.self, so reordering that enum changes which entry counts
                        // as self; with several matches the last one wins.
                        if (String.valueOf(PersonRelation.self.ordinal()).equals(p.getRelation())) {
                            self = p;
                        }
                        // A cached person without an id never matches, and neither does an id
                        // missing from the new list, so the fallback below applies.
                        if (old != null && old.getId() != null && old.getId().equals(p.getId())) {
                            selected = p;
                        }
                    }
                    if (selected == null) {
                        selected = self != null ? self : list.isEmpty() ? null : list.get(0);
                    }
                }
                // Both keys are written even when null: a null or empty list stores null for each,
                // so later getSelf and getInsurance return null.
                InsuranceUtils.saveSelf(context, self);
                InsuranceUtils.saveInsurance(context, selected);
                onGetDataSuccess(selected);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                onGetDataError(statusCode, headers, errorCode, msg, error);
            }
        });
    }

    protected abstract void onGetDataSuccess(PersonInfoEntity personInfoEntity);

    protected abstract void onGetDataError(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error);
}
