/*
 * Drives the payment-password screen for one insurance card holder, whose card comes from the
 * Intent or, if absent, is loaded through DefaultInsuranceAgent. Tapping the change or reset row
 * first checks authentication: unauthenticated cards are looked up on the server by ID number, and
 * the flow then branches to the auth-info screen, to an e-card signing flow run inside EsscSDK, or
 * to face verification. The face path chains startFaceDetect, startFaceSDK, queryFaceResult and
 * getToken, keeping bizCode and token in fields, then opens InsurancePwdResetActivity; the
 * password it returns goes to submitResetPwd together with that token. Results come back through
 * onActivityResult or, below API 21, through the onAgentEvent bus subscriber, and both handle the
 * same three request codes. Each network step shows the shared loading dialog before its call and
 * hides it in both callbacks.
 */
package com.neusoft.gopaylz.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.BusProvider;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.data.EsscResultData;
import com.neusoft.gopaylz.ecard.data.PhotoCompareRequest;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResultResponse;
import com.neusoft.gopaylz.ecard.data.ValidRequest;
import com.neusoft.gopaylz.ecard.net.EcardNetOperate;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.data.AgentEvent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.squareup.otto.Subscribe;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;

public class InsurancePwdEntryActivity extends SiActivity {

    /**
     * Request codes shared by startActivityForResult, the REQUEST_CODE extra and the switch
     * statements in onActivityResult and onAgentEvent; a returned result is only acted on when its
     * code matches one of these.
     */
    public final static int REQUEST_CODE_INSURANCE_SELECT = 1;
    public final static int REQUEST_CODE_PWD_CHANGE = 3;
    public final static int REQUEST_CODE_PWD_RESET = 4;

    //标题栏
    private RelativeLayout layoutTitle;
    private TextView textViewTitle;

    //社保卡信息
    private PersonInfoEntity personInfo;

    /**
     * The change row is hidden for unauthenticated cards, and the reset row then doubles as a
     * set-password row, with its icon and text swapped by putSiInfoData.
     */
    private RelativeLayout layoutPwdChange, layoutPwdReset;
    private ImageView imageViewPwdReset;
    private TextView textViewPwdReset;

    /**
     * One dialog is reused by every request, so each show is guarded by isShow to avoid stacking
     * and each hide is guarded the same way.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * Loads the card only when none arrived in the Intent; its callbacks fill personInfo and
     * refresh the header.
     */
    private DefaultInsuranceAgent defaultInsuranceAgent;

