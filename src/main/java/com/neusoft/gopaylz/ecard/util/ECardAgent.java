/*
 * Links a person record to an electronic social security card through a chain of asynchronous
 * steps. After LoginManager.run hands control back, it may check the person's auth status with the
 * server, then requests a sign string, opens the EsscSDK page with it, and posts the returned sign
 * number to bind the card. Each request's success callback starts the next step: startCheck, then
 * getAuthStatus or getChannel, then getSitypeStatus or getSignForECard, then the SDK callback,
 * then checkBindCardBu. All steps share the context, the mutable personInfo and one loading
 * dialog. Subclasses supply the outcomes: a local flow, success with the bound record, and errors
 * from the sign or bind requests.
 */
package com.neusoft.gopaylz.ecard.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.data.EsscResultData;
import com.neusoft.gopaylz.ecard.data.ValidRequest;
import com.neusoft.gopaylz.ecard.net.EcardNetOperate;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

/**
 * Subclasses are created per use and only react to results; the request chain itself is private
 * and is started through startCheck.
 */
public abstract class ECardAgent {

    private Context context;
    /**
     * Read by every step and sent whole as the bind request body; after a successful bind it is
     * replaced by the record the server returns.
     */
    private PersonInfoEntity personInfo;
    /**
     * Shared by all steps; each request shows it and both of its callbacks hide it.
     */
    private DrugLoadingDialog loadingDialog;

