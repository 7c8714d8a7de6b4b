/*
 * Runs the identity check for one insured person inside InsuranceAuthInfoActivity, which every
 * callback reaches by casting getActivity(). The face button asks the server whether an auth
 * record exists, and if none does, AuthSelectDialog offers two paths. The first requests a face
 * token tied to a bizCode, starts the verification SDK, polls the result, fetches a portal token
 * and hands off to the activity. The second checks signability, gets a signature, starts EsscSDK,
 * and then binds or unbinds the card server-side, updates saved insurance, self and login records,
 * and finishes the activity. All steps share personInfo, token, bizCode and the single
 * loadingDialog.
 */
package com.neusoft.gopaylz.insurance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.data.EsscResultData;
import com.neusoft.gopaylz.ecard.data.IsSignableRequest;
import com.neusoft.gopaylz.ecard.data.IsSignableResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareRequest;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResultResponse;
import com.neusoft.gopaylz.ecard.data.ValidRequest;
import com.neusoft.gopaylz.ecard.liveutils.AuthSelectDialog;
import com.neusoft.gopaylz.ecard.net.EcardNetOperate;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaylz.insurance.InsuranceCardListActivity;
import com.neusoft.gopaylz.insurance.InsurancePwdResetActivity;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

public class InsuranceAuth320400001FragmentFace extends InsuranceAuthFragment {

