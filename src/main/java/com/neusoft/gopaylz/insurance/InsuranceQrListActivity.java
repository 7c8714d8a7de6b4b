/*
 * Lists the user's electronic social security card entries and opens a card page or QR code for a
 * chosen entry. The list loads on every resume and on pull-to-refresh, and the cap on entries is
 * fetched once at creation; both share the list, the cap and one loading dialog. A tapped entry
 * goes through getAuthStatus and then selectInsurance, which picks the server-signed SDK page, a
 * local QR screen or the authorization form. The SDK card page reports back a result code that
 * triggers checkBindCardBu or unbindCardBu. Those two update the locally stored default and self
 * records and the saved login level.
 */
package com.neusoft.gopaylz.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaylz.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.data.EsscResultData;
import com.neusoft.gopaylz.ecard.data.ValidRequest;
import com.neusoft.gopaylz.ecard.net.EcardNetOperate;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.adapter.InsuranceQrListAdapter;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.orderscan.LocalEcardQrActivity;
import com.neusoft.si.base.core.utils.JsonUtil;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 电子医保二维码列表
 */
public class InsuranceQrListActivity extends SiActivity {

    /**
     * Values for the actionType argument of getAuthStatus and selectInsurance: CARD leads to the
     * card page (or its eligibility check first), QR leads to a QR code; any other value does
     * nothing for an authorized entry.
     */
    public static final int ACTION_TYPE_CARD = 0;
    public static final int ACTION_TYPE_QR = 1;
    private PullToRefreshListView insuranceListView;   //添加成员信息后，数据显示的ListView
    private ListView realListView;
    private InsuranceQrListAdapter listAdapter;        //ListView的数据的Adapter
    /**
     * Refilled in place by getInsuranceList with clear and addAll, so the reference handed to the
     * adapter in initEvent is the one that gets updated.
     */
    private List<PersonInfoEntity> insuranceList;         //ListView数据的来源
    private RelativeLayout emptyView;        //当ListView的数据为空时，显示一个空的View
    private ImageView emptyLogo;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    /**
     * One dialog is shared by every request here: each request shows it only if it is not already
     * showing, and callbacks hide it only if it is showing, so overlapping requests never stack
     * dialogs.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * Maximum number of entries the user may add, as reported by the server; 0 means no cap is
     * enforced in jumpToAdd, and it also stays 0 after a failed, null or negative answer.
     */
    private int limitedNum = 0;

    /**
     * The order matters: initView finds the list view, initData creates the backing list, and
     * initEvent then builds the adapter from both; swapping them would hand the adapter a null
     * list or attach it to a null view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_management);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        insuranceListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
        emptyLabel = (TextView) findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);
        realListView = insuranceListView.getRefreshableView();
        //设置下拉与释放的刷新模式
        insuranceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //设置刷新时滚动
        insuranceListView.setScrollingWhileRefreshingEnabled(true);
        // Created once here and reused by every request in this activity.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(InsuranceQrListActivity.this);
        //隐藏空白的View
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

        // The back button returns to the previous screen, and the right-hand add button goes
        // through jumpToAdd, which applies the cap and user-level checks.
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(),
                //左侧返回按钮的响应
                new View.OnClickListener() {       //标题栏返回按钮的响应，回到上层界面
                    @Override
                    public void onClick(View v) {
                        InsuranceQrListActivity.this.onBackPressed();
                    }
                },
                //右侧添加按钮的响应
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToAdd();
                    }
                },
                getResources().getString(R.string.insurance_new),
                getResources().getString(R.string.activity_scanpay_ecard));
        // Created here, before initEvent, because the adapter is built around this instance.
        insuranceList = new ArrayList<PersonInfoEntity>();
    }

    @Override
    protected void initEvent() {

        //new 一个Adapter，并为ListView加载Adapter
        listAdapter = new InsuranceQrListAdapter(this, insuranceList);
        insuranceListView.setAdapter(listAdapter);

        //为insuranceListView设置关于刷新的监听器
        insuranceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getInsuranceList();
            }
        });
        // The cap is fetched once per creation, while the list itself is first loaded in onResume,
        // which runs right after onCreate.
        getInsuranceLimited();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again whenever the user comes back from the add or authorization
        // screens, so changes made there appear without a manual refresh.
        getInsuranceList();
    }

    private void getInsuranceLimited() {
        // This request is built without the persistent cookie store, unlike the list and
        // authorization requests below.
        InsuranceNetOperate operator = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).create();

        // If no service object could be created, the refresh indicator is stopped so the list does
        // not stay in the refreshing state.
        if (operator == null) {
            insuranceListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operator.getInsuranceMaxNum(new NCallback<Integer>(this, new TypeReference<Integer>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Integer maxNum) {
                // Example: a server answer of 5 limits the user to 5 entries; null or -1 becomes
                // 0, which disables the cap check.
                if (maxNum != null && maxNum >= 0) {
                    limitedNum = maxNum;
                } else {
                    limitedNum = 0;
                }
                // Redraws the rows after the cap changes, on success and failure alike.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                limitedNum = 0;
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 查询电子社保卡列表
     */
    private void getInsuranceList() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // The persistent cookie store is attached so this request is sent with the stored cookies.
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();