    public ECardAgent(Context context, PersonInfoEntity personInfo) {
        this.context = context;
        this.personInfo = personInfo;

        // Built once per agent, so chained steps reuse the same dialog instead of creating new
        // ones.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    /**
     * Entry point; the branching runs inside LoginAgent.execute as passed to LoginManager.run. A
     * null or unauthenticated person goes through the server status check first, and an
     * authenticated one goes straight to getChannel.
     */
    public void startCheck() {
        LoginManager.run(context, new LoginAgent() {
            @Override
            public void execute() {
                if (personInfo == null || !personInfo.isAuth()) {
                    getAuthStatus();

                } else {
                    getChannel();
                }

            }
        });
    }

    /**
     * @Description: 获取用户认证状态
     */
    private void getAuthStatus() {
        // 创建持久化cookie
        PersistentCookieStore cookies = new PersistentCookieStore(context);
        String host = HttpHelper.loadBaseHttpUrl(context);
        // A new client with a persistent cookie store is built for each request; if creation
        // yields null the step ends silently, with no dialog and no subclass callback.
        InsuranceNetOperate operate = new NRestAdapter<>(context, host, InsuranceNetOperate.class).setCookie(cookies).create();
        if (operate == null) {
            return;
        }

        // Showing only when not already visible keeps chained steps from stacking the dialog.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(context, new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, final PersonInfoEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // A null result continues to getChannel, where the still-unauthenticated person
                // leads to onLocalFlow. Any returned record instead shows a non-cancelable prompt
                // whose only button dismisses it, and the chain stops there.
                if (result == null) {
                    getChannel();
                } else {
                    new MaterialDialog.Builder(context)
                            .title(R.string.prompt_alert)
                            .content(context.getString(R.string.insurance_auth_only_one))
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).cancelable(false).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // Errors are toasted only for codes strictly between -10 and 10 with a non-empty
                // message, e.g. code 5 with a message shows a toast, code 10 does not; every
                // failure is logged either way.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class.getSimpleName(), msg);
            }
        });
    }

    /**
     * Chooses the next step: an unauthenticated person goes to the subclass local flow, an auth
     * channel of "9" skips the sitype check, and any other channel is checked first.
     */
    private void getChannel() {
        if (personInfo != null && !personInfo.isAuth()) {
            onLocalFlow();
        } else {
            if ("9".equals(personInfo.getAuthChannel())) {
                getSignForECard();
            } else {
                getSitypeStatus();
            }
        }
    }

    private void getSitypeStatus() {
        if (personInfo == null) {
            return;
        }
        // 创建持久化cookie
        PersistentCookieStore cookies = new PersistentCookieStore(context);
        String host = HttpHelper.loadBaseHttpUrl(context);
        InsuranceNetOperate operate = new NRestAdapter<>(context, host, InsuranceNetOperate.class).setCookie(cookies).create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getSitypeStatus(personInfo.getName(), personInfo.getIdCardNo(), new NCallback<Boolean>(context, new TypeReference<Boolean>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // A null result ends the chain with nothing shown; false shows a toast and stops;
                // only true continues to the sign request.
                if (result != null) {
                    if (result) {
                        getSignForECard();
                    } else {
                        Toast.makeText(context, context.getString(R.string.ecard_auth_cannot_auth_again), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class.getSimpleName(), msg);
                // Here the dialog is hidden after the toast and log, unlike the success path,
                // which hides it first.
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    private void getSignForECard() {
        // 创建持久化cookie
        PersistentCookieStore cookies = new PersistentCookieStore(context);
        String host = HttpHelper.loadBaseHttpUrl(context);
        EcardNetOperate operate = new NRestAdapter<>(context, host, EcardNetOperate.class).setCookie(cookies).create();
        if (operate == null) {
            return;
        }
        // The city id must be a decimal integer string because it is parsed for personInfo; the
        // same string also goes into the sign request.
        String cityCode = CityUtils.getCityId(context);

        personInfo.setCityId(Integer.parseInt(cityCode));
        ECardSignDto dto = new ECardSignDto();
        dto.setCityId(cityCode);
        dto.setIdNo(personInfo.getIdCardNo());
        dto.setName(personInfo.getName());

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getSign("1", "0", dto, new NCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // An empty sign string just hides the dialog and ends the chain without notifying
                // the subclass.
                if (StrUtil.isNotEmpty(result)) {
                    // The sign string becomes the query part of the SDK's index URL, placed after
                    // a "?".
                    EsscSDK.getInstance().startSdk(context, Biap.getInstance().getIndexUrl() + "?" + result, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(String result) {
                            try {
                                EsscResultData resultData = JsonUtil.decode(result,EsscResultData.class);
                                // The sign number is stored on personInfo before the action type
                                // is checked, so it is kept even when no bind follows.
                                personInfo.setMgwId(resultData.getSignNo());
                                // Only these three action types trigger the bind; others leave the
                                // SDK page as is and end the chain here.
                                if (resultData.getActionType().equals("001")||
                                        resultData.getActionType().equals("005")||
                                        resultData.getActionType().equals("006")) {
                                    checkBindCardBu(resultData.getSignNo());
                                }
                            } catch (Exception e) {
                                // Any exception while decoding or reading the result, such as a
                                // missing action type, is only logged; the subclass gets no
                                // callback.
                                LogUtil.e(ECardAgent.class, e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class, msg);
                // The subclass is told of the error before the dialog is hidden, so its handler
                // runs while the dialog may still be visible.
                onApplyError(statusCode,headers,errorCode,msg,error);
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    private void checkBindCardBu(String signNO) {
        // 创建持久化cookie
        PersistentCookieStore cookies = new PersistentCookieStore(context);
        String host = HttpHelper.loadBaseHttpUrl(context);
        EcardNetOperate operate = new NRestAdapter<>(context, host, EcardNetOperate.class).setCookie(cookies).create();
        if (operate == null) {
            return;
        }

        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNO);

        // The sign number travels inside personInfo, which is sent whole as the bind request body.
        personInfo.setValidRequest(validRequest);

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.bindCardBu(personInfo, new NCallback<PersonInfoEntity>(context, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // A null result hides the dialog and ends the chain without closing the SDK or
                // calling either subclass callback.
                if (result != null) {

                    // The SDK page is closed only after a non-null bind result; personInfo then
                    // takes the server's record for all later steps.
                    EsscSDK.getInstance().closeSDK();
                    personInfo = result;

                    // The stored selected insurance is overwritten only when it is the same person
                    // by id, so a different selection is left untouched.
                    if(InsuranceUtils.hasSelectedInsurance(context)){
                        PersonInfoEntity info = InsuranceUtils.getInsurance(context);
                        if(personInfo.getId().equals(info.getId())){
                            InsuranceUtils.saveInsurance(context,personInfo);
                        }
                    }

                    // Relation is kept as the string form of an enum ordinal, so it is compared
                    // with the self ordinal as text.
                    if(String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())){
                        LoginModel.Instance(context).saveUserLevel("l2");
                        // For the account holder's own record, the login model gets a fixed user
                        // level and a fixed auth extra pair, and the stored self entry is marked
                        // authenticated and sitype-confirmed.
                        LoginModel.Instance(context).saveAuthExtra(new AuthExtra("450200", "\u67f3\u5dde\u5e02\u533b\u4fdd"));
                        PersonInfoEntity selfEntity = InsuranceUtils.getSelf(context);
                        if(selfEntity!=null){
                            selfEntity.setAuth(true);
                            selfEntity.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(context,selfEntity);

                        LoginModel.Instance(context).getPersonTypeAndNum(personInfo.getName(), personInfo.getIdCardNo(),personInfo.getSiCardNo());
                    }

                    // Receives the server's record, not the object the agent was created with.
                    onApplySuccess(personInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class, msg);
                onApplyError(statusCode,headers,errorCode,msg,error);
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    /**
     * Called instead of the server chain when personInfo exists but is not authenticated.
     */
    protected abstract void onLocalFlow();

    protected abstract void onApplySuccess(PersonInfoEntity entity);

    /**
     * Called with the raw failure details from the sign and bind requests only; the status checks
     * report failures by toast and log alone.
     */
    protected abstract void onApplyError(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error);
}