    /**
     * Inflated once and reused across onCreateView calls, so the init methods run a single time
     * per fragment instance.
     */
    private View mView;
    private ImageView imageViewCard;
    private TextView textViewCard;
    private RelativeLayout layoutCard;
    private Button buttonFace;
    private LinearLayout layoutTip;
    private RelativeLayout layoutFace;
    /**
     * Read from the arguments; when true, the tip and face areas are hidden, so the face flow
     * cannot be started from the UI.
     */
    private boolean isReadOnly;
    /**
     * Comes from the arguments, is mutated by the e-card steps (cityId, mgwId, validRequest, auth
     * flag) and is replaced by the server's copy after a successful bind.
     */
    private PersonInfoEntity personInfo;
    /**
     * One dialog shared by every request; each call shows it only if not already showing and each
     * callback hides it only if showing, so overlapping steps do not stack dialogs.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * Only ever set to null here, and handed as-is to the card list activity as its request extra.
     */
    private List<SiCardInfo> siCardList;
    /**
     * Filled from the card picker result and needed by the password-reset branch of
     * onActivityResult; getSiCardList clears it.
     */
    private SiCardInfo siCardInfo;
    /**
     * Holds the face token from startFaceDetect until getToken overwrites it with the portal token
     * that is passed on to the activity.
     */
    private String token;
    /**
     * Kept in a field because startFaceSDK must send the SDK this same bizCode that the token
     * request was issued for.
     */
    private String bizCode;
    public static final int REQUEST_CODE_SI_CARD = 12;
    public static final int REQUEST_CODE_PWD_RESET = 10;
    public static final int REQUEST_CODE_OFFLINE_CODE = 11;//线下认证码请求码
    private AuthSelectDialog authDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and wired only on the first call; later calls return the same view
        // with its state intact.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_insurance_auth_face, container, false);
            initView();
            initData();
            initEvent();
        }

        // A cached view may still be attached to its previous container, and a view with a parent
        // cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    protected void initView() {
        // All lookups assume the fragment_insurance_auth_face layout; a missing id would leave the
        // field null and fail later on first use.
        layoutCard = (RelativeLayout) mView.findViewById(R.id.layoutCard);
        textViewCard = (TextView) mView.findViewById(R.id.textViewCard);
        imageViewCard = (ImageView) mView.findViewById(R.id.imageViewCard);
        buttonFace = (Button) mView.findViewById(R.id.buttonFace);
        layoutTip = (LinearLayout) mView.findViewById(R.id.layoutTip);
        layoutFace = (RelativeLayout) mView.findViewById(R.id.layoutFace);

        ((InsuranceAuthInfoActivity) getActivity()).hideSaveButton();

        // Created once per fragment, so every network step below reuses this same dialog instance.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(getActivity());
    }

    @Override
    protected void initData() {
        // getArguments() must be non-null and should carry "personInfoEntity"; a missing bundle
        // throws here, and a missing entity fails later at getIdCardNo().
        Bundle args = getArguments();
        personInfo = (PersonInfoEntity) args.getSerializable("personInfoEntity");
        isReadOnly = args.getBoolean("isReadOnly", false);
        if (isReadOnly) {
            layoutTip.setVisibility(View.GONE);
            layoutFace.setVisibility(View.GONE);
        } else {
            layoutTip.setVisibility(View.VISIBLE);
            layoutFace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {

        // Runs right after initView and initData in onCreateView, so mView is normally set by this
        // point.
        if (mView != null) {
            //选择社保卡
            layoutCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InsuranceCardListActivity.class);
                    // Requests the picker with REQUEST_CODE_SI_CARD; the chosen card comes back
                    // through onActivityResult.
                    intent.putExtra("request_param_card", (Serializable) siCardList);
                    startActivityForResult(intent, REQUEST_CODE_SI_CARD);
                }
            });

            //人脸认证
            buttonFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entry point of the whole auth chain; each later step is started from the
                    // previous step's success callback.
                    getAuthStatus();
                }
            });

            // Called after the listener is set because setOnClickListener makes a view clickable
            // again; this order lets getSiCardList's setClickable(false) take effect.
            getSiCardList();
        }
    }

    @Override
    public void setPersonInfo(PersonInfoEntity info) {
        // Only acts once the view exists, copying the held entity's ID card number into its siNo.
        if (mView != null) {
            personInfo.setSiNo(personInfo.getIdCardNo());
        }
    }

    @SuppressLint("NewApi")
    protected void hideInputMethod() {
        // Needs an attached activity; getActivity() returning null here would throw.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 查询是否已认证
     */
    private void getAuthStatus() {
        // Unlike the face-token and face-result requests, this adapter carries the persisted
        // cookies, so the lookup runs in the logged-in session.
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        // 创建远程接口
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class)
                .setCookie(cookieStore)
                .create();
        // If the adapter cannot be created, the click does nothing and no loading dialog is shown.
        if (netOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        netOperate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(getActivity(), new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // A null body means no auth record exists for this ID card number, and only then
                // are the auth choices offered.
                if (result == null) {
                    startAuthDetect();
                } else {
                    //已有认证记录，提示只能认证一次
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.prompt_alert)
                            .content(getActivity().getString(R.string.insurance_auth_only_one))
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
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // Only error codes from -9 to 9 with a non-empty message are shown; for example
                // errorCode 500 is only logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(detailMessage)) {
                        Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(),detailMessage);
            }
        });
    }

    /**
     * 人脸核实线上还是线下
     */
    private void startAuthDetect() {
        // A new dialog is created on every attempt and kept in authDialog so the click handlers
        // can hide it.
        authDialog = AuthSelectDialog.createDialog(getActivity());
        authDialog.showDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so hiding the dialog right after starting it does
                // not cancel the step.
                startFaceDetect();
                authDialog.hideDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second option: the e-card signing path instead of the face SDK.
                getChannel();
                authDialog.hideDialog();
            }
        });
    }

    /**
     * 获取人脸识别token
     */
    private void startFaceDetect() {
        // Built without a cookie store, unlike the status and e-card requests.
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class)
                .create();

        if (netOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        // Kept in a field because startFaceSDK must send the SDK this same bizCode that the token
        // request was issued for.
        bizCode = ServiceFactory.build().getBizCode(getActivity());
        PhotoCompareRequest request = new PhotoCompareRequest();
        // apiType, businessType and clientType are fixed strings sent as-is; only the ID number,
        // name and bizId change per person.
        request.setApiType("live");
        request.setIdType("1");//证件类型: 1:身份证
        request.setIdNumber(personInfo.getIdCardNo());
        request.setName(personInfo.getName());
        request.setBusinessType("GGFW_RLSB_002");
        request.setClientType("GGFW_JRXT_002");
        request.setBizId(bizCode);

        netOperate.getFaceTokenLogout(request,new NCallback<PhotoCompareResponse>(getActivity(),PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResponse result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // A null body hides the loading dialog and stops the flow with no message.
                if (result != null) {
                    // Stores the face token; getToken replaces it later with the portal token.
                    token = result.getToken();
                    startFaceSDK(result);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                // Every failure shows the same token-error message, whatever the error code.
                Toast.makeText(getActivity(), getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 启动人脸识别
     */
    private void startFaceSDK(final PhotoCompareResponse photoCompareResponse) {

        // The SDK takes one JSON object: the returned token as "url", the request id as
        // "certifyId" and the bizCode saved in startFaceDetect.
        JSONObject faceObj = new JSONObject();
        faceObj.put("url", photoCompareResponse.getToken());
        faceObj.put("certifyId", photoCompareResponse.getReqId());
        faceObj.put("bizcode", bizCode);
        ICallback callback = new ICallback() {
            @Override
            public void onResponse(Map<String, String> map) {
                String resultStatus = map.get("resultStatus");
                // Only a resultStatus of "9000" continues to the server-side result query; any
                // other value, or a missing key, silently ends the flow.
                if ("9000".equals(resultStatus)) {
                    // Queries by the same reqId that was sent to the SDK as certifyId.
                    queryFaceResult(photoCompareResponse.getReqId());
                }
            }
        };
        // The callback comes back later through the SDK, so this method returns at once without
        // touching the loading dialog.
        ServiceFactory.build().startService(getActivity(), faceObj, callback);
    }

    /**
     * 查询人脸识别结果
     */
    private void queryFaceResult(String reqID) {

        // The result is read back from the server rather than trusted from the SDK callback.
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class)
                .create();
        if (netOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        netOperate.getFaceResult(reqID, new NCallback<PhotoCompareResultResponse>(getActivity(), PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                if (result != null) {
                    // A positive result continues with channel "7"; zero or a negative value shows
                    // the server's reason instead.
                    if (result.getResult() > 0) {
                        getToken("7");
                    } else {
                        Toast.makeText(getActivity(), result.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), detailMessage);
                // Failures are only logged and the loading dialog hidden; no toast is shown.
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });

    }

    /**
     * 获取门户token
     */
    private void getToken(final String channel) {
        // Cookies are needed so the portal token is issued for the logged-in session.
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        // 创建远程接口
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (netOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        netOperate.getTcoreToken(new NCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // A null body hides the loading dialog and ends the flow without a message.
                if (result != null) {
                    // Overwrites the face token, so the activity receives the portal token
                    // together with the channel from queryFaceResult.
                    token = result;
                ((InsuranceAuthInfoActivity) getActivity()).authByFaceOwnWithChannel(personInfo, token, channel);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                Toast.makeText(getActivity(), "获取token失败", Toast.LENGTH_LONG).show();
                LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 人脸线下核实
     */
    private void getChannel() {
        // No cookie store here; the signability check sends only ID number and name.
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), EcardNetOperate.class)
                .create();
        if (netOperate == null) return;

        IsSignableRequest requestParam = new IsSignableRequest();
        requestParam.setIdNumber(personInfo.getIdCardNo());
        requestParam.setName(personInfo.getName());

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        netOperate.getChannel(requestParam, new NCallback<IsSignableResponse>(getActivity(), IsSignableResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, IsSignableResponse result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                if (result != null) {
                    // Only a signable person proceeds to e-card signing; otherwise a hint is shown
                    // and the flow ends.
                    if (result.getSignable()) {
                        getSignForECard();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.ecard_auth_face_hint), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(detailMessage)) {
                        Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsuranceAuthInfoActivity.class, detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 获取签名，拉起电子社保卡签约
     */
    private void getSignForECard() {
        // Persisted cookies are attached because the signature request runs in the logged-in
        // session.
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        // 创建远程接口
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), EcardNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (netOperate == null) return;

        String cityId = CityUtils.getCityId(getActivity());
        String method = "1";//1 未认证 2 已认证
        // Parsed before any request, so a null or non-numeric city id throws NumberFormatException
        // here and no request is sent.
        personInfo.setCityId(Integer.parseInt(cityId));

        ECardSignDto requestModel = new ECardSignDto();
        requestModel.setCityId(cityId);
        requestModel.setIdNo(personInfo.getIdCardNo());
        requestModel.setName(personInfo.getName());

        // method stays "1" unless the person is already authenticated, in which case "2" is sent
        // to getSign.
        if (personInfo.isAuth()) {
            method = "2";
        }


        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        // The second argument "0" is a fixed value sent with every signature request.
        netOperate.getSign(method, "0", requestModel, new NCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {

                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();

                // An empty or null signature silently ends the flow after hiding the loading
                // dialog.
                if (StrUtil.isNotEmpty(result)) {
                    // The signature is used as the query string: with an index URL U and result
                    // "a=1" the SDK opens "U?a=1".
                    EsscSDK.getInstance().startSdk(getActivity(), Biap.getInstance().getIndexUrl() + "?" + result, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(String esscResult) {

                            try {
                                // Decoding errors, or a null actionType reaching equals(), are
                                // caught below and only logged, so the SDK result is dropped.
                                EsscResultData data = JsonUtil.decode(esscResult, EsscResultData.class);
                                // The sign number is stored as mgwId before branching, so it is
                                // set even for action types that trigger neither bind nor unbind.
                                personInfo.setMgwId(data.getSignNo());
                                // Action types "001", "005" and "006" lead to binding, "003" to
                                // unbinding; any other value ends the flow here.
                                if (data.getActionType().equals("001") || data.getActionType().equals("005") || data.getActionType().equals("006")) {
                                    checkBindCardBu(data.getSignNo());
                                } else if (data.getActionType().equals("003")) {
                                    unbindCardBu();
                                }
                            } catch (Exception e) {
                                LogUtil.e(InsuranceAuthInfoActivity.class, e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(detailMessage)) {
                        Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_LONG).show();
                    }
                }

                LogUtil.e(InsuranceAuthInfoActivity.class, detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 签约成功后绑卡，更新本地认证信息
     */
    private void checkBindCardBu(String signNo) {
        // Sends the whole personInfo, including the mgwId set from the SDK result, so this must
        // run after onESSCResult updated it.
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        // 创建远程接口
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), EcardNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (netOperate == null) return;

        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNo);
        // The sign number reaches the server inside the entity's validRequest, not as a separate
        // argument.
        personInfo.setValidRequest(validRequest);

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        netOperate.bindCardBu(personInfo, new NCallback<PersonInfoEntity>(getActivity(), PersonInfoEntity.class) {


            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                if (result != null) {
                    // The server's copy replaces the local entity, so all later checks use the
                    // returned id and relation.
                    personInfo = result;
                    // The stored selected insurance is overwritten only when its id matches the
                    // bound person.
                    if (InsuranceUtils.hasSelectedInsurance(getActivity())) {
                        PersonInfoEntity selected = InsuranceUtils.getInsurance(getActivity());
                        if (personInfo.getId().equals(selected.getId())) {
                            InsuranceUtils.saveInsurance(getActivity(), personInfo);
                        }
                    }

                    // Relation is compared with the decimal string of PersonRelation.self's
                    // ordinal; only a match updates the account-level records.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        // Sets user level "l2"; unbindCardBu sets "l1" for the same self relation.
                        LoginModel.Instance(getActivity()).saveUserLevel("l2");
                        LoginModel.Instance(getActivity()).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));
                        PersonInfoEntity selfEntity = InsuranceUtils.getSelf(getActivity());
                        if (selfEntity != null) {
                            selfEntity.setAuth(true);
                            selfEntity.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(getActivity(), selfEntity);
                        //重新获取用户类型
                        LoginModel.Instance(getActivity()).getPersonTypeAndNum(personInfo.getName(), personInfo.getIdCardNo(), personInfo.getSiCardNo());

                    }
                    // Runs for every non-null result, self or not; exceptions from finish are
                    // swallowed, for example when the fragment is already detached.
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {

                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(detailMessage)) {
                        Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsuranceAuthInfoActivity.class, detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });

    }

    /**
     * 解绑，关闭签约SDK，返回原有界面
     */
    private void unbindCardBu() {
        // Uses the same cookie-backed adapter as binding; only the person id is sent.
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        // 创建远程接口
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), EcardNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (netOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        netOperate.unbindCardBu(personInfo.getId(), new NCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                // Only the exact body "OK" counts; any other string hides the loading dialog and
                // leaves all local state unchanged.
                if ("OK".equals(result)) {
                    // Closes the signing SDK before local state is rolled back.
                    EsscSDK.getInstance().closeSDK();
                    // Mirrors checkBindCardBu in reverse: auth cleared on the entity, the selected
                    // copy and, for self, on the saved self record.
                    personInfo.setAuth(false);
                    if (InsuranceUtils.hasSelectedInsurance(getActivity())) {
                        PersonInfoEntity selected = InsuranceUtils.getInsurance(getActivity());
                        if (personInfo.getId().equals(selected.getId())) {
                            InsuranceUtils.saveInsurance(getActivity(), personInfo);
                        }
                    }

                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        LoginModel.Instance(getActivity()).saveUserLevel("l1");
                        LoginModel.Instance(getActivity()).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));

                        PersonInfoEntity selfEntity = InsuranceUtils.getSelf(getActivity());
                        if (selfEntity != null) {
                            selfEntity.setAuth(false);
                        }
                        InsuranceUtils.saveSelf(getActivity(), selfEntity);
                    }

                    // As in binding, the activity is closed after a successful unbind and any
                    // exception from finish is ignored.
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(detailMessage)) {
                        Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsuranceAuthInfoActivity.class, detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 清空社保卡信息并隐藏社保卡选择
     */
    private void getSiCardList() {
        // Clears any card chosen earlier and hides the card row, so the user cannot open the card
        // picker from this screen.
        siCardInfo = null;
        siCardList = null;
        layoutCard.setVisibility(View.GONE);
        layoutCard.setClickable(false);
    }

    /**
     * Maps the card's person type code to a display label: "1", "2" and "3" each have a label, and
     * anything else, null included, gets the fallback label.
     */
    private String parsePersonType(String type) {
        if ("1".equals(type))
            return "企业职工";
        else if ("2".equals(type))
            return "机关事业单位职工";
        else if ("3".equals(type))
            return "居民人员";
        else
            return "其他";
    }

    /**
     * Decides between the password-reset path and direct face auth from the server's Boolean
     * answer.
     */
    private void getSitypeStatus() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        // 创建远程接口
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (netOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        // Queried by both name and ID card number; the answer is decoded as a Boolean through a
        // TypeReference.
        netOperate.getSitypeStatus(personInfo.getName(), personInfo.getIdCardNo(), new NCallback<Boolean>(getActivity(), new TypeReference<Boolean>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean result) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                // A null body hides the loading dialog and does nothing else.
                if (result != null) {
                    //需要先设置密码
                    if (result) {
                        // A true result first opens the password reset screen; its result comes
                        // back as REQUEST_CODE_PWD_RESET and continues in onActivityResult.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), InsurancePwdResetActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_PWD_RESET);
                    } else {
                        ((InsuranceAuthInfoActivity) getActivity()).authByFaceOwn(personInfo, token);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String detailMessage, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(detailMessage)) {
                        Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), detailMessage);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SI_CARD:
                // Cancelled picks leave siCardInfo and the label unchanged; a RESULT_OK intent
                // must carry a non-null "card" extra.
                if (resultCode == Activity.RESULT_OK) {
                    siCardInfo = (SiCardInfo) data.getSerializableExtra("card");
                    // Label and card number are joined with no separator; for example type "3"
                    // with number N shows the type "3" label directly followed by N.
                    textViewCard.setText(parsePersonType(siCardInfo.getPerson_type()) + siCardInfo.getSicardNo());
                }
                break;
            case REQUEST_CODE_PWD_RESET:
                if (resultCode == Activity.RESULT_OK) {
                    // The password is read from the "pwd" extra; a RESULT_OK return with null data
                    // would throw here.
                    String pwd = data.getStringExtra("pwd");
                    // The password path needs a selected card; since getSiCardList clears
                    // siCardInfo, it is set only after a card was picked.
                    if (siCardInfo != null) {
                        ((InsuranceAuthInfoActivity) getActivity()).authByFace(personInfo, token, pwd, siCardInfo);
                    }else{
                        Toast.makeText(getActivity(), "未查询到您的社保卡信息，无法进行认证", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean assertNull() {
        // Always reports true, whatever the fragment's state.
        return true;
    }

    @Override
    public <T> void setData(T data) {

    }

    @Override
    public void setFocus(Context context) {
    }


}