        // Without a service object the pull-to-refresh spinner is ended here, since no callback
        // will end it.
        if (operate == null) {
            insuranceListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> entityList) {
                // A null response leaves the previous rows in place; a non-null one, even an empty
                // list, replaces them entirely.
                if (entityList != null) {
                    insuranceList.clear();
                    insuranceList.addAll(entityList);
                }
                listAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation whether the refresh came from a pull or from
                // onResume.
                insuranceListView.onRefreshComplete();

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // For an empty result the placeholder shows the logo and a "no card found" label,
                // hides the network-error label, and is registered as the list's empty view so the
                // list widget shows it while there are no rows.
                if (insuranceList.size() == 0) {
                    emptyNetLabel.setVisibility(View.GONE);
                    emptyLogo.setVisibility(View.VISIBLE);
                    emptyLabel.setVisibility(View.VISIBLE);
                    emptyLogo.setImageResource(R.drawable.pic_jtcy);
                    emptyLabel.setText("未查询到电子社保卡");
                    insuranceListView.setEmptyView(emptyView);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // for example errorCode 3 with a message gives a toast, while errorCode 500 is
                // only logged. The same rule is used by every request in this activity.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceQrListActivity.class, message);
                // The refresh indicator is stopped on failure too, so a failed pull does not leave
                // the spinner running.
                insuranceListView.onRefreshComplete();
            }
        });
    }

    /**
     * 添加社保卡
     */
    private void jumpToAdd() {
        // Example: with limitedNum 3 and 3 entries listed, adding is refused with a toast; with
        // limitedNum 0 this check is skipped whatever the list size.
        if (limitedNum > 0 && insuranceList.size() >= limitedNum) {
            Toast.makeText(InsuranceQrListActivity.this, getString(R.string.insurance_add_limited), Toast.LENGTH_LONG).show();
            return;
        }
        // Only a user whose saved level is l2 may add an entry; any other level, including a
        // missing one, gets the face-authentication message.
        if (!LoginModel.UserLevel.l2.equals(LoginModel.readUserLevel())) {
            Toast.makeText(InsuranceQrListActivity.this, getString(R.string.insurance_auth_face_err_auth), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        // Opens the basic-information screen in add mode.
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        intent.setClass(this, InsuranceBaseInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Public accessor for the cap most recently stored by getInsuranceLimited; it reads 0 until
     * that request has answered.
     */
    public int getLimitedNum() {
        return limitedNum;
    }

    /**
     * 获取病人授权电子社保卡信息，并打开电子社保卡
     * 同一身份证只能验证绑定一个
     */
    public void getAuthStatus(final PersonInfoEntity personInfo, final int actionType) {
        // Asks the server whether this ID card number is already authorized elsewhere before going
        // on. A null answer lets the flow continue to selectInsurance, and a non-null one stops it
        // with a notice that one ID can be bound only once.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();

        // Without a service object the tap is ignored silently and no dialog is shown.
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entity == null) {
                    //未授权
                    selectInsurance(personInfo, actionType);
                } else {
                    // The notice cannot be dismissed by back or outside taps; only the confirm
                    // button closes it, and no further step follows.
                    new MaterialDialog.Builder(InsuranceQrListActivity.this)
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
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                // On failure the flow ends here after hiding the dialog; selectInsurance is not
                // called.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }

                LogUtil.e(InsuranceQrListActivity.class.getSimpleName(), message);
            }
        });
    }

    /**
     * 选择社保
     */
    public void selectInsurance(final PersonInfoEntity personInfo, final int actionType) {
        // An authorized entry is routed by authorization channel and action type. With channel
        // "9", card goes to getSignForECard and QR goes to getSignForQr. With any other channel,
        // card goes first to the eligibility check in getSitypeStatus and QR opens the local QR
        // screen. An unauthorized entry always opens the authorization form, whatever the action
        // type.
        if (personInfo.isAuth()) {
            //已授权
            if ("9".equals(personInfo.getAuthChannel())) {
                // A null authorization channel falls to the else branch, because the constant
                // string is the receiver of equals.
                if (actionType == ACTION_TYPE_CARD)
                    getSignForECard(personInfo);
                else if (actionType == ACTION_TYPE_QR)
                    getSignForQr(personInfo);
            } else {
                if (actionType == ACTION_TYPE_CARD)
                    getSitypeStatus(personInfo);
                else if (actionType == ACTION_TYPE_QR) {
                    Intent intent = new Intent();
                    intent.setClass(InsuranceQrListActivity.this, LocalEcardQrActivity.class);
                    intent.putExtra("personInfoEntity",personInfo);
                    startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(InsuranceQrListActivity.this, InsuranceAuthInfoActivity.class);
            // ReadOnly false opens the authorization form in editable mode with this person's
            // data.
            intent.putExtra("ReadOnly", false);
            intent.putExtra("personInfoEntity", personInfo);
            startActivity(intent);
        }
    }

    /**
     * 验证是否可授权
     */
    private void getSitypeStatus(final PersonInfoEntity personInfo) {
        // Guards the getName and getIdCardNo calls below.
        if (personInfo == null) {
            return;
        }
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The check is keyed on name and ID card number. True continues to the card page, false
        // shows the "cannot authorize again" toast, and null only hides the dialog with no
        // message.
        operate.getSitypeStatus(personInfo.getName(), personInfo.getIdCardNo(), new NCallback<Boolean>(this, new TypeReference<Boolean>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean isSitype) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (isSitype != null) {
                    if (isSitype) {
                        getSignForECard(personInfo);
                    } else {
                        Toast.makeText(InsuranceQrListActivity.this, getString(R.string.ecard_auth_cannot_auth_again), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceQrListActivity.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 获取医保身份标识二维码
     */
    private void getSignForQr(final PersonInfoEntity personInfo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<EcardNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }
        String cityId = CityUtils.getCityId(this);
        // The city id must be a numeric string, since Integer.parseInt would otherwise throw
        // before any request is sent; the passed entity is also changed here.
        personInfo.setCityId(Integer.parseInt(cityId));
        ECardSignDto dto = new ECardSignDto();
        dto.setCityId(cityId);
        dto.setIdNo(personInfo.getIdCardNo());
        dto.setName(personInfo.getName());
        // Unlike the card flow, the QR request carries the entry's existing sign number from
        // getMgwId.
        dto.setSignNo(personInfo.getMgwId());
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Only entries already authorized through channel 9 reach this flow: actionType "2" (an
        // authorized person) and pageType "1", where the card flow passes "0".
        operate.getSign("2", "1", dto, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String sign) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (StrUtil.isNotEmpty(sign)) {
                    // The SDK page is the QR base address followed by "?" and the server-signed
                    // query; its result callback is empty, so nothing from the QR page changes
                    // local state.
                    EsscSDK.getInstance().startSdk(InsuranceQrListActivity.this, Biap.getInstance().getQrCode() + "?" + sign, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(String esscResultData) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceQrListActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 获取电子社保卡
     */
    private void getSignForECard(final PersonInfoEntity personInfo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<EcardNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }
        // The request sends "1" for an unauthorized entry and "2" for an authorized one, decided
        // from isAuth below.
        String actionType = "1";//未授权为1，已授权为2
        String cityId = CityUtils.getCityId(this);
        // Same numeric city-id rule as in getSignForQr; the entity keeps the parsed id for later
        // use in checkBindCardBu.
        personInfo.setCityId(Integer.parseInt(cityId));
        ECardSignDto dto = new ECardSignDto();
        dto.setCityId(cityId);
        dto.setIdNo(personInfo.getIdCardNo());
        dto.setName(personInfo.getName());
        if (personInfo.isAuth()) {
            actionType = "2";
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Page type "0" distinguishes this card request from the QR request.
        operate.getSign(actionType, "0", dto, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String sign) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (StrUtil.isNotEmpty(sign)) {
                    // Opens the SDK card page at the index address plus "?" and the signed query;
                    // an empty or null sign opens nothing and gives no message.
                    EsscSDK.getInstance().startSdk(InsuranceQrListActivity.this, Biap.getInstance().getIndexUrl() + "?" + sign, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(String esscResultData) {
                            try {
                                // Any exception while decoding or reading the SDK result, such as
                                // an unparsable string or a null action type, is logged and the
                                // result is dropped.
                                EsscResultData data = JsonUtil.decode(esscResultData, EsscResultData.class);
                                // The new sign number is stored on the entity before branching, so
                                // a later bind request carries it.
                                personInfo.setMgwId(data.getSignNo());
                                // Codes "001", "005" and "006" lead to a bind update on the
                                // server, and "003" leads to an unbind; any other code changes
                                // nothing.
                                if (data.getActionType().equals("001") || data.getActionType().equals("005") || data.getActionType().equals("006")) {
                                    checkBindCardBu(personInfo, data.getSignNo());
                                } else if (data.getActionType().equals("003")) {
                                    unbindCardBu(personInfo);
                                }
                            } catch (Exception e) {
                                LogUtil.e(InsuranceQrListActivity.class, e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceQrListActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

            }
        });
    }

    /**
     * 修改授权状态
     */
    private void checkBindCardBu(final PersonInfoEntity personInfo, String signNo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<EcardNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }
        // The sign number travels inside a ValidRequest attached to the entity, and the whole
        // entity is posted as the bind body.
        ValidRequest request = new ValidRequest();
        request.setSignNo(signNo);
        personInfo.setValidRequest(request);
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.bindCardBu(personInfo, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity boundEntity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null answer ends the flow with no local changes.
                if (boundEntity != null) {
                    //从本地取出默认就诊人，比较id,相同则保存新数据到本地
                    if (InsuranceUtils.hasSelectedInsurance(InsuranceQrListActivity.this)) {
                        PersonInfoEntity defaultEntity = InsuranceUtils.getInsurance(InsuranceQrListActivity.this);
                        if (boundEntity.getId().equals(defaultEntity.getId())) {
                            InsuranceUtils.saveInsurance(InsuranceQrListActivity.this, boundEntity);
                        }
                    }

                    //判断就诊人是否为本人
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(boundEntity.getRelation())) {
                        //保存登录状态
                        LoginModel.Instance(InsuranceQrListActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(InsuranceQrListActivity.this).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));

                        // The locally stored self record is marked authorized and eligible, then
                        // written back to replace the earlier copy.
                        PersonInfoEntity selfEntity = InsuranceUtils.getSelf(InsuranceQrListActivity.this);
                        if (selfEntity != null) {
                            selfEntity.setAuth(true);
                            // 授权获取权限
                            selfEntity.setSitype(true);
                        }
                        //保存本人信息到本地，替换原始数据
                        InsuranceUtils.saveSelf(InsuranceQrListActivity.this, selfEntity);
                        // Then asks LoginModel to refresh person type and number from the bound
                        // entity's name, ID card number and social security card number.
                        LoginModel.Instance(InsuranceQrListActivity.this).getPersonTypeAndNum(boundEntity.getName(), boundEntity.getIdCardNo(), boundEntity.getSiCardNo());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceQrListActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 取消授权
     */
    private void unbindCardBu(final PersonInfoEntity personInfo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<EcardNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Unbinds by entity id, and only the exact answer "OK" counts as success; any other answer
        // leaves every local record unchanged.
        operate.unbindCardBu(personInfo.getId(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if ("OK".equals(result)) {
                    // On success the SDK is closed and the entity is marked unauthorized before it
                    // is copied into local storage below.
                    EsscSDK.getInstance().closeSDK();
                    personInfo.setAuth(false);

                    // As in checkBindCardBu, the stored default is replaced only when its id
                    // matches this entity.
                    if (InsuranceUtils.hasSelectedInsurance(InsuranceQrListActivity.this)) {
                        PersonInfoEntity defaultEntity = InsuranceUtils.getInsurance(InsuranceQrListActivity.this);
                        if (personInfo.getId().equals(defaultEntity.getId())) {
                            InsuranceUtils.saveInsurance(InsuranceQrListActivity.this, personInfo);
                        }
                    }
                    // Unbinding the user's own card lowers the saved level to l1, so jumpToAdd
                    // will refuse new entries until the user authorizes again; the self record is
                    // marked unauthorized and saved.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        //保存登录状态
                        LoginModel.Instance(InsuranceQrListActivity.this).saveUserLevel("l1");
                        LoginModel.Instance(InsuranceQrListActivity.this).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));
                        PersonInfoEntity selfEntity = InsuranceUtils.getSelf(InsuranceQrListActivity.this);
                        if (selfEntity != null) {
                            selfEntity.setAuth(false);
                        }
                        //保存本人信息到本地，替换原始数据
                        InsuranceUtils.saveSelf(InsuranceQrListActivity.this, selfEntity);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    //弹出错误信息
                    Toast.makeText(InsuranceQrListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceQrListActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
