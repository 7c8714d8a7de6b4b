package com.neusoft.gopaylz.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.adapter.CardListAdapter;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.BusProvider;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.data.EsscResultData;
import com.neusoft.gopaylz.ecard.data.ValidRequest;
import com.neusoft.gopaylz.ecard.net.EcardNetOperate;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.gesturelock.GestureSetupActivity;
import com.neusoft.gopaylz.gesturelock.VerifyPwdActivity;
import com.neusoft.gopaylz.gesturelock.utils.GestureUtil;
import com.neusoft.gopaylz.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaylz.insurance.data.AgentEvent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.squareup.otto.Subscribe;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

/**
 * This is the account settings screen. It shows name, masked id and phone, auth status and the SI
 * card. It toggles the gesture lock and drives the auth and e-card signing flow.
 */
public class AccountSettingActivity extends SiActivity {

    /**
     * These request codes must stay distinct from each other and from 55 and 333 used in
     * processActivityResult.
     */
    public static final int REQUEST_CODE_VERIFY_SETUP = 10;
    public static final int REQUEST_CODE_VERIFY_RESET = 11;
    public static final int REQUEST_CODE_GESTURE_SETUP = 12;
    public static final int REQUEST_CODE_MOD_PHONE = 20;

    private TextView textViewName;
    private TextView textViewIdNo;
    private TextView textViewAuth;
    private TextView textViewCard;
    private TextView textViewCurPhone;
    private RelativeLayout layoutAuth;
    private RelativeLayout layoutCard;
    private ImageView imageViewCardArrow;
    private RelativeLayout layoutModPhone;
    private RelativeLayout layoutModPwd;
    private RelativeLayout layoutGestureOnOff;
    private LinearLayout layoutGesture;
    private RelativeLayout layoutGestureSettings;
    private RelativeLayout layoutGestureReset;
    private SwitchCompat switchGesture;
    private CompoundButton.OnCheckedChangeListener switchListener;

