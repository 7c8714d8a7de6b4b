/*
 * Shows one linked person's electronic medical insurance card. The caller passes a
 * PersonInfoEntity under the extra "personInfo", and the screen shows the name, a masked ID number
 * and a portrait chosen by sex above a three-column menu grid. A menu tap reaches jumpToFunc,
 * which wraps each action in a LoginAgent handed to LoginManager.run; the actions open the
 * scanner, payment code, orders or settings screens, or start face verification. A scan result
 * returns through onActivityResult and is resolved by a server query into an order screen. A
 * successful face check sends the unbind request, which clears the person's auth fields, updates
 * stored copies and returns the person to the caller with RESULT_OK.
 */
package com.neusoft.gopaylz.ecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.AccountSettingActivity;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.StrImageUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.ecard.adapter.EcardMenuAdapter;
import com.neusoft.gopaylz.ecard.data.EcardMenuItem;
import com.neusoft.gopaylz.ecard.liveutils.LiveAgent;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.home.OrderManagementActivity;
import com.neusoft.gopaylz.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaylz.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.orderscan.LocalEcardQrActivity;
import com.neusoft.gopaylz.orderscan.OrderScanActivity;
import com.neusoft.gopaylz.orderscan.ScannerActivity;
import com.neusoft.gopaylz.orderscan.data.MgwCoreOnliceSiCard;
import com.neusoft.gopaylz.orderscan.data.QrCodeDto;
import com.neusoft.gopaylz.orderscan.data.QrResult;
import com.neusoft.gopaylz.orderscan.net.OrderScanNetOperate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * Description:    关联人电子医保卡的主页面
 */

public class LocalEcardNewActivity extends SiActivity {
    /**
     * Request code for the scanner; onActivityResult acts only on results that carry this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE_MAIN_SCAN = 11;

    private RecyclerView recyclerView;
    /**
     * The adapter is built over mlist itself, so items added to mlist later appear only after
     * notifyDataSetChanged is called.
     */
    private EcardMenuAdapter dataAdapter;

    /**
     * Holds the menu entries, which initEvent fills; each entry's event number selects the branch
     * taken in jumpToFunc.
     */
    private List<EcardMenuItem> mlist;

    private TextView textViewName;

    private TextView textViewIdNo;

    private ImageView imageViewPsn;

    /**
     * The person this screen is about, read from the launching Intent; the payment code, settings,
     * order and unbind flows pass or modify this same object.
     */
    private PersonInfoEntity personInfo;

    private DisplayImageOptions options;

    /**
     * Portrait drawable chosen in initData from the person's sex; it is reused as the loading,
     * empty and failure image in options.
     */
    private int defaultImgRes;

