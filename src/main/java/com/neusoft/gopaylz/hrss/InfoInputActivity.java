/*
 * Collects an ID card number, and for one mode also a name, then drives one of five
 * social-security flows picked by the int extra under INTENT_KEY_TYPE. The submit button validates
 * the visible fields and then dispatches on type. Types 1 and 2 look up the person, types 3 and 4
 * check the logged-in user's eligibility, and type 5 opens a query web page directly. For types 1
 * to 4 a successful check leads to startFaceDetect, which gets a face token, runs the Alipay
 * verify SDK and then queries the face result through queryFaceResult. On a pass, queryFaceResult
 * finishes the flow for the current type. The fields type, s542ResultDto and bizCode are shared
 * state: each is written by an earlier step and read by a later asynchronous callback.
 */
package com.neusoft.gopaylz.hrss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.IdcardUtils;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.ecard.data.PhotoCompareRequest;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResponse;
import com.neusoft.gopaylz.ecard.data.PhotoCompareResultResponse;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.hrss.adapter.PsnListAdapter;
import com.neusoft.gopaylz.hrss.data.S503ResultDto;
import com.neusoft.gopaylz.hrss.data.S504ResultDto;
import com.neusoft.gopaylz.hrss.data.S530ResultDto;
import com.neusoft.gopaylz.hrss.data.S542ResultDto;
import com.neusoft.gopaylz.hrss.net.HrssNetOperate;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * 人力社保信息输入页
 */

public class InfoInputActivity extends SiActivity {

    private TextView textViewBack;
    private RelativeLayout layoutName,layoutIDCard;
    private ImageView imageViewClearName,imageViewClearIDCard;
    private EditText editTextName,editTextIDCard;
    private Button buttonDo;

    /**
     * Extra key callers use to choose the mode; the values 1 to 5 are read by initData, initEvent,
     * the submit handler and queryFaceResult.
     */
    public static final String INTENT_KEY_TYPE = "intent_key_info_type";
    /**
     * Stays 0 when the extra is missing. Type 0 matches no switch case, so the layout keeps its
     * XML visibility and the submit button does nothing after validation.
     */
    private int type = 0;

    /**
     * Written by verifySkill's success callback and read only after a passed face check for type
     * 3, when it is handed to SkillApplyActivity.
     */
    private S542ResultDto s542ResultDto;

    /**
     * Created lazily on the first showPsnDialog call and reused afterwards.
     */
    private Dialog dialogPsn;