    private PersonInfoEntity personInfo;
    private SiCardInfo siCardInfo;
    private List<SiCardInfo> siCardList;
    private Dialog dialogCard;

    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_setting);
        // Below API 21 this activity also listens on the bus (until onDestroy), so results can
        // arrive through onAgentEvent as well as onActivityResult. Both routes end in
        // processActivityResult.
        if (Build.VERSION.SDK_INT<21) {
            BusProvider.getInstance().register(this);
        }

        // Order matters. initData sets the switch state before initEvent attaches switchListener,
        // so that initial setChecked triggers neither password verification nor the turn-off
        // dialog.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
        layoutAuth = (RelativeLayout) findViewById(R.id.layoutAuth);
        textViewAuth = (TextView) findViewById(R.id.textViewAuth);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        textViewCard = (TextView) findViewById(R.id.textViewCard);
        imageViewCardArrow = (ImageView) findViewById(R.id.imageViewCardArrow);
        layoutModPhone = (RelativeLayout) findViewById(R.id.layoutModPhone);
        textViewCurPhone = (TextView) findViewById(R.id.textViewCurPhone);
        layoutModPwd = (RelativeLayout) findViewById(R.id.layoutModPwd);
        layoutGesture = (LinearLayout) findViewById(R.id.layoutGesture);
        layoutGestureOnOff = (RelativeLayout) findViewById(R.id.layoutGestureOnOff);
        layoutGestureSettings = (RelativeLayout) findViewById(R.id.layoutGestureSettings);
        layoutGestureReset = (RelativeLayout) findViewById(R.id.layoutGestureReset);
        switchGesture = (SwitchCompat) findViewById(R.id.switchGesture);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, getResources().getString(R.string.accinfo_acc_setting));

        textViewName.setText(LoginModel.getLoginName());
        textViewIdNo.setText(StringUtil.getMaskedIdNo(LoginModel.getLoginAccount()));
        if (StrUtil.isNotEmpty(LoginModel.getLoginPhone())) {
            textViewCurPhone.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
        }

        // Gesture state comes from whether the login account is in gesture history. The settings
        // and reset rows are visible only while it is.
        if (GestureUtil.containsInHistory(LoginModel.getLoginAccount())) {
            layoutGestureSettings.setVisibility(View.VISIBLE);
            layoutGestureReset.setVisibility(View.VISIBLE);
            switchGesture.setChecked(true);
        }
        else {
            layoutGestureSettings.setVisibility(View.GONE);
            layoutGestureReset.setVisibility(View.GONE);
            switchGesture.setChecked(false);
        }
    }

    @Override
    protected void initEvent() {
        getInsurance();

        layoutAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until getInsurance has found the relation-0 person. An
                // authorised person goes to getChannel, and an unauthorised one is checked on the
                // server first.
                if (personInfo != null) {
                    if (personInfo.isAuth()) {
                        getChannel();
                    }
                    else {
                        getAuthStatus();
                    }
                }
            }
        });

        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only with two or more cards, even if the row is clickable.
                if (siCardList != null && siCardList.size() > 1) {
                    showCardDialog();
                }
            }
        });

        layoutModPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the phone needs personInfo to be loaded. The result is handled under
                // REQUEST_CODE_MOD_PHONE.
                if (personInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(AccountSettingActivity.this, ModPhoneActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MOD_PHONE);
                }
            }
        });

        layoutModPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password change needs a phone number on record. Without one, only a toast is
                // shown.
                if (StrUtil.isEmpty(LoginModel.getLoginPhone())) {
                    Toast.makeText(AccountSettingActivity.this, getString(R.string.accinfo_change_phone_first), Toast.LENGTH_LONG).show();
                    return;
                }

                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, ModPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The gesture rows are shown before the password is verified. A cancelled
                // verification or a cancelled setup hides them again and unchecks the switch.
                if (isChecked) {
                    layoutGestureSettings.setVisibility(View.VISIBLE);
                    layoutGestureReset.setVisibility(View.VISIBLE);

                    Intent intent = new Intent();
                    intent.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_VERIFY_SETUP);
                }
                else {
                    showGestureDialog();
                }
            }
        };
        switchGesture.setOnCheckedChangeListener(switchListener);

        layoutGestureSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                        // Opening from settings passes gestureFlg 1. Setup and reset after
                        // password verification pass 0.
                        intent.putExtra("gestureFlg", 1);
                        startActivity(intent);
                    }
                });
            }
        });

        layoutGestureReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_VERIFY_RESET);
                    }
                });
            }
        });
    }

    private void getInsurance() {
        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<InsuranceNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class);
        InsuranceNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        // Every request shows the shared loading dialog only if it is not already up. Both
        // callbacks hide it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                // A toast appears only for codes -9 through 9 with a non-empty message. For
                // example, code 5 with "timeout" shows a toast, while code 404 is only logged.
                if (errorCode >-10 && errorCode <10 && (StrUtil.isNotEmpty(msg))) {
                    Toast.makeText(AccountSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> entity) {
                if (entity != null) {
                    for (PersonInfoEntity personInfoEntity : entity) {
                        // The relation is parsed as an integer, and only the first entry with
                        // relation 0 becomes personInfo. If no entry matches, personInfo stays
                        // null and the auth and phone rows ignore taps.
                        if (Integer.valueOf(personInfoEntity.getRelation()) == 0) {
                            personInfo = personInfoEntity;
                            setAuthStatus();
                            getSiCardList();
                            break;
                        }
                    }
                }

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * There are three label states: authorised with SI type (blue), authorised without it (gray),
     * and not authorised or no person loaded (hint gray).
     */
    private void setAuthStatus() {
        if (personInfo != null && personInfo.isAuth()) {
            if (personInfo.isSitype()) {
                textViewAuth.setTextColor(getResources().getColor(R.color.blue_orginal));
                textViewAuth.setText(R.string.insurance_addmod_auth_certified_si);
            }
            else {
                textViewAuth.setTextColor(getResources().getColor(R.color.gray_orginal));
                textViewAuth.setText(R.string.insurance_addmod_auth_certified_own);
            }
        }
        else {
            textViewAuth.setTextColor(getResources().getColor(R.color.gray_hint));
            textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
        }
    }

    private void showGestureDialog() {
        new MaterialDialog.Builder(AccountSettingActivity.this)
                .title(R.string.settings_gesture_onoff)
                .content(R.string.settings_gesture_content)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Gesture history is cleared under both the account key and the phone key.
                        GestureUtil.removeFromHistory(LoginModel.getLoginAccount());
                        GestureUtil.removeFromHistory(LoginModel.getLoginPhone());
                        layoutGestureSettings.setVisibility(View.GONE);
                        layoutGestureReset.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The lock stays on, so the switch shows it on again.
                        switchGesture.setOnCheckedChangeListener(null);
                        switchGesture.setChecked(true);
                        switchGesture.setOnCheckedChangeListener(switchListener);
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT<21) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        processActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        processActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is the single handler for activity results from both onActivityResult and bus events.
     * Request codes not listed are ignored.
     */
    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_VERIFY_SETUP: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                    intent.putExtra("gestureFlg", 0);
                    startActivityForResult(intent, REQUEST_CODE_GESTURE_SETUP);
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // The listener is detached before unchecking so that setChecked(false) does
                    // not fire onCheckedChanged and open the turn-off dialog. It is reattached
                    // afterwards so later user taps still reach it. The same three steps appear in
                    // the gesture setup case and must stay paired.
                    switchGesture.setOnCheckedChangeListener(null);
                    switchGesture.setChecked(false);
                    switchGesture.setOnCheckedChangeListener(switchListener);
                    layoutGestureSettings.setVisibility(View.GONE);
                    layoutGestureReset.setVisibility(View.GONE);
                }
                break;
            }
            // After reset verification, setup is started without a request code, so cancelling it
            // never unchecks the switch.
            case REQUEST_CODE_VERIFY_RESET: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                    intent.putExtra("gestureFlg", 0);
                    startActivity(intent);
                }
                break;
            }
            case REQUEST_CODE_GESTURE_SETUP: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    switchGesture.setOnCheckedChangeListener(null);
                    switchGesture.setChecked(false);
                    switchGesture.setOnCheckedChangeListener(switchListener);
                    layoutGestureSettings.setVisibility(View.GONE);
                    layoutGestureReset.setVisibility(View.GONE);
                }
                break;
            }
            // The new phone is read back from LoginModel, not from the result Intent. An empty
            // phone leaves the old label.
            case REQUEST_CODE_MOD_PHONE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (StrUtil.isNotEmpty(LoginModel.getLoginPhone())) {
                        textViewCurPhone.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
                    }
                }
                break;
            }
            // personInfo is replaced by the entity in the result extra, then the auth label is
            // redrawn.
            case 55: {
                if (resultCode == Activity.RESULT_OK) {
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    setAuthStatus();
                }
                break;
            }
            // This is the result of the auth info screen opened from getChannel. Auth is set to
            // true on any RESULT_OK, and sitype is copied only when the extra carries an entity.
            case InsuranceAuthInfoActivity.REQUEST_CODE_AUTH: {
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");

                    personInfo.setAuth(true);
                    if (personInfoEntity != null) {
                        personInfo.setSitype(personInfoEntity.isSitype());
                    }

                    setAuthStatus();
                }
                break;
            }
        }
    }

    private void getAuthStatus() {
        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<InsuranceNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class);
        InsuranceNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // personInfo must be non-null here. The only caller is the auth row click, which checks
        // it.
        operate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (errorCode >-10 && errorCode <10 && (StrUtil.isNotEmpty(msg))) {
                    Toast.makeText(AccountSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), msg);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null entity from the server leads on to getChannel. Any returned entity shows
                // the insurance_auth_only_one alert instead.
                if (entity == null) {
                    getChannel();
                } else {
                    new MaterialDialog.Builder(AccountSettingActivity.this)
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
        });
    }

    /**
     * An unauthorised person goes to InsuranceAuthInfoActivity, and its result returns as request
     * code 333. An authorised person with auth channel "9" goes straight to e-card signing. Any
     * other channel first checks the SI-type status.
     */
    private void getChannel() {
        if (personInfo != null && !personInfo.isAuth()) {
            Intent intent = new Intent();
            intent.setClass(AccountSettingActivity.this, InsuranceAuthInfoActivity.class);
            intent.putExtra("ReadOnly", false);
            intent.putExtra("personInfoEntity", personInfo);
            startActivityForResult(intent, InsuranceAuthInfoActivity.REQUEST_CODE_AUTH);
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

        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<InsuranceNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class);
        InsuranceNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getSitypeStatus(personInfo.getName(), personInfo.getIdCardNo(),
                new NCallback<Boolean>(this, new TypeReference<Boolean>() {}) {
                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                        if (errorCode >-10 && errorCode <10 && (StrUtil.isNotEmpty(msg))) {
                            Toast.makeText(AccountSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(AccountSettingActivity.class.getSimpleName(), msg);

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, Boolean entity) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // true continues to e-card signing, and false shows the cannot-auth-again
                        // toast. A null body does nothing beyond hiding the loading dialog.
                        if (entity != null) {
                            if (entity) {
                                getSignForECard();
                            } else {
                                Toast.makeText(AccountSettingActivity.this, getString(R.string.ecard_auth_cannot_auth_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    private void getSignForECard() {
        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<EcardNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class);
        EcardNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        // authType is "1" for an unauthorised person and "2" once personInfo.isAuth() is true. The
        // second argument is always "0".
        String authType = "1";
        final String cityId = CityUtils.getCityId(this);
        // The city id must be a numeric string because it is stored on personInfo as an int. For
        // example, "12" becomes 12, and the string form is sent in the DTO.
        personInfo.setCityId(Integer.parseInt(cityId));

        ECardSignDto ecardSignDto = new ECardSignDto();
        ecardSignDto.setCityId(cityId);
        ecardSignDto.setIdNo(personInfo.getIdCardNo());
        ecardSignDto.setName(personInfo.getName());

        if (personInfo.isAuth()) {
            authType = "2";
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getSign(authType, "0", ecardSignDto, new NCallback<String>(this, String.class) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode >-10 && errorCode <10 && (StrUtil.isNotEmpty(msg))) {
                    Toast.makeText(AccountSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (StrUtil.isNotEmpty(entity)) {
                    // The SDK URL is the main URL plus "?" plus the returned string. For example,
                    // entity "a=1&b=2" gives mainUrl?a=1&b=2. An empty or null entity starts
                    // nothing.
                    EsscSDK.getInstance().startSdk(AccountSettingActivity.this, Biap.getInstance().getIndexUrl() + "?" + entity, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(String result) {
                            try {
                                EsscResultData resultData = JsonUtil.decode(result, EsscResultData.class);
                                // The sign number is stored on personInfo before the action type
                                // is checked, so it is set even for an unbind result or an
                                // unrecognised action.
                                personInfo.setMgwId(resultData.getSignNo());

                                // 签约
                                if (resultData.getActionType().equals("001") || resultData.getActionType().equals("005") || resultData.getActionType().equals("006")) {
                                    checkBindCardBu(resultData.getSignNo());

                                } else if (resultData.getActionType().equals("003")) { // 解约
                                    unbindCardBu();
                                }
                            }catch (Exception e){
                                LogUtil.e(AccountSettingActivity.class, e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    private void checkBindCardBu(String signNo) {
        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<EcardNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class);
        EcardNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        // param is the same object as personInfo, not a copy, so the ValidRequest is attached to
        // personInfo itself before it is sent.
        PersonInfoEntity param = personInfo;
        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNo);
        param.setValidRequest(validRequest);

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.bindCardBu(param, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode >-10 && errorCode <10 && (StrUtil.isNotEmpty(msg))) {
                    Toast.makeText(AccountSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entity != null) {
                    // The server's entity replaces personInfo entirely, so later clicks use the
                    // returned auth, channel and id values.
                    personInfo = entity;

                    // 医保绑定帐号变更
                    if(InsuranceUtils.hasSelectedInsurance(AccountSettingActivity.this)){
                        PersonInfoEntity curEntity = InsuranceUtils.getInsurance(AccountSettingActivity.this);
                        if(personInfo.getId().equals(curEntity.getId())){
                            InsuranceUtils.saveInsurance(AccountSettingActivity.this, personInfo);
                        }
                    }

                    // Relation is compared as the string form of PersonRelation.self's ordinal.
                    // Only for that relation are the user level set to "l2", the stored self
                    // marked authorised and SI-typed, and the person type lookup requested.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        LoginModel.Instance(AccountSettingActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(AccountSettingActivity.this).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));

                        PersonInfoEntity self = InsuranceUtils.getSelf(AccountSettingActivity.this);
                        if (self != null) {
                            self.setAuth(true);
                            self.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(AccountSettingActivity.this, self);
                        LoginModel.Instance(AccountSettingActivity.this).getPersonTypeAndNum(personInfo.getName(), personInfo.getIdCardNo(), personInfo.getSiCardNo());
                    }
                    // The label is set directly to certified-SI rather than through setAuthStatus.
                    // This matches setAuthStatus only while personInfo.isSitype() is true.
                    textViewAuth.setTextColor(getResources().getColor(R.color.blue_orginal));
                    textViewAuth.setText(R.string.insurance_addmod_auth_certified_si);
                }
            }
        });
    }

    private void unbindCardBu(){
        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<EcardNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class);
        EcardNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.unbindCardBu(personInfo.getId(), new NCallback<String>(this, String.class) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode >-10 && errorCode <10 && (StrUtil.isNotEmpty(msg))) {
                    Toast.makeText(AccountSettingActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only the exact body "OK" counts as unbound. Any other body leaves auth state,
                // stored data and the label unchanged.
                if ("OK".equals(entity)) {
                    EsscSDK.getInstance().closeSDK();
                    personInfo.setAuth(false);

                    // 医保绑定帐号变更
                    if(InsuranceUtils.hasSelectedInsurance(AccountSettingActivity.this)){
                        PersonInfoEntity curEntity = InsuranceUtils.getInsurance(AccountSettingActivity.this);
                        if(personInfo.getId().equals(curEntity.getId())){
                            InsuranceUtils.saveInsurance(AccountSettingActivity.this, personInfo);
                        }
                    }

                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        // Unbinding self drops the user level to "l1" and clears auth on the
                        // stored self. Sitype is left as it was.
                        LoginModel.Instance(AccountSettingActivity.this).saveUserLevel("l1");
                        LoginModel.Instance(AccountSettingActivity.this).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));

                        PersonInfoEntity self = InsuranceUtils.getSelf(AccountSettingActivity.this);
                        if (self != null) {
                            self.setAuth(false);
                        }
                        InsuranceUtils.saveSelf(AccountSettingActivity.this, self);
                    }

                    textViewAuth.setTextColor(getResources().getColor(R.color.gray_hint));
                    textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
                }
            }
        });
    }

    /**
     * Card numbers are looked up by the id card number and name of the relation-0 person, so this
     * runs only after personInfo is set.
     */
    private void getSiCardList() {
        if (personInfo == null) {
            return;
        }

        PersistentCookieStore store = new PersistentCookieStore(this);
        NRestAdapter<InsuranceNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class);
        InsuranceNetOperate operate = adapter.setCookie(store).create();

        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getSiCardList3(personInfo.getIdCardNo(), personInfo.getName(),
                new NCallback<List<SiCardInfo>>(this, new TypeReference<List<SiCardInfo>>() {}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // A failed card lookup clears both card fields and disables the row. Its click
                // listener also requires more than one card.
                siCardInfo = null;
                siCardList = null;
                layoutCard.setClickable(false);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<SiCardInfo> entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entity != null) {
                    siCardList = entity;

                    // With 0 cards the row shows nothing and is not clickable. With 1 card the
                    // number is shown without an arrow. With 2 or more, the first card is the
                    // default and the row opens the picker.
                    if (siCardList.size() == 0) {
                        siCardInfo = null;
                        imageViewCardArrow.setVisibility(View.INVISIBLE);
                        textViewCard.setVisibility(View.GONE);
                        layoutCard.setClickable(false);
                    }
                    else if (siCardList.size() == 1) {
                        siCardInfo = entity.get(0);
                        imageViewCardArrow.setVisibility(View.INVISIBLE);
                        textViewCard.setVisibility(View.VISIBLE);
                        layoutCard.setClickable(false);
                    }
                    else {
                        siCardInfo = entity.get(0);
                        imageViewCardArrow.setVisibility(View.VISIBLE);
                        textViewCard.setVisibility(View.VISIBLE);
                        layoutCard.setClickable(true);
                    }

                    // The card number is written only while the text is empty, so a card chosen in
                    // the picker is not replaced by the default.
                    if (textViewCard != null && StrUtil.isEmpty(textViewCard.getText().toString()) && siCardInfo != null) {
                        textViewCard.setText(StringUtil.getMaskedPersonnum(siCardInfo.getPersonNo()));
                    }
                }
                else {
                    siCardInfo = null;
                    siCardList = null;
                    layoutCard.setClickable(false);
                }
            }
        });
    }

    private void showCardDialog() {
        // The picker and its adapter are built once, on first open, with the list held at that
        // time. Later opens reuse the same dialog.
        if (dialogCard == null) {
            dialogCard = new Dialog(this, R.style.bottomup_dialog);
            dialogCard.setCanceledOnTouchOutside(true);
            Window window = dialogCard.getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            window.setAttributes(wl);

            dialogCard.setContentView(R.layout.view_bottomup_dialog_relation_white);
            CardListAdapter adapter = new CardListAdapter(AccountSettingActivity.this, siCardList);
            ListView listViewRelation = (ListView) dialogCard.findViewById(R.id.listViewRelation);
            listViewRelation.setAdapter(adapter);
            listViewRelation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    siCardInfo = siCardList.get(position);
                    // The selection is saved as person number and person type joined by "|". For
                    // example, "123" and "1" give "123|1".
                    LoginModel.Instance(AccountSettingActivity.this).saveSelectPnum(siCardInfo.getPersonNo()+"|"+siCardInfo.getPerson_type());
                    textViewCard.setText(StringUtil.getMaskedPersonnum(siCardInfo.getPersonNo()));

                    if (dialogCard != null && dialogCard.isShowing()) {
                        dialogCard.dismiss();
                    }
                }
            });
        }
        dialogCard.show();
    }

    private String parsePersonType(String personType) {
        return "1".equals(personType) ? "企业职工"
                : "2".equals(personType) ? "机关事业单位职工"
                : "3".equals(personType) ? "居民人员" : "其他";
    }

}