    /**
     * Shared progress dialog; each request shows it only when it is not already showing and hides
     * it only when it is showing, so repeated calls do not stack.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Order matters: initView creates the views and the empty adapter, initData needs the Intent
     * data and those views, and initEvent fills the list the adapter already holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_new);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
        imageViewPsn = (ImageView) findViewById(R.id.imageViewPsn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mlist = new ArrayList<>();
        dataAdapter = new EcardMenuAdapter(this, mlist);
        // Three columns, so the six entries added in initEvent fill exactly two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(dataAdapter);
        recyclerView.setHasFixedSize(false);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * Reads the person from the Intent before anything else, because the name, ID and sex used
     * below all come from personInfo.
     */
    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.ecard_ecard));
        textViewName.setText(personInfo.getName());
        String idCardNo = personInfo.getIdCardNo();
        // Keeps the characters from index 14 on; for an 18-character ID number that is the last
        // four, shown after fourteen asterisks so the masked text keeps the full length.
        String lastFour = idCardNo.substring(14);
        textViewIdNo.setText("**************" + lastFour);
        // Only an exact match with the localized female label selects the female portrait; any
        // other value, including null, falls to the male portrait.
        if (getString(R.string.insurance_sex_menu_female).equals(personInfo.getSex())) {
            imageViewPsn.setImageResource(R.drawable.ico_ecard_w);
            defaultImgRes = R.drawable.ico_ecard_w;
        } else {
            imageViewPsn.setImageResource(R.drawable.ico_ecard_m);
            defaultImgRes = R.drawable.ico_ecard_m;

        }

        // 获取显示图片Option对象
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImgRes)
            .showImageForEmptyUri(defaultImgRes).showImageOnFail(defaultImgRes).cacheInMemory(false).cacheOnDisk(false)
            .considerExifParams(true).build();
    }

    /**
     * Five real actions with events 0 to 4 plus a blank entry with event -1; the blank fills the
     * sixth cell of the second row, and jumpToFunc sends -1 to its default branch, so tapping it
     * does nothing.
     */
    @Override
    protected void initEvent() {
        // 界面 初始化
        mlist.add(new EcardMenuItem(R.drawable.ico_ecard_menu_01, "扫一扫", 0));
        mlist.add(new EcardMenuItem(R.drawable.ico_ecard_menu_02, "付款码", 1));
        mlist.add(new EcardMenuItem(R.drawable.ico_ecard_menu_03, "订单", 2));
        mlist.add(new EcardMenuItem(R.drawable.ico_ecard_menu_04, "设置", 3));
        mlist.add(new EcardMenuItem(R.drawable.ico_ecard_menu_05, "解除绑定", 4));

        // 空白占位项
        mlist.add(new EcardMenuItem(0, "", -1));
        // Required because the list was changed after the adapter was attached in initView.
        dataAdapter.notifyDataSetChanged();

    }

    /**
     * 接收Intent传值
     */
    private void getIntentData() {
        // The person arrives as a Serializable extra under the key "personInfo", which
        // startLocalEcard sets.
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
        }

        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        if (personInfo == null) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before finishing, so a caller waiting on request code 55 can tell a
        // plain back exit from a completed unbind, which closeInfo reports as RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void getCardInfo() {
        // 电子卡信息异步查询
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        OrderScanNetOperate netOperate = new NRestAdapter<OrderScanNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
            OrderScanNetOperate.class).setCookie(cookieStore).create();
        if (null == netOperate) {
            return;
        }
        // 显示等待画面
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        netOperate.getCardInfo(personInfo.getId(), new NCallback<MgwCoreOnliceSiCard>(this, MgwCoreOnliceSiCard.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, MgwCoreOnliceSiCard siCard) {
                // 隐藏
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (siCard != null) {
                    // 设置头像
                    if (StrUtil.isNotEmpty(siCard.getImg())) {
                        // 写入File头像信息
                        String imgPath = StrImageUtil.generateImage(LocalEcardNewActivity.this, siCard.getImg(),
                            siCard.getIdCode());
                        // 加载File头像
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), imageViewPsn,
                            options);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String msgForDebugging,
                Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                Toast.makeText(LocalEcardNewActivity.this, getString(R.string.activity_ecard_err), Toast.LENGTH_LONG)
                    .show();

                LogUtil.e(LocalEcardNewActivity.class.getSimpleName(), msgForDebugging);

                finish();
            }

        });
    }

    /**
     * 跳转到二级页面
     */
    public void jumpToFunc(EcardMenuItem item) {
        // Event numbers match those assigned in initEvent. Each branch hands its work to
        // LoginManager.run through a LoginAgent, so the navigation sits in execute rather than
        // running here directly.
        switch (item.getEvent()) {
            // 扫一扫
            case 0:
                LoginManager.run(this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(LocalEcardNewActivity.this, ScannerActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_MAIN_SCAN);
                    }
                });
                break;
            // 付款码
            case 1:
                LoginManager.run(this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent paycodeIntent = new Intent();
                        paycodeIntent.setClass(LocalEcardNewActivity.this, LocalEcardQrActivity.class);
                        paycodeIntent.putExtra("personInfoEntity", personInfo);
                        startActivity(paycodeIntent);
                    }
                });
                break;

            // 订单
            case 2:
                LoginManager.run(this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(LocalEcardNewActivity.this, OrderManagementActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // 设置
            case 3:
                LoginManager.run(this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(LocalEcardNewActivity.this, InsurancePwdEntryActivity.class);
                        intent.putExtra("personInfoEntity", personInfo);
                        startActivity(intent);
                    }
                });
                break;

            // 解除绑定
            case 4:
                LoginManager.run(this, new LoginAgent() {
                    @Override
                    public void execute() {
                        startFaceDetect();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Reacts only to a successful scanner result; a cancelled scan or another request code is
     * ignored apart from the superclass handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_MAIN_SCAN && resultCode == RESULT_OK) {
            // 取得扫描结果
            String qrCodeStr = data.getStringExtra("value");

            // The scanner returns its text under the key "value"; when that extra is missing, no
            // query is sent.
            if (null != qrCodeStr) {
                // 查询扫码结果
                orderByScan(qrCodeStr);
            }

        }

    }

    /**
     * 扫码结果查询
     *
     * @param qrCodeStr 扫码结果
     */
    private void orderByScan(String qrCodeStr) {
        // 扫码结果异步查询
        PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardNewActivity.this);
        // Each request builds its own REST adapter on the base URL with a persistent cookie store;
        // if create returns null the method returns quietly and nothing is sent.
        OrderScanNetOperate netOperate = new NRestAdapter<OrderScanNetOperate>(LocalEcardNewActivity.this,
            HttpHelper.loadBaseHttpUrl(LocalEcardNewActivity.this), OrderScanNetOperate.class).setCookie(cookieStore)
                .create();
        if (null == netOperate) {
            return;
        }

        // request param
        QrCodeDto qrCodeDto = new QrCodeDto();
        qrCodeDto.setQrCodeStr(qrCodeStr);

        // The server resolves the scanned string into a QrResult; on success the contained order
        // and this person are passed on to OrderScanActivity.
        netOperate.queryCode(qrCodeDto, new NCallback<QrResult>(LocalEcardNewActivity.this, QrResult.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult qrResult) {
                // 跳转到单个订单详情画面
                if (qrResult != null) {
                    Intent intent = new Intent();
                    intent.setClass(LocalEcardNewActivity.this, OrderScanActivity.class);

                    // 选中订单
                    Bundle mBundle = new Bundle();
                    // Uses the same key, "personInfoEntity", that the payment code and settings
                    // screens receive.
                    mBundle.putSerializable("MedStoreOrderEntity", qrResult.getMedStoreOrderEntity());
                    mBundle.putSerializable("personInfoEntity", personInfo);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }

            // Only error codes from -9 to 9 with a non-empty message produce a toast; errCode 5
            // shows its message, while 500 is only logged. Every failure is logged.
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String msgForDebugging,
                Throwable throwable) {
                // 错误码在内部范围内时提示
                if (errCode > -10 && errCode < 10) {
                    if (StrUtil.isNotEmpty(msgForDebugging)) {
                        Toast.makeText(LocalEcardNewActivity.this, msgForDebugging, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(LocalEcardNewActivity.class.getSimpleName(), msgForDebugging);
            }

        });
    }

    /**
     * 解除绑定前，启动人脸识别操作
     */
    private void startFaceDetect() {
        // The name and ID number of the person are passed to LiveAgent for face verification; only
        // onProcessSuccess continues to unbindLocal, and a cancel does nothing.
        LiveAgent liveAgent = new LiveAgent(this, personInfo.getName(), personInfo.getIdCardNo()) {

            @Override
            protected void onProcessSuccess(String code) {
                unbindLocal();
            }

            @Override
            protected void onProcessError(int errCode, String msgForDebugging) {
                // Same rule as the request callbacks: a toast appears only for codes -9 to 9 with
                // a non-empty message.
                if (errCode > -10 && errCode < 10) {
                    if (StrUtil.isNotEmpty(msgForDebugging)) {
                        Toast.makeText(LocalEcardNewActivity.this, msgForDebugging, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            protected void onProcessCancel() {
            }
        };
        liveAgent.process();
    }

    /**
     * 解除关联操作
     */
    private void unbindLocal() {
        // 解除关联异步请求
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // Runs only after face verification succeeds; sends the unbind request for this person's
        // id and shows the progress dialog while it waits.
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(this,
            HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();
        if (null == netOperate) {
            return;
        }

        // 显示等待画面
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The response body is read as a plain String through a TypeReference, because success is
        // judged by comparing that text.
        netOperate.unbind(personInfo.getId(), new NCallback<String>(this, new TypeReference<String>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // 隐藏
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // Only the exact body "OK" counts as success; any other text, including null,
                // shows the failure toast and leaves the person unchanged.
                if ("OK".equals(result)) {
                    Toast.makeText(LocalEcardNewActivity.this, "解除关联成功！", Toast.LENGTH_LONG).show();

                    // 清空认证数据
                    personInfo.setAuth(false);
                    // Clearing auth, mgwId and authChannel on personInfo changes the object that
                    // closeInfo hands back to the caller.
                    personInfo.setMgwId(null);
                    personInfo.setAuthChannel(null);

                    // 选中更新
                    if (InsuranceUtils.hasSelectedInsurance(LocalEcardNewActivity.this)) {
                        // The stored selected insurance is replaced only when it refers to the
                        // same id as this person, so another selected person stays untouched.
                        PersonInfoEntity selected = InsuranceUtils.getInsurance(LocalEcardNewActivity.this);
                        if (personInfo.getId().equals(selected.getId())) {
                            // 选中更新
                            InsuranceUtils.saveInsurance(LocalEcardNewActivity.this, personInfo);
                        }
                    }

                    // 如果为是本人
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        // 用户级别 更新为L1
                        LoginModel.Instance(LocalEcardNewActivity.this).saveUserLevel("l1");

                        // 整体信息更新
                        PersonInfoEntity insuranceSelfInfo = InsuranceUtils.getSelf(LocalEcardNewActivity.this);
                        // When the unbound person is the user themselves (relation equal to the
                        // ordinal of PersonRelation.self as text), the user level is saved as "l1"
                        // and the stored self record loses the same auth fields.
                        if (insuranceSelfInfo != null) {
                            insuranceSelfInfo.setAuth(false);
                            insuranceSelfInfo.setMgwId(null);
                            insuranceSelfInfo.setAuthChannel(null);
                        }
                        InsuranceUtils.saveSelf(LocalEcardNewActivity.this, insuranceSelfInfo);
                    }
                    // Reached only on success, so the screen closes and reports RESULT_OK only
                    // after the local data has been updated.
                    closeInfo();
                } else {
                    Toast.makeText(LocalEcardNewActivity.this, "解除关联失败，请重试", Toast.LENGTH_LONG).show();
                }

            }

            // Unlike onSuccess, the dialog is hidden after the toast and log here; the person's
            // data and the screen stay as they were, so the user can try again.
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String msgForDebugging,
                Throwable throwable) {
                // 错误码在内部范围内时提示
                if (errCode > -10 && errCode < 10) {
                    if (StrUtil.isNotEmpty(msgForDebugging)) {
                        Toast.makeText(LocalEcardNewActivity.this, msgForDebugging, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(LocalEcardNewActivity.class.getSimpleName(), msgForDebugging);
                // 隐藏等待画面
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

        });
    }

    /**
     * 将人员信息回传到调用画面
     */
    private void closeInfo() {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        // The key "personInfoEntity" is what the caller reads back from the result Intent.
        mBundle.putSerializable("personInfoEntity", personInfo);
        mIntent.putExtras(mBundle);
        // Setting the result before finish makes sure the caller receives RESULT_OK together with
        // the updated person.
        setResult(RESULT_OK, mIntent);
        finish();
    }


    /**
     * Entry point for opening this screen; a null person opens nothing.
     */
    public static void startLocalEcard(Context context, PersonInfoEntity personInfo) {
        if (personInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, LocalEcardNewActivity.class);
        intent.putExtra("personInfo", personInfo);

        // 转入画面为参保人信息画面
        if (context instanceof InsuranceBaseInfoActivity) {
            InsuranceBaseInfoActivity activity = (InsuranceBaseInfoActivity) context;
            // The two settings screens that expect a result both use request code 55, so they
            // learn of an unbind through RESULT_OK and the updated person.
            activity.startActivityForResult(intent, 55);
            // 转入画面为个人设置画面
        } else if (context instanceof AccountSettingActivity) {
            AccountSettingActivity activity = (AccountSettingActivity) context;
            activity.startActivityForResult(intent, 55);
        } else {
            // Any other context starts the screen without requesting a result, so the unbind
            // result is not delivered back to it.
            context.startActivity(intent);
        }
    }
}
