/*
 * A web page view that registers JavaScript bridge handlers, letting the page ask the app for a
 * token bundle, login state, face verification and the family member list. Handlers answer by
 * loading a javascript: URL that calls a J2C function on the page. Face verification runs as three
 * asynchronous steps. startFaceDetect gets a face token from the server, startFaceSDK runs the
 * verify SDK with it, and queryFaceResult fetches the server's verdict. Each step reports '1' for
 * a pass or '0' for a failure to the callback prefix it was handed, and the bizCode field carries
 * state from the first step to the second.
 */
package com.neusoft.gopaylz.jtcweb.subs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.hyy.jsbridge.HyyBridgeHandler;
import com.hyy.jsbridge.HyyCallBackFunction;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.ecard.data.PhotoCompareRequest;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResultResponse;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.insurance.InsuranceQrListActivity;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.jtcweb.data.PersonInfo;
import com.neusoft.gopaylz.jtcweb.data.PersonInfoBase;
import com.neusoft.gopaylz.jtcweb.subs.webview.AppTenWebView;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.j2clib.webview.views.TenView;
import com.neusoft.si.j2clib.webview.views.TenWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

public class AppTenView extends TenView {
    /**
     * One dialog shared by both network steps, which each show it before a request and hide it
     * when the request answers.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * Face token from the latest successful token request.
     */
    private String token;
    /**
     * Set in startFaceDetect and read in startFaceSDK, so a concurrent second verification on the
     * same view would overwrite it.
     */
    private String bizCode;
    Context context;
    /**
     * Set in registerNativeMethod4J2C. Every handler and network callback uses it to answer the
     * page, so that registration must have run first.
     */
    TenWebView myWebView;