    private DrugLoadingDialog loadingDialog;
    private String token;
    /**
     * Set in startFaceDetect before the token request and read again in startFaceSDK, so both the
     * server and the SDK receive the same code.
     */
    private String bizCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_input);

        // The order matters: initData touches views found by initView, and initEvent reads the
        // type loaded by initData to decide whether to lock the ID field.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutName = (RelativeLayout) findViewById(R.id.layoutName);
        editTextName = (EditText) findViewById(R.id.editTextName);
        imageViewClearName = (ImageView) findViewById(R.id.imageViewClearName);
        layoutIDCard = (RelativeLayout) findViewById(R.id.layoutIDCard);
        editTextIDCard = (EditText) findViewById(R.id.editTextIDCard);
        imageViewClearIDCard = (ImageView) findViewById(R.id.imageViewClearIDCard);
        textViewBack = (TextView) findViewById(R.id.textViewBack);
        buttonDo = (Button) findViewById(R.id.buttonDo);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();

        // Types 1 to 4 show only the ID field, and type 5 shows both fields. Any other value
        // leaves the visibility from the layout untouched.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                layoutName.setVisibility(View.GONE);
                layoutIDCard.setVisibility(View.VISIBLE);
                buttonDo.setText("提交");
                break;
            case 5:
                layoutName.setVisibility(View.VISIBLE);
                layoutIDCard.setVisibility(View.VISIBLE);
                buttonDo.setText("查询");
                break;
        }

        // A logged-in user gets both fields prefilled from LoginModel. For types 3 and 4 this
        // prefill is the only ID content, because the field is locked later.
        if (LoginModel.hasLogin()) {
            editTextName.setText(LoginModel.getLoginName());
            editTextIDCard.setText(LoginModel.getLoginAccount());

            // Moves the cursor to the end of the prefilled text so typing appends rather than
            // inserts.
            editTextName.setSelection(editTextName.getText().length());
            editTextIDCard.setSelection(editTextIDCard.getText().length());

            imageViewClearName.setVisibility(View.VISIBLE);
            imageViewClearIDCard.setVisibility(View.VISIBLE);
        } else {
            imageViewClearName.setVisibility(View.GONE);
            imageViewClearIDCard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon tracks the field: it is shown while there is text and hidden when
                // the field is empty.
                if (editTextName.getText().length() > 0) {
                    imageViewClearName.setVisibility(View.VISIBLE);
                } else {
                    imageViewClearName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageViewClearName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which then hides the clear icon again.
                editTextName.setText(null);
            }
        });

        TextWatcher idCardWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextIDCard.getText().length() > 0) {
                    imageViewClearIDCard.setVisibility(View.VISIBLE);
                } else {
                    imageViewClearIDCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editTextIDCard.addTextChangedListener(idCardWatcher);
        imageViewClearIDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextIDCard.setText(null);
            }
        });

        // Types 3 and 4 submit the login account, so the ID field becomes read-only. The watcher
        // is removed so that later changes cannot show the clear icon again, and the icon is
        // hidden because initData may already have made it visible.
        if (type == 3 || type == 4) {
            editTextIDCard.setEnabled(false);
            editTextIDCard.setFocusable(false);
            editTextIDCard.setKeyListener(null);
            editTextIDCard.removeTextChangedListener(idCardWatcher);
            imageViewClearIDCard.setVisibility(View.GONE);
        }
        buttonDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNull shows its own toast and returns false on bad input, so nothing is sent
                // in that case.
                if (checkNull()) {
                    String name = editTextName.getText().toString().trim();
                    String idcard = editTextIDCard.getText().toString().trim();

                    // Types 3 and 4 ignore the typed values and read the name and account from
                    // LoginModel instead.
                    switch (type) {
                        case 1:
                            oldVerification(idcard);
                            break;
                        case 2:
                            injuryVerification(idcard);
                            break;
                        case 3:
                            skillApply();
                            break;
                        case 4:
                            unemployApply();
                            break;
                        case 5:
                            unemployQuery(name, idcard);
                            break;
                    }
                }
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Defaults to 0 when the extra is absent.
        type = intent.getIntExtra(INTENT_KEY_TYPE, 0);
    }

    @Override
    public void onBackPressed() {
        // Both the back path and every finish() call run hideInputMethod first, so every exit
        // route used by this screen goes through it.
        hideInputMethod();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        hideInputMethod();
        super.finish();
    }

    private boolean checkNull() {
        // Only visible fields are checked. For types 1 to 4 the name layout is hidden, so only the
        // ID card is validated. A blank name or ID shows its hint, and an ID that fails
        // IdcardUtils.validateCard shows the format error.
        if (layoutName != null && layoutName.getVisibility() == View.VISIBLE) {
            if (StrUtil.isEmpty(editTextName.getText().toString().trim())) {
                Toast.makeText(this, getString(R.string.activity_register_name_hint), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (layoutIDCard != null && layoutIDCard.getVisibility() == View.VISIBLE) {
            String idcard = editTextIDCard.getText().toString().trim();
            if (StrUtil.isEmpty(idcard)) {
                Toast.makeText(this, getString(R.string.insurance_addmod_idcard_hint0), Toast.LENGTH_LONG).show();
                return false;
            } else if (!IdcardUtils.validateCard(idcard)) {
                Toast.makeText(this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * 老年认证
     */
    private void oldVerification(String idNo) {
        // 查询个人信息
        getVerifyPerson(idNo);
    }

    /**
     * 工伤认证
     */
    private void injuryVerification(String idNo) {
        // 查询个人信息
        getVerifyPerson(idNo);
    }

    /**
     * 技能申领
     */
    private void skillApply() {
        // For type 3 the ID field is locked and holds the login account, which is the same value
        // passed here.
        verifySkill(LoginModel.getLoginName(), LoginModel.getLoginAccount());
    }

    /**
     * 失业待遇申领
     */
    private void unemployApply() {
        verifyUnemploy(LoginModel.getLoginName(), LoginModel.getLoginAccount());
    }

    /**
     * 失业待遇信息查询
     */
    private void unemployQuery(String name, String idNo) {
        Intent intent = new Intent();
        intent.setClass(InfoInputActivity.this, AppSiWebViewActivity.class);
        // The page URL is the base URL from loadCmclHttpUrl plus a fixed path. The typed name and
        // ID are not passed to the page, and finish() closes this screen after launching it.
        intent.putExtra("INTENT_PARAM_URL", HttpHelper.loadCmclHttpUrl(this) + "/shiyeView/shiyedysearch.html");
        intent.putExtra("INTENT_PARAM_TITLE", "失业待遇查询");
        intent.putExtra("INTENT_PARAM_ID", "");

        startActivity(intent);
        finish();
    }

    /**
     * 根据身份证获取个人信息
     */
    private void getVerifyPerson(final String idNo) {
        // A new adapter with the persistent cookie store is built for every request. When create()
        // returns null, the method returns before any loading indicator is shown.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        HrssNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), HrssNetOperate.class)
                .setCookie(persistentCookieStore)
                .create();
        if (operate == null) {
            return;
        }

        // The loading indicator is shown only if it is not already up, so steps that chain into
        // each other do not stack dialogs.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Screen type 1 sends server type "4", screen type 2 sends "1", and any other value
        // also falls back to "1".
        String serverType = "1";
        if (this.type == 1) {
            serverType = "4";
        } else if (this.type == 2) {
            serverType = "1";
        }
        // On success the person's name from the S504 response, not a typed name, goes to face
        // detection with the typed ID. A null response just hides the loading indicator.
        operate.getPsn(idNo, serverType, new NCallback<S504ResultDto>(this, S504ResultDto.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, S504ResultDto response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {
                    startFaceDetect(response.getName(), idNo);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                // A message dialog appears only for error codes strictly between -10 and 10 with a
                // non-empty message. For example, code 3 shows the dialog, while code 10 or -10 is
                // only logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        new MaterialDialog.Builder(InfoInputActivity.this)
                                .title(R.string.prompt_alert)
                                .content(msg)
                                .positiveText(getString(R.string.action_confirm))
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
                LogUtil.e(InfoInputActivity.class.getSimpleName(), msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 认证（老年、工伤）
     */
    private void doVerification() {
        // Runs only after a passed face check for types 1 and 2, and submits the final
        // verification.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        HrssNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), HrssNetOperate.class)
                .setCookie(persistentCookieStore)
                .create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The ID is read again from the field at this point, not passed in from the earlier
        // lookup.
        String idNo = editTextIDCard.getText().toString().trim();
        // Uses the same mapping from type to server type as getVerifyPerson, so the lookup and the
        // verification send the same code.
        String serverType = "1";
        if (this.type == 1) {
            serverType = "4";
        } else if (this.type == 2) {
            serverType = "1";
        }
        operate.verification(idNo, serverType, new NCallback<S503ResultDto>(this, S503ResultDto.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, S503ResultDto response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {
                    // Only the flag "1" counts as success, which shows a toast and closes the
                    // screen. Any other flag keeps the screen open and shows the server's prompt
                    // in a dialog that can only be closed with the button.
                    if (response.getSuccessFlag().equals("1")) {
                        Toast.makeText(InfoInputActivity.this, "认证成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        new MaterialDialog.Builder(InfoInputActivity.this)
                                .title(R.string.prompt_alert)
                                .content(response.getPrompt())
                                .positiveText(getString(R.string.action_confirm))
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
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        new MaterialDialog.Builder(InfoInputActivity.this)
                                .title(R.string.prompt_alert)
                                .content(msg)
                                .positiveText(getString(R.string.action_confirm))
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
                LogUtil.e(InfoInputActivity.class.getSimpleName(), msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 劳动技能
     */
    private void verifySkill(final String name, final String idNo) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        HrssNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), HrssNetOperate.class)
                .setCookie(persistentCookieStore)
                .create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The response is stored so SkillApplyActivity can receive it after the face check passes.
        operate.verifySkill(name, idNo, new NCallback<S542ResultDto>(this, S542ResultDto.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, S542ResultDto response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {
                    s542ResultDto = response;
                    startFaceDetect(name, idNo);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                // Unlike the person lookup, failures here use a toast rather than a dialog, with
                // the same error-code range rule.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(InfoInputActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InfoInputActivity.class.getSimpleName(), msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                
                // A failed skill check always closes the screen, even when no message was shown.
                finish();
            }
        });
    }

    /**
     * 失业
     */
    private void verifyUnemploy(final String name, final String idNo) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        HrssNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), HrssNetOperate.class)
                .setCookie(persistentCookieStore)
                .create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.verifyUnemploy(name, idNo, new NCallback<S530ResultDto>(this, S530ResultDto.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, S530ResultDto response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {
                    // The flag "1" means the user is eligible and face detection starts. Any other
                    // flag shows the ineligible toast and the screen stays open.
                    if (response.getSuccessFlag().equals("1")) {
                        startFaceDetect(name, idNo);
                    } else {
                        Toast.makeText(InfoInputActivity.this, "不符合失业待遇申领条件", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(InfoInputActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(InfoInputActivity.class.getSimpleName(), msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 显示人员选择对话框
     */
    private void showPsnDialog(final List<S504ResultDto> list, final String idNo) {
        // The bottom dialog is built once: full width, content height and gravity BOTTOM, and it
        // can be cancelled by touching outside it.
        if (dialogPsn == null) {
            dialogPsn = new Dialog(this, R.style.bottomup_dialog);
            dialogPsn.setCanceledOnTouchOutside(true);

            Window window = dialogPsn.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            dialogPsn.setContentView(R.layout.view_bottomup_dialog_hrss_psn);
        }

        // The adapter and click listener are rebuilt on every call, so the list and the names
        // captured by the listener always match the current argument.
        final List<String> names = new ArrayList<String>();
        for (S504ResultDto dto : list) {
            names.add(dto.getName());
        }
        PsnListAdapter adapter = new PsnListAdapter(this, names);
        ListView listView = (ListView) dialogPsn.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the same names list the adapter shows. The chosen
                // name and the shared ID start face detection, and the dialog is then dismissed.
                String name = names.get(position);
                startFaceDetect(name, idNo);
                dismissDialog();
            }
        });

        dialogPsn.show();
    }

    private void dismissDialog() {
        if (dialogPsn != null && dialogPsn.isShowing()) {
            dialogPsn.dismiss();
        }
    }

    /**
     * 人脸识别
     */
    private void startFaceDetect(final String name, final String idNo) {
        // Unlike the HRSS requests, this adapter is created without the persistent cookie store.
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The biz code is kept in a field because startFaceSDK reads it later. It must be set
        // before the token request goes out, since the same code is sent as bizId here and then
        // handed to the face SDK.
        bizCode = ServiceFactory.build().getBizCode(this);
        // The request asks for a live check for this ID number and name, with fixed type and
        // channel codes sent as they are.
        PhotoCompareRequest request = new PhotoCompareRequest();
        request.setApiType("live");
        request.setIdType("1");
        request.setIdNumber(idNo);
        request.setName(name);
        request.setBusinessType("GGFW_RLSB_002");
        request.setClientType("GGFW_JRXT_002");
        request.setBizId(bizCode);
        operate.getFaceTokenLogout(request, new NCallback<PhotoCompareResponse>(this, PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {
                    // Kept in a field along with the response, which startFaceSDK receives
                    // directly.
                    token = response.getToken();

                    // Passing the whole response lets startFaceSDK use both the token and the
                    // reqId that identifies this check.
                    startFaceSDK(response);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                // Every failure shows the same generic face-token error, whatever the error code.
                Toast.makeText(InfoInputActivity.this, getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                LogUtil.e(InfoInputActivity.class.getSimpleName(), msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void startFaceSDK(final PhotoCompareResponse photoCompareResponse) {
        // The SDK receives the token under "url", the reqId under "certifyId" and the stored
        // bizCode, which must match the value sent when the token was requested.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", photoCompareResponse.getToken());
        jsonObject.put("certifyId", photoCompareResponse.getReqId());
        jsonObject.put("bizcode", bizCode);
        ServiceFactory.build().startService(InfoInputActivity.this, jsonObject,
                new ICallback() {
                    @Override
                    public void onResponse(Map<String, String> map) {
                        String resultStatus = map.get("resultStatus");
                        // Only the status "9000" moves on to the result query, using the same
                        // reqId. Any other status ends the flow quietly with no message.
                        if ("9000".equals(resultStatus)) {
                            queryFaceResult(photoCompareResponse.getReqId());
                        }
                    }
                });
    }

    private void queryFaceResult(final String reqId) {
        // Like startFaceDetect, this adapter is created without the persistent cookie store.
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getFaceResult(reqId, new NCallback<PhotoCompareResultResponse>(this, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {
                    // A result above 0 counts as a pass and the flow continues by type. A result
                    // of 0 or below shows the server's reason, and the user can submit again.
                    if (response.getResult() > 0) {
                        // The intent is created here but used only by types 3 and 4.
                        Intent intent = new Intent();
                        switch (type) {
                            case 1:
                                // Types 1 and 2 still need the final verification call, which
                                // shows its own success toast or prompt.
                                doVerification();
                                break;
                            case 2:
                                doVerification();
                                break;
                            case 3:
                                intent.setClass(InfoInputActivity.this, SkillApplyActivity.class);
                                Bundle bundle = new Bundle();
                                // Hands over the eligibility data saved by verifySkill under the
                                // key "S542ResultDto", then closes this screen.
                                bundle.putSerializable("S542ResultDto", s542ResultDto);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                break;
                            case 4:
                                intent.setClass(InfoInputActivity.this, AppSiWebViewActivity.class);
                                // Opens the claim page at the loadCmclHttpUrl base plus a fixed
                                // path, then closes this screen.
                                intent.putExtra("INTENT_PARAM_URL", HttpHelper.loadCmclHttpUrl(InfoInputActivity.this) + "/shiyeView/shiyedysl.html");
                                intent.putExtra("INTENT_PARAM_TITLE", "失业待遇申领");
                                intent.putExtra("INTENT_PARAM_ID", "");
                                startActivity(intent);
                                finish();
                                break;
                            case 5:
                                // Type 5 takes no action after a passed check.
                                break;
                        }
                    } else {
                        Toast.makeText(InfoInputActivity.this, response.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                // Failure only logs the message and hides the loading indicator, so the user sees
                // no error.
                LogUtil.e(InfoInputActivity.class.getSimpleName(), msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