    /**
     * Replaced by a fresh value from ServiceFactory on every startFaceDetect call.
     */
    private String bizCode;
    /**
     * Set first to the face token from getFaceTokenLogout, then overwritten by getTcoreToken just
     * before the reset screen opens; submitResetPwd sends whatever is here, so a reset is only
     * meaningful after getToken has succeeded.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_entry);
        // The bus is only registered below API 21, matching the version split in the title click
        // handler and in onDestroy.
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }
        // Order matters: initData builds defaultInsuranceAgent, which initEvent calls when no card
        // came in the Intent, so running initEvent first would use a null agent.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        layoutPwdChange = (RelativeLayout) findViewById(R.id.layoutPwdChange);
        layoutPwdReset = (RelativeLayout) findViewById(R.id.layoutPwdReset);
        imageViewPwdReset = (ImageView) findViewById(R.id.imageViewPwdReset);
        textViewPwdReset = (TextView) findViewById(R.id.textViewPwdReset);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        //从Intent中获取要加载的社保卡信息
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.insurance_pwd_entry_title));

        // A null result leaves personInfo unset, so the header keeps no name and the row click
        // handlers do nothing; the dialog is hidden in either case.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity info) {
                if(info != null) {
                    personInfo = info;
                    putSiInfoData();
                }
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers,int errCode,String errMsg, Throwable e) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };
    }

    @Override
    protected void initEvent() {
        // Opens the card list in select mode, unauthorized cards included, so the user can switch
        // to another card; the choice comes back under REQUEST_CODE_INSURANCE_SELECT.
        layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(personInfo != null)
                {
                    Intent intent=new Intent();
                    intent.setClass(InsurancePwdEntryActivity.this, InsuranceManagementActivity.class);
                    intent.putExtra("isSelectMode",true);
                    intent.putExtra("canSelectUnauthorized",true);
                    // Below API 21 the list is started without a result; the request code travels
                    // as an extra instead, and onAgentEvent handles events with that code the same
                    // way onActivityResult does.
                    if(Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE",REQUEST_CODE_INSURANCE_SELECT);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
                    }
                }
            }
        });
        // Flag 1 marks the change row and 2 the reset row; authenticated cards go straight to
        // getChannel, others are first checked on the server.
        layoutPwdChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(personInfo != null) {
                    if(personInfo.isAuth()) {
                        getChannel(1);
                    } else {
                        getAuthStatus(1);
                    }
                }
            }
        });
        layoutPwdReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(personInfo != null) {
                    if(personInfo.isAuth()) {
                        getChannel(2);
                    } else {
                        getAuthStatus(2);
                    }
                }
            }
        });

        //如果已经有了个人信息，那么显示在界面上
        if(personInfo != null) {
            // A card passed in the Intent is rendered at once with no request; otherwise the
            // dialog stays up until the agent calls back.
            putSiInfoData();
        } else {
            if(loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
            defaultInsuranceAgent.getData();
        }
    }

    /**
     * 从Intent中获取要加载的社保卡信息
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }
        // The extra key is "personInfoEntity"; if it is missing, personInfo stays null and
        // initEvent falls back to the agent.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
    }

    private void putSiInfoData() {
        if(personInfo == null) {
            return;
        }

        textViewTitle.setText(personInfo.getName());
        // For an unauthenticated card only the reset row remains, relabelled and re-iconed as
        // setting a password; authenticating later and calling this again restores both rows.
        if(!personInfo.isAuth()) {
            layoutPwdChange.setVisibility(View.GONE);
            imageViewPwdReset.setImageResource(R.drawable.ico_szzfmm);
            textViewPwdReset.setText(getString(R.string.insurance_pwd_reset_title));//设置支付密码
        } else {
            layoutPwdChange.setVisibility(View.VISIBLE);
            imageViewPwdReset.setImageResource(R.drawable.ico_wjmm);
            textViewPwdReset.setText(getString(R.string.insurance_pwd_entry_reset));//重置支付密码
        }
    }

    /**
     * Asks the server for an existing authentication record tied to this card's ID number before
     * letting an unauthenticated card proceed.
     */
    private void getAuthStatus(final int requestFlag){
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        InsuranceNetOperate operate = new NRestAdapter<>(this, baseUrl, InsuranceNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        TypeReference<PersonInfoEntity> type = new TypeReference<PersonInfoEntity>(){};
        operate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(this, type) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity info) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null body continues to getChannel; any returned entity stops the flow with a
                // non-cancelable notice. Example: for an unauthenticated card the server returns
                // null, getChannel sees isAuth false and opens InsuranceAuthInfoActivity.
                if(info == null) {
                    getChannel(requestFlag);
                } else {
                    new MaterialDialog.Builder(InsurancePwdEntryActivity.this)
                            .title(R.string.prompt_alert)
                            .content(getString(R.string.insurance_auth_only_one))
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();

                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only error codes from -9 to 9 inclusive surface errMsg as a toast, and only when
                // it is non-empty; for example errCode 5 shows the message while 10 or -10 only
                // logs it.
                if(errCode > -10 && errCode < 10) {
                    if(StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(InsurancePwdEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errMsg);
            }
        });
    }

    /**
     * Chooses the verification route: authenticated cards go to e-card signing or face detection
     * by auth channel, while unauthenticated ones open the editable auth-info screen with the card
     * attached.
     */
    private void getChannel(final int type) {
        if(personInfo == null || personInfo.isAuth()){
            // Only an authChannel equal to "9" takes the e-card path; any other value, including
            // null, goes to face detection.
            if("9".equals(personInfo.getAuthChannel())) {
                getSignForECard(type);
            } else {
                startFaceDetect();
            }
        } else {
            Intent intent=new Intent();
            intent.setClass(this, InsuranceAuthInfoActivity.class);
            intent.putExtra("ReadOnly",false);
            intent.putExtra("personInfoEntity",personInfo);
            startActivity(intent);
        }
    }