    /**
     * Every constructor keeps the context and builds the loading dialog, because the face steps
     * use both.
     */
    public AppTenView(Context context, String url, String type, String title, int index,
                      String param2, boolean hiddenTitle) {
        super(context, url, type, title, index, param2, hiddenTitle);
        this.context = context;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    public AppTenView(Context context, String url, String type, String title,
                      int index, String param2) {
        // The six-argument form passes false, so the title bar stays shown.
        super(context, url, type, title, index, param2, false);
        this.context = context;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    public AppTenView(Context context) {
        super(context);
        this.context = context;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    public AppTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    @Override
    protected TenWebView genAndInitWebview(LayoutInflater mInflater) {
        // The cast needs the root element of this layout to be an AppTenWebView, or it throws
        // ClassCastException.
        return (AppTenWebView) mInflater.inflate(R.layout.app_ten_webview, null);
    }

    @Override
    protected void registerNativeMethod4J2C() {
        // Base handlers are registered first. The web view is then captured once and reused by all
        // handlers below.
        super.registerNativeMethod4J2C();
        myWebView = getTenWebView();

        //授权用户信息
        myWebView.registerHandler("Native.requestGetToken4Nanning", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                String resultString = null;
                try {
                    resultString = AppTenView.this.getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If getToken throws, resultString is still null and the page receives the text
                // 'null'.
                String url = "javascript:J2C.onGetTokenSuccessed4NanNing('" + resultString + "')";
                myWebView.loadUrl(url);
            }
        });

        //是否登录
        myWebView.registerHandler("Native.requestISLogin", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // Sends "yes" whatever the request data holds.
                String url = "javascript:J2C.requestISLoginSuccessed('" + "yes" + "')";
                myWebView.loadUrl(url);
            }
        });

        //人脸认证
        myWebView.registerHandler("Native.requestInjuryCertification", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                try {
                    String idNumber = null;
                    String name = null;
                    // Data that is not a JSON object ends in the catch below, and the page then
                    // gets no callback. Missing keys leave idNumber or name null, and they are
                    // passed on as they are.
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    idNumber = jsonObject.getString("idNumber");
                    name = jsonObject.getString("name");
                    // Only the start of the call is built here. Later steps add the digit, quote
                    // and parenthesis, for example J2C.requestInjuryCertificationSuccessed('1').
                    String url = "javascript:J2C.requestInjuryCertificationSuccessed('";
                    startFaceDetect(idNumber, name, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //人脸认证
        myWebView.registerHandler("Native.requestPensionCertification", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                try {
                    String idNumber = null;
                    String name = null;
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    idNumber = jsonObject.getString("idNumber");
                    name = jsonObject.getString("name");
                    // Same flow as the injury handler, with only the page function that is called
                    // back being different.
                    String url = "javascript:J2C.requestPensionCertificationSuccessed('";
                    startFaceDetect(idNumber, name, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //查看家庭成员
        myWebView.registerHandler("Native.requestESSCFamilyMember", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // The request data is ignored. The family list activity is opened from execute
                // inside LoginManager.run.
                LoginManager.run(context, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(context, InsuranceQrListActivity.class);
                        context.startActivity(intent);

                    }
                });
            }
        });
    }

    /**
     * Builds the JSON given to the page: the login token plus a PersonInfo reshaped for it. The
     * associated-person list is cut to its first entry, or left empty. One family-expand entry is
     * built from that person, the login account and the user level, with empty aid and person
     * number when no associated person exists. When personInfo is null, only the token is filled
     * in.
     */
    public String getToken() throws Exception {
        PersonInfo personInfo = LoginModel.Instance(context).transferUserToPersonInfo();


        if (personInfo != null){
            personInfo.setToken_type("bearer");
            List<PersonInfo.AssociatedPerson> personList = new ArrayList<>();
            PersonInfo.AssociatedPerson associatedPerson = null;
            if (personInfo.getAssociatedPersons() != null && personInfo.getAssociatedPersons().size() > 0) {
                associatedPerson = personInfo.getAssociatedPersons().get(0);
                personList.add(associatedPerson);
            }
            personInfo.setAssociatedPersons(personList);

            List<PersonInfo.FamilyExpand> familyExpandList = new ArrayList<>();
            PersonInfo.FamilyExpand familyExpand = new PersonInfo.FamilyExpand();
            familyExpand.setAid(associatedPerson != null ? String.valueOf(associatedPerson.getId()) : "");
            familyExpand.setIdCardNo(LoginModel.getLoginAccount());
            familyExpand.setPersonNo(associatedPerson != null ? associatedPerson.getPersonNumber() : "");
            familyExpand.setAuthLevel(LoginModel.readGFUserLevel().toString());
            familyExpandList.add(familyExpand);
            personInfo.setFamilyexpand(familyExpandList);

            String selectPnum = LoginModel.Instance(context).readSelectPnum();

            if (selectPnum != null) {
                // The second "|" field becomes the insure identity, so "A|B" gives "B". A value
                // without "|" throws, and through the handler the page then receives 'null'.
                String[] pnumParts = selectPnum.split("\\|");
                personInfo.setInsureIdentity(pnumParts[1]);
            }
        }
        // Read whether or not personInfo was found.
        String token = LoginModel.readLoginAuthDTO().getToken();

        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(token);
        personInfoBase.setPersonInfo(personInfo);
        return JsonUtil.encode(personInfoBase).toString();
    }

    /**
     * 发起人脸认证
     *
     * @param idNumber 身份证
     * @param name     姓名
     */
    private void startFaceDetect(final String idNumber, final String name, final String url) {
        InsuranceNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class).create();
        // Returns without showing the dialog or answering the page.
        if (netOperate == null) {
            return;
        }
        // Shows the dialog only if it is not already up, so chained steps do not stack it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The code from the verify SDK is sent as bizId and also kept for startFaceSDK, which
        // passes it back to the SDK.
        bizCode = ServiceFactory.build().getBizCode(context);
        PhotoCompareRequest photoCompareRequest = new PhotoCompareRequest();
        photoCompareRequest.setApiType("live");
        photoCompareRequest.setIdType("1");
        photoCompareRequest.setIdNumber(idNumber);
        photoCompareRequest.setName(name);
        photoCompareRequest.setBusinessType("GGFW_RLSB_002");
        photoCompareRequest.setClientType("GGFW_JRXT_002");
        photoCompareRequest.setBizId(bizCode);
        netOperate.getFaceTokenLogout(photoCompareRequest, new NCallback<PhotoCompareResponse>(context, PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, PhotoCompareResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null response hides the dialog but sends no result to the page.
                if (response != null) {
                    token = response.getToken();
                    startFaceSDK(response, url);
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorCode, String message, Throwable error) {
                Toast.makeText(context, context.getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                LogUtil.e(AppTenView.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A failed token request reports '0' to the page after a toast.
                myWebView.loadUrl(url + "0')");
            }
        });
    }

    /**
     * 人脸认证
     *
     * @param response 人脸服务器返回的对象
     * @param url      H5调用该方法的回调路径
     */
    private void startFaceSDK(final PhotoCompareResponse response, final String url) {
        // The server's face token goes in as "url" and its request ID as "certifyId", which
        // queryFaceResult later uses to fetch the verdict.
        JSONObject params = new JSONObject();
        params.put("url", response.getToken());
        params.put("certifyId", response.getReqId());
        params.put("bizcode", bizCode);
        // The cast needs the view's context to be an Activity.
        ServiceFactory.build().startService((Activity) context, params, new ICallback() {
            @Override
            public void onResponse(Map<String, String> resultMap) {
                // Only resultStatus "9000" leads to the server query. Any other status reports '0'
                // straight away.
                if ("9000".equals(resultMap.get("resultStatus"))) {
                    queryFaceResult(response.getReqId(), url);
                } else {
                    myWebView.loadUrl(url + "0')");
                }
            }
        });
    }

    /**
     * Asks the server for the verdict on reqId. A result above 0 reports '1'. For example, result
     * 1 loads the prefix plus "1')". Zero or below shows the server's reason and reports '0'.
     */
    private void queryFaceResult(final String reqId, final String url) {
        InsuranceNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class).create();
        // Returns silently, so the page gets no answer for this attempt.
        if (netOperate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        netOperate.getFaceResult(reqId, new NCallback<PhotoCompareResultResponse>(context, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, PhotoCompareResultResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null response hides the dialog but sends no result to the page.
                if (response != null) {
                    if (response.getResult() > 0) {
                        myWebView.loadUrl(url + "1')");
                    } else {
                        Toast.makeText(context, response.getReason(), Toast.LENGTH_LONG).show();
                        myWebView.loadUrl(url + "0')");
                    }
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorCode, String message, Throwable error) {
                LogUtil.e(AppTenView.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                myWebView.loadUrl(url + "0')");
            }
        });
    }
}
