/*
 * Runs a face-liveness check as a chain of steps, each started from the previous step's success
 * callback. Once LoginManager.run confirms login, startFaceDetect asks the server for a face
 * token, startFaceSDK launches the Alipay verify SDK with it, queryFaceResult fetches the verdict,
 * and getToken fetches the final token passed to onProcessSuccess. Failures go to onProcessError
 * and a user cancel in the SDK goes to onProcessCancel, all three supplied by a subclass. The
 * fields carry bizCode and the token between steps. The context must be an Activity, since the SDK
 * call casts it.
 */
package com.neusoft.gopaylz.ecard.liveutils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.ecard.data.PhotoCompareRequest;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResultResponse;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 *  活体调用代理
 */

public abstract class LiveAgent {

    private Context context;
    /**
     * One loading dialog serves all three requests: each step shows it only if it is hidden, and
     * each callback hides it only if it is showing.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     *
     * 姓名
     */
    private String name;
    /**
     * 身份证号
     */
    private String idNo;
    /**
     *  刷脸调取参数，直接从服务端获取
     */
    private String token;
    /**
     *  刷脸调取参数
     */
    private String bizCode;

    public LiveAgent(Context context, String name, String idNo) {
        this.context = context;
        this.name = name;
        this.idNo = idNo;
        // Created once and reused by every step.
        this.loadingDialog = DrugLoadingDialog.createProgrssDialog(this.context);
    }

    /**
     * Entry point; the face flow starts only when LoginManager runs the agent's execute.
     */
    public void process() {
        LoginManager.run(context, new LoginAgent() {
            @Override
            public void execute() {
                startFaceDetect();
            }
        });
    }

    private void startFaceDetect() {
        final InsuranceNetOperate operService = new NRestAdapter<>(context,
                HttpHelper.loadBaseHttpUrl(context),
                InsuranceNetOperate.class).create();
        // If the adapter cannot be built the method returns without showing the loader or calling
        // any subclass callback.
        if (operService == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // This same bizCode is sent to the server as bizId and passed again to the SDK in
        // startFaceSDK, so both carry one value.
        bizCode = ServiceFactory.build().getBizCode(context);

        // Request for the face token, built from the name and ID number given to the constructor.
        PhotoCompareRequest request = new PhotoCompareRequest();
        request.setApiType("live");
        request.setIdType("1");
        request.setIdNumber(idNo);
        request.setName(name);
        request.setBusinessType("GGFW_RLSB_002");
        request.setClientType("GGFW_JRXT_002");
        request.setBizId(bizCode);

        operService.getFaceTokenLogout(request, new NCallback<PhotoCompareResponse>(context, PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int status, List<Header> headerList, PhotoCompareResponse response) {
                // The loader is hidden before branching, so both outcomes leave it closed.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    // Holds the face token for now; getToken later overwrites it with the final
                    // token.
                    token = response.getToken();
                    startFaceSDK(response);
                } else {
                    // An empty reply is reported with error code 0.
                    onProcessError(0, "获取face token失败");
                }
            }

            @Override
            public void onFailure(int status, List<Header> headerList, int errorCode,
                                  String errorMsg, Throwable throwable) {
                // Only this failure shows a toast before reporting; the failure paths of the later
                // requests only log.
                Toast.makeText(context,
                        context.getResources().getString(R.string.insurance_auth_face_token_err),
                        Toast.LENGTH_LONG).show();
                LogUtil.e(LiveAgent.class.getSimpleName(), errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                onProcessError(errorCode, errorMsg);
            }
        });
    }

    /**
     * 启动人脸刷脸功能
     */
    private void startFaceSDK(final PhotoCompareResponse photoCompareResponse) {
        JSONObject jsonObject = new JSONObject();
        // The server's token goes under "url" and its reqId under "certifyId"; the same reqId is
        // what queryFaceResult later sends to fetch the verdict.
        jsonObject.put("url", photoCompareResponse.getToken());
        jsonObject.put("certifyId", photoCompareResponse.getReqId());
        jsonObject.put("bizcode", bizCode);
        ServiceFactory.build().startService((Activity) context, jsonObject, new ICallback() {
            @Override
            public void onResponse(Map<String, String> map) {
                // Comparing from the literal side means a missing resultStatus just fails each
                // match.
                if ("9000".equals(map.get("resultStatus"))) {
                    queryFaceResult(photoCompareResponse.getReqId());
                } else if ("6001".equals(map.get("resultStatus"))){
                    onProcessCancel();
                } else{
                    // The status becomes the error code, so "123" is reported as 123; when no
                    // status is present, no callback fires.
                    if (null != map.get("resultStatus"))
                        onProcessError(Integer.parseInt(map.get("resultStatus")), "支付宝刷脸出现错误");
                }
            }
        });
    }

    /**
     * 查询人脸识别结果
     */
    private void queryFaceResult(String reqId) {
        final InsuranceNetOperate operService = new NRestAdapter<>(context,
                HttpHelper.loadBaseHttpUrl(context),
                InsuranceNetOperate.class).create();
        if (operService == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operService.getFaceResult(reqId, new NCallback<PhotoCompareResultResponse>(context, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int status, List<Header> headerList, PhotoCompareResultResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    // Only a positive result moves on to the final token; zero or below is shown
                    // as a toast and passed on as the error code. A null reply hides the loader
                    // and calls nothing.
                    if (response.getResult() > 0) {
                        getToken();
                    } else {
                        Toast.makeText(context, response.getReason(), Toast.LENGTH_LONG).show();
                        onProcessError(response.getResult(), response.getReason());
                    }
                }
            }

            @Override
            public void onFailure(int status, List<Header> headerList, int errorCode,
                                  String errorMsg, Throwable throwable) {

                LogUtil.e(LiveAgent.class.getSimpleName(), errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                onProcessError(errorCode, errorMsg);
            }
        });
    }

    private void getToken() {
        // Only this request carries the persistent cookie store, so stored session cookies go with
        // it.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);

        final InsuranceNetOperate operService = new NRestAdapter<>(context,
                HttpHelper.loadBaseHttpUrl(context),
                InsuranceNetOperate.class).setCookie(cookieStore).create();
        if (operService == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operService.getTcoreToken(new NCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int status, List<Header> headerList, String response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    // Replaces the face token from the first step with the final token.
                    token = response;
                    onProcessSuccess(token);
                } else {
                    // An empty reply again gives error code 0, with the same message as the first
                    // step.
                    onProcessError(0, "获取face token失败");
                }
            }

            @Override
            public void onFailure(int status, List<Header> headerList, int errorCode,
                                  String errorMsg, Throwable throwable) {
                LogUtil.e(LiveAgent.class.getSimpleName(), errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                onProcessError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Receives the string returned by the final token request.
     */
    protected abstract void onProcessSuccess(String certifyToken);

    /**
     * errCode is the network error code, the SDK status, the server's result value, or 0 for an
     * empty reply.
     */
    protected abstract void onProcessError(int errCode, String errDesc);

    /**
     * 业务操作取消
     */
    protected abstract void onProcessCancel();

}