    /**
     * 获取E卡签约地址
     */
    private void getSignForECard(final int type) {
        // Requests a signing query string for this card and opens it in EsscSDK; the SDK's results
        // are then dispatched to the binding or unbinding requests below.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EcardNetOperate operate = new NRestAdapter<>(this, baseUrl, EcardNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }
        String cityId = CityUtils.getCityId(this);
        // Integer.parseInt throws NumberFormatException if the stored city id is not numeric,
        // which happens before the dialog is shown or any request is sent.
        personInfo.setCityId(Integer.parseInt(cityId));

        ECardSignDto signDto = new ECardSignDto();
        signDto.setCityId(cityId);
        signDto.setIdNo(personInfo.getIdCardNo());
        signDto.setName(personInfo.getName());
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The two leading string arguments are fixed values passed as-is; the body carries city
        // id, ID number and name.
        operate.getSign("2","0",signDto, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String url) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // An empty or null url just ends the flow with the dialog hidden and nothing
                // opened.
                if(StrUtil.isNotEmpty(url)) {
                    EsscSDK
                            .getInstance()
                            .startSdk(InsurancePwdEntryActivity.this, Biap.getInstance().getIndexUrl() + "?" + url, new ESSCCallBack() {
                                @Override
                                public void onESSCResult(String state) {
                                    try {
                                        // The sign number is stored as mgwId on every decoded
                                        // result, before the action type is checked, so the later
                                        // bind request carries it.
                                        EsscResultData resultData = JsonUtil.decode(state, EsscResultData.class);
                                        personInfo.setMgwId(resultData.getSignNo());
                                        // Only "001", "005" and "006" trigger binding, "002"
                                        // closes the SDK and "003" unbinds; other action types are
                                        // ignored, and a decode failure or null action type is
                                        // caught and only logged.
                                        if (resultData.getActionType().equals("001")
                                                || resultData.getActionType().equals("005")
                                                || resultData.getActionType().equals("006")) {
                                            checkBindCardBu(resultData.getSignNo());
                                        } else if (resultData.getActionType().equals("002")) {
                                            EsscSDK.getInstance().closeSDK();
                                        } else if (resultData.getActionType().equals("003")) {
                                            unbindCardBu();
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(InsurancePwdEntryActivity.class, e.getMessage());
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                if(errCode > -10 && errCode < 10) {
                    if(StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(InsurancePwdEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsurancePwdEntryActivity.class, errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }


    //验证银行卡
    private void checkBindCardBu(String signNo){
        // Sends the whole personInfo, with a ValidRequest holding the sign number attached, and on
        // success adopts the server's returned entity as the current card.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EcardNetOperate operate = new NRestAdapter<>(this, baseUrl, EcardNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }

        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNo);
        personInfo.setValidRequest(validRequest);

        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.bindCardBu(personInfo, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoEntity) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if(personInfoEntity != null) {
                    // The returned entity replaces personInfo entirely, so any fields the server
                    // omits are lost from this screen's copy.
                    personInfo = personInfoEntity;
                    // The stored selected card is overwritten only when its id matches, keeping
                    // the saved selection in step without changing which card is selected.
                    if(InsuranceUtils.hasSelectedInsurance(InsurancePwdEntryActivity.this)) {
                        PersonInfoEntity selected = InsuranceUtils.getInsurance(InsurancePwdEntryActivity.this);
                        if(personInfo.getId().equals(selected.getId())) {
                            InsuranceUtils.saveInsurance(InsurancePwdEntryActivity.this, personInfo);
                        }
                    }
                    // Applies only when the relation string equals the decimal ordinal of
                    // PersonRelation.self; for instance, an ordinal of 0 matches only "0". It then
                    // raises the stored user level to "l2", saves the auth extra, marks the stored
                    // self record as authenticated, and refreshes person type data.
                    if(String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        AuthExtra authExtra = new AuthExtra("450200","柳州市医保");
                        LoginModel.Instance(InsurancePwdEntryActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(InsurancePwdEntryActivity.this).saveAuthExtra(authExtra);
                        PersonInfoEntity self = InsuranceUtils.getSelf(InsurancePwdEntryActivity.this);
                        if(self != null) {
                            self.setAuth(true);
                            self.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(InsurancePwdEntryActivity.this,self);
                        LoginModel.Instance(InsurancePwdEntryActivity.this).getPersonTypeAndNum(personInfo.getName(),personInfo.getIdCardNo(),personInfo.getSiCardNo());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                if(errCode > -10 && errCode < 10) {
                    if(StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(InsurancePwdEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsurancePwdEntryActivity.class, errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }


    //解绑银行卡
    private void unbindCardBu(){
        // Asks the server to unbind this card by id; only an "OK" reply changes any local state.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EcardNetOperate operate = new NRestAdapter<>(this, baseUrl, EcardNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.unbindCardBu(personInfo.getId(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Any other successful reply only hides the dialog, leaving the SDK open and
                // personInfo still authenticated.
                if("OK".equals(response)) {
                    EsscSDK.getInstance().closeSDK();
                    personInfo.setAuth(false);
                    if(InsuranceUtils.hasSelectedInsurance(InsurancePwdEntryActivity.this)) {
                        PersonInfoEntity selected = InsuranceUtils.getInsurance(InsurancePwdEntryActivity.this);
                        if(personInfo.getId().equals(selected.getId())) {
                            InsuranceUtils.saveInsurance(InsurancePwdEntryActivity.this, personInfo);
                        }
                    }
                    // Mirrors the binding branch in reverse: for the self card the stored user
                    // level drops to "l1" and the stored self record is marked unauthenticated.
                    if(String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        AuthExtra authExtra = new AuthExtra("450200","柳州市医保");
                        LoginModel.Instance(InsurancePwdEntryActivity.this).saveUserLevel("l1");
                        LoginModel.Instance(InsurancePwdEntryActivity.this).saveAuthExtra(authExtra);
                        PersonInfoEntity self = InsuranceUtils.getSelf(InsurancePwdEntryActivity.this);
                        if(self != null) {
                            self.setAuth(false);
                        }
                        InsuranceUtils.saveSelf(InsurancePwdEntryActivity.this,self);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                if(errCode > -10 && errCode < 10) {
                    if(StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(InsurancePwdEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsurancePwdEntryActivity.class, errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Same server check as the flagged variant, but returns early when no card is loaded,
     * continues on a null body directly to startFaceDetect, and shows a different notice text when
     * a record exists.
     */
    private void getAuthStatus() {
        if(personInfo == null) {
            return;
        }
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        InsuranceNetOperate operate = new NRestAdapter<>(this, baseUrl, InsuranceNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        TypeReference<PersonInfoEntity> type = new TypeReference<PersonInfoEntity>(){};
        operate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(this, type) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity info) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if(info == null) {
                    startFaceDetect();
                } else {
                    new MaterialDialog.Builder(InsurancePwdEntryActivity.this)
                            .title(R.string.prompt_alert)
                            .content(getString(R.string.insurance_auth_only_one2))
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if(errCode > -10 && errCode < 10) {
                    if(StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(InsurancePwdEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errMsg);
            }
        });
    }

    /**
     * Registers a live face-comparison request and, on success, launches the face SDK with the
     * returned token and request id.
     */
    private void startFaceDetect() {
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The biz code is kept in a field because startFaceSDK must send the same value that was
        // sent to the server here.
        bizCode = ServiceFactory.build().getBizCode(this);
        // The type and client strings are fixed values sent unchanged; ID number and name come
        // from the current card.
        PhotoCompareRequest req = new PhotoCompareRequest();
        req.setApiType("live");
        req.setIdType("1");  // 证件类型默认身份证
        req.setIdNumber(personInfo.getIdCardNo());  // 身份证号码
        req.setName(personInfo.getName());  // 姓名
        req.setBusinessType("GGFW_RLSB_002");//业务类型
        req.setClientType("GGFW_JRXT_002");
        req.setBizId(bizCode);

        operate.getFaceTokenLogout(req, new NCallback<PhotoCompareResponse>(this, PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResponse response) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if(response != null) {
                    // This token is later overwritten by getToken, so it is used only inside
                    // startFaceSDK and the query that follows.
                    token = response.getToken();
                    startFaceSDK(response);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                // Unlike the other failure handlers, this one always shows a fixed message
                // regardless of errCode.
                Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Passes the server token as "url", the request id as "certifyId" and the stored bizCode to
     * the face service, then waits for its result map.
     */
    private void startFaceSDK(final PhotoCompareResponse photoCompareResponse) {
        JSONObject faceData = new JSONObject();
        faceData.put("url", photoCompareResponse.getToken());
        faceData.put("certifyId", photoCompareResponse.getReqId());
        faceData.put("bizcode", bizCode);

        ServiceFactory.build().startService(this, faceData, new ICallback() {
            @Override
            public void onResponse(Map<String, String> resultMap) {
                String resultStatus = resultMap.get("resultStatus");
                // Only a resultStatus of "9000" continues; any other status or a missing key ends
                // the flow silently, and no dialog was left open at this point.
                if ("9000".equals(resultStatus)) {
                    // 成功
                    queryFaceResult(photoCompareResponse.getReqId());
                }
            }
        });
    }

    /**
     * Looks up the comparison outcome for the request id returned by startFaceDetect.
     */
    private void queryFaceResult(String reqId) {
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getFaceResult(reqId, new NCallback<PhotoCompareResultResponse>(this, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse response) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if(response != null) {
                    // A positive result (for example 1) moves on to getToken; zero or a negative
                    // value shows the server's reason and stops.
                    if(response.getResult() > 0) {
                        getToken();
                    } else {
                        Toast.makeText(InsurancePwdEntryActivity.this, response.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Fetches the token the reset call needs and only then opens InsurancePwdResetActivity, so the
     * password can never be submitted with the face token.
     */
    private void getToken() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        InsuranceNetOperate operate = new NRestAdapter<>(this, baseUrl, InsuranceNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getTcoreToken(new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String newToken) {
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null token leaves the flow stopped without any message; failures instead show
                // a fixed toast.
                if(newToken != null) {
                    token = newToken;
                    Intent intent=new Intent();
                    intent.setClass(InsurancePwdEntryActivity.this, InsurancePwdResetActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_PWD_RESET);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                Toast.makeText(InsurancePwdEntryActivity.this, "获取token失败", Toast.LENGTH_LONG).show();
                LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Handles results from the reset screen and the card list; a non-OK result code leaves the
     * screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PWD_CHANGE :
                if(resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case REQUEST_CODE_PWD_RESET :
                if(resultCode == Activity.RESULT_OK) {
                    // The reset screen returns the entered password under the "pwd" extra, which
                    // is encrypted only inside submitResetPwd.
                    String pwd = data.getStringExtra("pwd");
                    submitResetPwd(pwd);
                }
                break;
            case REQUEST_CODE_INSURANCE_SELECT:
                if(resultCode==Activity.RESULT_OK)
                {
                    // The selected card comes back under "PersonInfoEntity", a different key from
                    // the "personInfoEntity" used for the initial Intent.
                    personInfo = (PersonInfoEntity)data.getSerializableExtra("PersonInfoEntity");
                    putSiInfoData();
                }
                break;
            default:break;
        }
    }

    /**
     * Bus counterpart of onActivityResult for API levels below 21, with identical per-code
     * handling; it only receives events while registered in onCreate.
     */
    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();
        switch (requestCode) {
            case REQUEST_CODE_PWD_CHANGE :
                if(resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case REQUEST_CODE_PWD_RESET :
                if(resultCode == Activity.RESULT_OK) {
                    String pwd = data.getStringExtra("pwd");
                    submitResetPwd(pwd);
                }
                break;
            case REQUEST_CODE_INSURANCE_SELECT:
                if(resultCode==Activity.RESULT_OK)
                {
                    personInfo = (PersonInfoEntity)data.getSerializableExtra("PersonInfoEntity");
                    putSiInfoData();
                }
                break;
            default:break;
        }
    }

    /**
     * Sends the card id, the token stored by getToken and the RSA-encrypted password; "OK" reports
     * success and closes this screen.
     */
    private void submitResetPwd(String pwd) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        InsuranceNetOperate operate = new NRestAdapter<>(this, baseUrl, InsuranceNetOperate.class).setCookie(cookieStore).create();
        if(operate == null) {
            return;
        }
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.pwdReset(personInfo.getId(), token, PasswordUtil.encryptByRSA(pwd), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Any other success body counts as a failed reset: the error toast shows and the
                // screen stays open so the user can retry.
                if("OK".equals(result)) {
                    Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_pwd_reset_success), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_pwd_reset_err), Toast.LENGTH_LONG).show();
                }
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode,String errMsg, Throwable e) {
                if(errCode > -10 && errCode < 10) {
                    if(StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(InsurancePwdEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errMsg);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Also closes the soft keyboard after a failed request.
                hideInputMethod();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Uses the same version check as onCreate so the bus is only unregistered when it was
        // registered.
        if(Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
