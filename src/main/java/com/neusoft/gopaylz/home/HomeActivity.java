/*
 * Runs the app's home screen: a tabbed pager whose fragments, reached through the adapter's
 * instantiateItem, get home content, menu entries, news and notices fetched here over
 * callback-style REST calls. Menu taps enter through executeFunc. It passes privacy consent and a
 * permission check, then gotoClick routes each entry by eventType and eventContent to a native
 * screen or a web page, gated by login, by the default insured person's auth and insured state,
 * and by password or e-card checks. Login and logout broadcasts, scan results and auth results
 * come back here and refresh fragments or prompt again. diyEntryList and newsList reach the
 * fragments through getters.
 */
package com.neusoft.gopaylz.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.material.tabs.TabLayout;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.appoint.data.HisRegisterEntity;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.ui.PrivacyPolicyDialog;
import com.neusoft.gopaylz.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopaylz.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopaylz.base.update.helper.UpdateHelper;
import com.neusoft.gopaylz.base.utils.BadgeUtil;
import com.neusoft.gopaylz.base.utils.BusProvider;
import com.neusoft.gopaylz.base.utils.DateUtil;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.base.utils.PermissionUtils;
import com.neusoft.gopaylz.base.utils.StatusBarUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.city.data.AreaEntity;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaylz.core.ui.view.NonSwipeableViewPager;
import com.neusoft.gopaylz.ecard.data.ECardSignDto;
import com.neusoft.gopaylz.ecard.net.EcardNetOperate;
import com.neusoft.gopaylz.ecard.util.ECardAgent;
import com.neusoft.gopaylz.favorite.FavoriteActivity;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.pagination.PaginationEntity;
import com.neusoft.gopaylz.getoffer.GetOfferListActivity;
import com.neusoft.gopaylz.home.adapter.HomeFragmentPagerAdapter;
import com.neusoft.gopaylz.home.data.ButtonRequest;
import com.neusoft.gopaylz.home.data.ComEbDynamicEntity;
import com.neusoft.gopaylz.home.data.GetComNoticeRequest;
import com.neusoft.gopaylz.home.data.GetComNoticeResponse;
import com.neusoft.gopaylz.home.data.HomePageResponseDto;
import com.neusoft.gopaylz.home.data.MainEntryModel;
import com.neusoft.gopaylz.home.fragments.MainFragment;
import com.neusoft.gopaylz.home.fragments.MineFragment;
import com.neusoft.gopaylz.home.fragments.ServiceFragment;
import com.neusoft.gopaylz.home.utils.NoticeUtil;
import com.neusoft.gopaylz.hospital.HospitalListActivity;
import com.neusoft.gopaylz.hrss.FeeWebviewActivity;
import com.neusoft.gopaylz.hrss.NetCertifyActivity;
import com.neusoft.gopaylz.hrss.SkillUpActivity;
import com.neusoft.gopaylz.hrss.UnemployDealActivity;
import com.neusoft.gopaylz.hrss.net.HrssNetOperate;
import com.neusoft.gopaylz.inhospital.InHosMainActivity;
import com.neusoft.gopaylz.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaylz.insurance.InsuranceQrListActivity;
import com.neusoft.gopaylz.insurance.data.AgentEvent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaylz.main.AdContentActivity;
import com.neusoft.gopaylz.message.MessageCategoryListActivity;
import com.neusoft.gopaylz.orderscan.OrderScanActivity;
import com.neusoft.gopaylz.orderscan.ScannerActivity;
import com.neusoft.gopaylz.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaylz.orderscan.data.QrCodeDto;
import com.neusoft.gopaylz.orderscan.data.QrResult;
import com.neusoft.gopaylz.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopaylz.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaylz.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaylz.report.ReportListActivity;
import com.neusoft.gopaylz.siquery.SiQueryActivity;
import com.neusoft.gopaylz.waiting.IntelligentWaitingActivity;
import com.neusoft.gopaylz.ytj.YtjLoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.commonsdk.UMConfigure;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class HomeActivity extends SiFragmentActivity {

    /**
     * Tab positions double as page indexes of the pager: initEvent's switch, switchPage and every
     * instantiateItem call use them, so they must follow the order in which
     * HomeFragmentPagerAdapter returns its fragments, or the casts to MainFragment,
     * ServiceFragment and MineFragment throw a ClassCastException.
     */
    public static final int MAIN_TAB_POS_MAIN = 0;
    public static final int MAIN_TAB_POS_SERVICE = 1;
    public static final int MAIN_TAB_POS_INTERACT = 2;
    public static final int MAIN_TAB_POS_MINE = 3;
    public static final int REQUEST_CODE_MAIN_ORDER_REG = 1;
    /**
     * Request code for ScannerActivity, started from gotoClick case "7"; onActivityResult reads
     * the scanned text from the "value" extra under this code.
     */
    public static final int REQUEST_CODE_MAIN_SCAN = 11;
    /**
     * Request code under which an edited entry list comes back, handled both in onActivityResult
     * and, through the event bus, in onAgentEvent; both read the list from the "diyEntryList"
     * extra.
     */
    public static final int REQUEST_CODE_MAIN_DIY = 12;

    /**
     * Holds the value returned by statusBarLightMode and hands it back to statusBarDarkMode when
     * the mine tab is selected, so a light-mode call must run first; onCreate makes one before any
     * tab can be chosen.
     */
    private int sysType; // 手机状态栏文字颜色

    /**
     * Position of the last selected tab, written in onTabSelected with the same value that becomes
     * the pager page.
     */
    private int curTab = 0;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * leaves the app.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Brightness read once in initData on a 0 to 255 scale and restored on tab selection. If the
     * window still has the default override of -1, this holds -255, and setLight turns that back
     * into about -1.
     */
    private int normalLight; //原始亮度
    private RelativeLayout layoutMain;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private HomeFragmentPagerAdapter fragmentPagerAdapter;
    private Toast toast;
    private PopupWindow popupWindowNeedAuth;
    private PopupWindow popupWindowNotice;
    private RelativeLayout popView;
    private RelativeLayout popViewNotice;
    /**
     * Window attributes shared by both popups: a popup stores them here with alpha 0.3 when it is
     * shown, and its dismiss listener sets alpha back to 1 on the same object, so this must be
     * assigned before any dismiss can run.
     */
    private android.view.WindowManager.LayoutParams lp;
    private RelativeLayout layoutMid;
    /**
     * Built by the first showGridPwd call and reused by every later one.
     */
    private Dialog dialogPassword;
    // the entry that the password dialog opens: the one of the latest showGridPwd call
    private String pwdEventContent, pwdTitle;
    private PersonInfoEntity pwdPersonInfoEntity;

    /**
     * Created in initView; each network method checks isShow before showing or hiding it, so
     * overlapping requests do not show it twice.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Checked as one group under request code 16 by getPermission; onRequestPermissionsResult
     * answers the same code.
     */
    private String[] permissionArray = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Entries shown by the main and service fragments, which read this list through
     * getDiyEntryList. A non-empty list makes loadDiyFunc return without fetching, so the login
     * and logout branches clear it to force a fresh load. The fetch callbacks refill this same
     * object in place, while entry-list results replace it with the list from the intent.
     */
    private List<MainEntryModel> diyEntryList = new ArrayList<>();
    /**
     * Filled by loadNews and read by MainFragment through getNewsList; it is cleared and refilled
     * in place, so a reference the fragment holds stays current.
     */
    private List<ComEbDynamicEntity> newsList = new ArrayList<>();

    /**
     * Handles the login, logout and profile actions registered in initEvent. Each branch posts its
     * work on a new Handler, which binds to the main looper because a receiver registered without
     * a handler gets onReceive on the main thread.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("MAINACTIVITY_LOGIN_ACTION".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the entry list lets the next loadDiyFunc call fetch the
                        // logged-in user's own configuration instead of returning early;
                        // getDefaultMember then loads the default insured person for the new
                        // session.
                        if (diyEntryList != null) {
                            diyEntryList.clear();
                        }
                        getDefaultMember();
                    }
                }, 10);
            }
            if ("MAINACTIVITY_LOGOUT_ACTION".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (diyEntryList != null) {
                            diyEntryList.clear();
                        }
                        // After logout the cached insurance data and the entry list are dropped,
                        // and the mine page rereads its data so it stops showing the old account.
                        InsuranceUtils.clearInsuranceCache(HomeActivity.this);
                        // instantiateItem is used to reach the MineFragment already on the pager;
                        // setOffscreenPageLimit in initView keeps every page attached, so this
                        // works even when the mine tab is not visible.
                        MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                        mineFragment.setData();
                    }
                }, 10);
            }
            if ("MAINACTIVITY_MODIFY_PERSONINFO".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Profile changes refresh only the mine page; unlike login and logout, the
                        // entry list is kept.
                        MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                        mineFragment.setData();
                    }
                }, 50);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // sysType is captured here, before any tab selection, because selecting the mine tab
        // passes it to statusBarDarkMode.
        sysType = StatusBarUtil.statusBarLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.black);

        // Bus registration happens only below API 21, and onDestroy unregisters under the same
        // test, so the two conditions must stay identical. onAgentEvent can receive results only
        // on those versions, while onActivityResult handles the same request codes on every
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().register(this);
        }

        // initView must run before initEvent, which uses the tab layout and pager it creates;
        // checkPkgUpdate comes last and reaches checkNotice only once the update check has
        // finished.
        initView();
        initData();
        initEvent();
        checkPkgUpdate();
    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // With swiping off, the page changes only through tab selection or switchPage.
        viewPager.setPagingEnabled(false);

        fragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(fragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps every page but the visible one in memory, for example a limit of 3 for a count of
        // 4, so the instantiateItem calls in the network callbacks reach fragments of tabs that
        // are not on screen.
        viewPager.setOffscreenPageLimit(fragmentPagerAdapter.getCount() - 1);

        // switchPage sets the page directly; this listener then selects the matching tab, which
        // runs onTabSelected below, so the status bar colour and brightness follow the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Each tab gets its custom view from the adapter; toggleTabBadge later looks up
        // R.id.tab_badge inside these views.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(fragmentPagerAdapter.getTabView(i));
            }
        }

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 默认城市为柳州市
        AreaEntity saveCityEntity = new AreaEntity();
        // The fixed default city is saved on every create, replacing any earlier choice. Every
        // CityUtils.getCityId call in this file reads what is saved here, and several pass it to
        // Long.parseLong or Integer.parseInt, which throw NumberFormatException on a non-numeric
        // id.
        saveCityEntity.setCode("450200");
        saveCityEntity.setName("柳州市");
        CityUtils.saveCity(this, saveCityEntity);
        // Resets the app icon badge count each time the home screen is created.
        BadgeUtil.resetBadgeCount(this, R.drawable.ico_red_circle);

        // Read before any setLight call, so it holds the window's starting brightness rather than
        // a value set by a tab.
        normalLight = getLight(this);

    }

    @Override
    protected void initEvent() {
        // Each case records the tab, moves the pager and sets the status bar. The main, service
        // and mine tabs also restore normalLight, while the interact tab leaves brightness
        // unchanged. Only the mine tab switches to dark status bar text on a blue bar and asks the
        // adapter to refresh its page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case MAIN_TAB_POS_MAIN:
                        curTab = MAIN_TAB_POS_MAIN;
                        viewPager.setCurrentItem(tab.getPosition());
                        // 手机系统工具栏亮色
                        sysType = StatusBarUtil.statusBarLightMode(HomeActivity.this);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.black);
                        setLight(HomeActivity.this, normalLight);
                        break;
                    case MAIN_TAB_POS_SERVICE:
                        curTab = MAIN_TAB_POS_SERVICE;
                        viewPager.setCurrentItem(tab.getPosition());
                        // 手机系统工具栏亮色
                        sysType = StatusBarUtil.statusBarLightMode(HomeActivity.this);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.black);
                        setLight(HomeActivity.this, normalLight);
                        break;
                    case MAIN_TAB_POS_INTERACT:
                        curTab = MAIN_TAB_POS_INTERACT;
                        viewPager.setCurrentItem(tab.getPosition());
                        // 手机系统工具栏亮色
                        sysType = StatusBarUtil.statusBarLightMode(HomeActivity.this);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.black);
                        break;
                    case MAIN_TAB_POS_MINE:
                        curTab = MAIN_TAB_POS_MINE;
                        viewPager.setCurrentItem(tab.getPosition());
                        // 手机系统工具栏暗色
                        StatusBarUtil.statusBarDarkMode(HomeActivity.this, sysType);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.blue_button);
                        setLight(HomeActivity.this, normalLight);
                        // 刷新我的页面
                        fragmentPagerAdapter.update(MAIN_TAB_POS_MINE);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        IntentFilter filter = new IntentFilter();
        filter.addAction("MAINACTIVITY_LOGIN_ACTION");
        filter.addAction("MAINACTIVITY_LOGOUT_ACTION");
        filter.addAction("MAINACTIVITY_MODIFY_PERSONINFO");
        filter.addAction("MAINACTIVITY_NEW_ORDER");
        // Registered once per create and released in onDestroy.
        registerReceiver(broadcastReceiver, filter);

        // Starts loading the default insured person at startup when a user is already logged in.
        getDefaultMember();
    }

    /**
     * Moves the pager; the page change listener from initView then selects the tab, which applies
     * that tab's status bar and brightness settings.
     */
    public void switchPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * 加载首页的公用数据
     */
    public void loadHomeDatasWithoutLogin(boolean adLoad) {
        // Fetches home content without the cookie store, through the ".action" endpoint. If the
        // adapter cannot be created, this returns without calling initMain, while loadHomeDatas in
        // the same case calls initMain(null, adLoad).
        HomeDataFetchUnify homeDataFetchUnify = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                HomeDataFetchUnify.class).create();

        if (null == homeDataFetchUnify) {
            return;
        }

        // The city id goes through Long.parseLong before the request, so a non-numeric id throws
        // here and no request is sent.
        homeDataFetchUnify.loadDataWithoutLogin(Long.parseLong(CityUtils.getCityId(this)),
                new NCallback<HomePageResponseDto>(this, new TypeReference<HomePageResponseDto>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, HomePageResponseDto data) {
                        MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                        mainFragment.initMain(data, adLoad);
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                        // Only error codes from -9 to 9 that carry a message reach the user:
                        // errorCode 3 with a message shows a toast, while errorCode 500 is only
                        // logged. Each failure handler in this file that shows a toast uses this
                        // same filter.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                            Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);

                        // Failure still calls initMain with null, so MainFragment must accept a
                        // null response; adLoad is passed through unchanged.
                        MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                        mainFragment.initMain(null, adLoad);
                    }
                });
    }

    /**
     * 加载首页的公用数据
     */
    public void loadHomeDatas(boolean adLoad) {
        // The cookie store carries the logged-in session, so this version calls the ".do" endpoint
        // and also feeds the unread message badge on the mine page.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HomeDataFetchUnify homeDataFetchUnify = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                HomeDataFetchUnify.class).setCookie(cookieStore).create();

        // Even without an adapter the main page gets its initMain call with null data.
        if (null == homeDataFetchUnify) {
            MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
            mainFragment.initMain(null, adLoad);
            return;
        }

        homeDataFetchUnify.loadData(Long.parseLong(CityUtils.getCityId(this)), new NCallback<HomePageResponseDto>(this, new TypeReference<HomePageResponseDto>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HomePageResponseDto data) {
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMain(data, adLoad);

                MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                // The unread count from the same response drives the mine page's message badge;
                // the failure branch leaves the badge as it was.
                mineFragment.setMsgBadge(data.getUnReadMsgCnt());
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);

                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMain(null, adLoad);
            }
        });
    }

    /**
     * 拉取默认社保人员
     */
    public void getDefaultMember() {
        // Runs only when logged in. Both callbacks are empty, so whatever getData does with the
        // result stays inside DefaultInsuranceAgent; later code in this file reads the default
        // person through InsuranceUtils.getSelf.
        if (LoginModel.hasLogin()) {
            new DefaultInsuranceAgent(this) {
                @Override
                protected void onGetDataSuccess(PersonInfoEntity personInfoEntityRsp) {

                }

                @Override
                protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {

                }
            }.getData();
        }

    }

    /**
     * 加载用户自定义配置, 先判断本地是否有缓存，若无则默认请求网络。
     */
    public void loadDiyFunc() {
        // Three early exits keep the fetch from repeating: a null list, a list that already holds
        // entries, and a logged-out user, who gets loadDefaultFunc instead. For example, a second
        // call after a successful load returns at the size check and sends no request.
        if (null == diyEntryList) {
            return;
        }
        if (diyEntryList.size() > 0) {
            return;
        }
        if (!(LoginModel.hasLogin())) {
            //未登录，直接加载系统配置
            loadDefaultFunc();
            return;
        }

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HomeDataFetchUnify homeDataFetchUnify = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                HomeDataFetchUnify.class).setCookie(cookieStore).create();

        if (null == homeDataFetchUnify) {
            return;
        }
        // Uses the session cookie to fetch the user's own entries. On success, an empty or null
        // list falls back to generateDefEntryList, so a successful reply always leaves entries in
        // the list; both fragments are then told to redraw.
        homeDataFetchUnify.getDiyEntryList(CityUtils.getCityId(this), new NCallback<List<MainEntryModel>>(this, new TypeReference<List<MainEntryModel>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> data) {
                diyEntryList.clear();
                if (null != data && data.size() > 0) {
                    diyEntryList.addAll(data);
                } else {
                    diyEntryList.addAll(generateDefEntryList());
                }
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMenus();
                ServiceFragment menuFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                menuFragment.diyListNotifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);
                // A failed custom fetch falls through to loadDefaultFunc, which asks for the
                // system configuration and, if that also fails, uses the built-in list.
                loadDefaultFunc();
            }
        });
    }


    /**
     * 加载系统设定的配置信息
     */
    private void loadDefaultFunc() {

        // Fetches without cookies and, unlike loadDiyFunc, has no guard: both callbacks clear and
        // refill the list whatever it held before.
        HomeDataFetchUnify homeDataFetchUnify = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                HomeDataFetchUnify.class).create();

        if (null == homeDataFetchUnify) {
            return;
        }

        homeDataFetchUnify.getDefaultEntryList(CityUtils.getCityId(this), new NCallback<List<MainEntryModel>>(this, new TypeReference<List<MainEntryModel>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> data) {
                diyEntryList.clear();
                if (null != data && data.size() > 0) {
                    diyEntryList.addAll(data);
                } else {
                    diyEntryList.addAll(generateDefEntryList());
                }
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMenus();

                ServiceFragment menuFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                menuFragment.diyListNotifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);
                diyEntryList.clear();
                diyEntryList.addAll(generateDefEntryList());

                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMenus();

                ServiceFragment menuFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                menuFragment.diyListNotifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the built-in fallback entries from parallel arrays: index i of every array forms one
     * entry, and i becomes its order. The loop runs over titles, so each other array needs at
     * least as many items, eight here. For example, index 7 yields eventType "1" with eventContent
     * "0", which gotoClick turns into a switch to the service tab. Index 0 yields "1" with "9",
     * which opens InsuranceQrListActivity after login.
     */
    private List<MainEntryModel> generateDefEntryList() {
        List<MainEntryModel> diyList = new ArrayList<>();

        String[] titles = {"电子社保卡", "职工个人参保缴费证明打印", "灵活就业人员网上缴费", "个人权益单打印",
                "社保卡制卡进度查询", "社保卡临时挂失申请", "失业保险金申领", "更多"};

        String[] subtitles = {"电子社保卡", "", "", "", "", "", "", "更多"};

        String[] ids = {"9", "164", "999", "167",
                "181", "182", "140", "999"};

        String[] icons = {"9", "164", "999", "167",
                "181", "182", "140", "0"};

        String[] domain = {"社保卡业务", "公共业务", "", "公共业务",
                "社保卡业务", "社保卡业务", "失业待遇", "更多"};

        String[] eventTypes = {"1", "3c", "x", "3c",
                "3y", "3", "3c", "1"};

        String[] eventContents = {"9", "https://portal.example/static/commonBusiness/zgperson_insurance.html", "灵活就业人员网上缴费", "https://portal.example/static/commonBusiness/proof_insurance.html",
                "https://portal.example/static/cardView/card_progressNoLogin_first.html", "https://portal.example/static/cardView/card_lost.html", "https://portal.example/static/yanglaoView/sydyxxView/shiyejinsl.html", "0"};

        for (int i = 0; i < titles.length; i++) {
            MainEntryModel model = new MainEntryModel();
            model.setId(ids[i]);
            model.setTitle(titles[i]);
            model.setSubtitle(subtitles[i]);
            model.setIcon(icons[i]);
            model.setDomains(domain[i]);
            model.setEventContent(eventContents[i]);
            model.setEventType(eventTypes[i]);
            model.setOrders(i);
            // The saved city id is parsed with Long.valueOf on every iteration, so a non-numeric
            // id throws NumberFormatException before any entry is returned.
            model.setCityId(Long.valueOf(CityUtils.getCityId(this)));
            diyList.add(model);
        }
        return diyList;
    }

    /**
     * 显示自定义badge
     *
     * @param position tab的索引
     * @param show     是否显示badge
     */
    public void toggleTabBadge(int position, boolean show) {
        // INVISIBLE rather than GONE keeps the badge's space, so the tab layout does not shift
        // when the badge toggles; a position with no tab does nothing.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (null != tab) {
            View badge = tab.getCustomView().findViewById(R.id.tab_badge);
            if (null != badge) {
                badge.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 加载政务动态
     */
    public void loadNews() {
        // Uses the news interface declared in SiNewsActivity, created without the cookie store.
        SiNewsActivity.SiNewsNetOperate siNewsNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                SiNewsActivity.SiNewsNetOperate.class).create();

        if (null == siNewsNetOperate) {
            return;
        }

        // The news category goes to the server as the string "1".
        int comType = 1;
        siNewsNetOperate.getSiNewsList(CityUtils.getCityId(this), String.valueOf(comType), new NCallback<PaginationEntity<ComEbDynamicEntity>>(this,
                new TypeReference<PaginationEntity<ComEbDynamicEntity>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<ComEbDynamicEntity> data) {

                // A null reply leaves the current list and page as they are; otherwise the list is
                // replaced in place and the main page redraws its news.
                if (null != data) {

                    newsList.clear();
                    newsList.addAll(data.getList());

                    MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                    mainFragment.initNews();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                // Failures are only logged, under SiNewsActivity's name, with no toast; the
                // previous news stays on screen.
                LogUtil.e(SiNewsActivity.class.getSimpleName(), errorMessage);
            }
        });
    }

    /**
     * The whole scanned string, prefix included, is passed to YtjLoginActivity as "ytjCode",
     * inside the agent that LoginManager.run is given.
     */
    private void ytjLogin(final String ytjCode) {
        LoginManager.run(this, new LoginAgent() {

            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, YtjLoginActivity.class);
                intent.putExtra("ytjCode", ytjCode);
                HomeActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 扫一扫获取订单信息
     *
     * @param code 扫描结果
     */
    private void orderByScan(String code) {
        // Sends the scanned text to the server with the session cookie; a non-null result opens
        // OrderScanActivity with its order entity under the "MedStoreOrderEntity" key, and a null
        // result opens nothing.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        OrderScanNetOperate orderScanNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                OrderScanNetOperate.class).setCookie(cookieStore).create();
        if (null == orderScanNetOperate) {
            return;
        }

        QrCodeDto codeDto = new QrCodeDto();
        codeDto.setQrCodeStr(code);

        orderScanNetOperate.queryCode(codeDto, new NCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult data) {
                if (null != data) {
                    Intent orderIntent = new Intent();
                    orderIntent.setClass(HomeActivity.this, OrderScanActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", data.getMedStoreOrderEntity());
                    orderIntent.putExtras(bundle);
                    HomeActivity.this.startActivity(orderIntent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(MineFragment.class.getSimpleName(), errorMessage);
            }
        });
    }

    /**
     * Prompts the user to authenticate the given person. The layout is inflated into popView on
     * each call, but the popup keeps the view from its creation, so the note and button are looked
     * up through getContentView.
     */
    private void showNeedAuthAlert(String note, final PersonInfoEntity personInfoEntity) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
        // The popup is set up only in this branch, the first time it is created. Later calls
        // re-show the same instance with this call's note and person.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of the visible frame's right edge, for example 1080 px gives
            // 864 px; the height wraps the content.
            popupWindowNeedAuth.setWidth(calculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // A transparent background, with the touch interceptor below: returning true for
            // ACTION_OUTSIDE consumes taps outside the popup so they do not dismiss it, while
            // focus still lets the back key close it.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // 拦截窗口外的点击
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // Restores full opacity on the same lp object that was dimmed when the popup was
            // shown.
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 在dismiss中恢复透明度
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        TextView textViewNote = (TextView) popupWindowNeedAuth.getContentView().findViewById(R.id.textViewNote);
        textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        textViewNote.setText(note);

        View buttonOkay = popupWindowNeedAuth.getContentView().findViewById(R.id.buttonOkay);
        // The click listener is set again on every call, so it captures this call's
        // personInfoEntity rather than the one from the call that created the popup.
        buttonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowNeedAuth.dismiss();
                // The agent's success and error callbacks are empty; only onLocalFlow acts here,
                // opening InsuranceAuthInfoActivity for this person with directSelect false.
                new ECardAgent(HomeActivity.this, personInfoEntity) {
                    @Override
                    protected void onApplySuccess(PersonInfoEntity personInfoEntityRsp) {

                    }

                    @Override
                    protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {

                    }

                    @Override
                    protected void onLocalFlow() {
                        // 本地流程，去认证页
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, InsuranceAuthInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfoEntity);
                        bundle.putBoolean("directSelect", false);
                        intent.putExtras(bundle);
                        // This request code must match the cases in onActivityResult and
                        // onAgentEvent. Those cases prompt again if the person is still not
                        // authenticated.
                        startActivityForResult(intent, InsuranceAuthInfoActivity.REQUEST_CODE_AUTH);
                    }
                }.startCheck();
            }
        });

        // Shows only when not already on screen; the window is dimmed to 0.3 alpha first, and lp
        // keeps those attributes for the dismiss listener.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            // 设置背景颜色变暗
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            // 弹出窗口并设置popwindow的显示位置
            popupWindowNeedAuth.showAtLocation(layoutMain,
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The notice check runs only after the update flow ends, either because the app is current or
     * because the user dismissed the update; no other path in this file reaches checkNotice.
     */
    private void checkPkgUpdate() {
        UpdateHelper updateHelper = new UpdateHelper(this);
        updateHelper.setCallback(new UpdateHelper.IUpdateCallback() {
            @Override
            public void onUptoLatest() {
                checkNotice();
            }

            @Override
            public void onDismissUpdate() {
                checkNotice();
            }
        });
        updateHelper.checkUpdate();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initEvent; the bus unregister uses the same version test
        // as onCreate.
        unregisterReceiver(broadcastReceiver);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave the app. The first shows the exit hint and sets the
        // flag; the second sends the "SIMOBILE_EXIT_ACTION" broadcast, clears the image memory
        // cache and calls super. For example, presses at 0 ms and 1500 ms exit, while presses at 0
        // ms and 2500 ms show the hint twice because the reset has run in between.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent();
            intent.setAction("SIMOBILE_EXIT_ACTION");
            ImageLoader.getInstance().clearMemoryCache();
            sendBroadcast(intent);
            super.onBackPressed();
        }
        toast = Toast.makeText(this, getResources().getString(R.string.action_exit), Toast.LENGTH_LONG);
        if (!doubleBackToExitPressedOnce) {
            toast.show();
        }
        this.doubleBackToExitPressedOnce = true;

        // Each press posts its own reset 2000 ms later, so the flag clears two seconds after the
        // press that set it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Takes the right edge of the visible display frame as the width, which matches the frame
     * width when the frame starts at x = 0.
     */
    private int calculateScreenWidth() {
        //获得当前屏幕的显示区域
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        int width = rect.right;
        return width;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled; any other code falls to default and does nothing beyond
        // the super call.
        switch (requestCode) {
            case REQUEST_CODE_MAIN_DIY:
                if (resultCode == RESULT_OK) {
                    // The list from the result replaces the field object, so fragments calling
                    // getDiyEntryList afterwards get the new list; both fragments are then told to
                    // redraw.
                    diyEntryList = (List<MainEntryModel>) data.getSerializableExtra("diyEntryList");
                    MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                    mainFragment.initMenus();
                    ServiceFragment menuFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                    menuFragment.diyListNotifyDataSetChanged();
                }
                break;
            case REQUEST_CODE_MAIN_SCAN: {
                //处理扫描结果
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("value");
                    if (null != code) {
                        // Scanned codes beginning with "YTJ$$" go to ytjLogin with the full code,
                        // and anything else is sent to the server as an order code; for example
                        // "YTJ$$abc" calls ytjLogin("YTJ$$abc").
                        if (code.startsWith("YTJ$$")) {
                            ytjLogin(code);
                        } else {
                            orderByScan(code);
                        }
                    }
                }
                break;
            }
            case InsuranceAuthInfoActivity.REQUEST_CODE_AUTH:
                // 认证页返回后仍未认证，再次提示
                if (resultCode == RESULT_OK) {
                    // Uses the insurance_addmod_auth_req message filled with the person's name,
                    // where loadH5CheckPwd and gotoClick use the req2 or req3 variants.
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    boolean isAuth = personInfoEntity.isAuth();
                    if (!isAuth) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoEntity.getName()), personInfoEntity);
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Bus counterpart of onActivityResult for the auth and entry-list codes, reading the result
     * Intent from the event. It can receive events only on API levels below 21, where onCreate
     * registers with the bus, and it has no scan case.
     */
    @Subscribe
    public void onAgentEvent(AgentEvent agentEvent) {
        switch (agentEvent.getRequestCode()) {
            case InsuranceAuthInfoActivity.REQUEST_CODE_AUTH:
                // 认证页返回后仍未认证，再次提示
                if (agentEvent.getResultCode() == RESULT_OK) {
                    Intent data = agentEvent.getData();
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    boolean isAuth = personInfoEntity.isAuth();
                    if (!isAuth) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoEntity.getName()), personInfoEntity);
                    }
                }
                break;
            case REQUEST_CODE_MAIN_DIY:
                if (agentEvent.getResultCode() == RESULT_OK) {
                    Intent data = agentEvent.getData();
                    diyEntryList = (List<MainEntryModel>) data.getSerializableExtra("diyEntryList");
                    MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                    mainFragment.initMenus();

                    ServiceFragment menuFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                    menuFragment.diyListNotifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the fee page for the given person with the session cookie and shows the loading
     * dialog until either callback hides it. A non-null reply is passed as text to
     * FeeWebviewActivity under "HOME_PAGE_HTML"; a null reply opens nothing.
     */
    private void startHrssFee(Context context, String name, String phone, String idCardNo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HrssNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                HrssNetOperate.class).setCookie(cookieStore).create();

        if (null == operate) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Arguments go in the order idCardNo, name, phone, which differs from this method's
        // parameter order.
        operate.payFee(idCardNo, name, phone, new NCallback<String>(HomeActivity.this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (null != data) {
                    Intent intent = new Intent();
                    intent.putExtra("HOME_PAGE_HTML", data);
                    intent.setClass(HomeActivity.this, FeeWebviewActivity.class);
                    HomeActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });

    }

    /**
     * Checks run in a fixed order: an unauthenticated person gets the auth prompt, an uninsured
     * one a toast, and only then is verification chosen. Auth channel "9" uses e-card signing; any
     * other channel, including null, uses the six-digit password dialog. Either path opens
     * eventContent with startJ2CActivity once verification succeeds.
     */
    private void loadH5CheckPwd(final String eventContent, final String title, final PersonInfoEntity personInfoEntity) {

        if (!personInfoEntity.isAuth()) {
            showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2),
                    personInfoEntity.getName()), personInfoEntity);
            return;
        }

        if (!personInfoEntity.isSitype()) {
            Toast.makeText(this, "暂不支持未参保用户！", Toast.LENGTH_LONG).show();
            return;
        }

        if ("9".equals(personInfoEntity.getAuthChannel())) {
            // 使用电子社保卡认证
            getSignForECard(eventContent, title, personInfoEntity);
        } else {
            // 使用密码验证
            showGridPwd(eventContent, title, personInfoEntity);
        }
    }

    /**
     * 请求电子社保卡认证
     *
     * @param personInfoEntity 被认证人
     */
    private void getSignForECard(final String eventContent, final String title, final PersonInfoEntity personInfoEntity) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        final EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class).setCookie(cookieStore).create();

        if (null == ecardNetOperate) {
            return;
        }
        String cityId = CityUtils.getCityId(HomeActivity.this);
        // The person's city id is overwritten with the saved city, parsed with Integer.parseInt.
        personInfoEntity.setCityId(Integer.parseInt(cityId));

        // The signing request carries the city, ID number and name, with the person's mgwId as the
        // sign number.
        ECardSignDto ecardSignDto = new ECardSignDto();
        ecardSignDto.setCityId(cityId);
        ecardSignDto.setIdNo(personInfoEntity.getIdCardNo());
        ecardSignDto.setName(personInfoEntity.getName());
        ecardSignDto.setSignNo(personInfoEntity.getMgwId());

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // 获取签名
        ecardNetOperate.getSign("5", "1", ecardSignDto,
                new NCallback<String>(HomeActivity.this, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String data) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (StrUtil.isNotEmpty(data)) {

                            // The signed string is appended after a '?' to the address from
                            // getLogoutValidatePwd(). A null or empty sign hides the loading dialog and
                            // starts nothing.
                            EsscSDK.getInstance().startSdk(HomeActivity.this, Biap.getInstance()
                                    .getLogoutValidatePwd() + "?" + data, new ESSCCallBack() {
                                @Override
                                public void onESSCResult(String result) {
                                    // The SDK result is parsed as JSON; only actionType "009"
                                    // closes the SDK and opens the entry page, and other action
                                    // types are ignored here.
                                    JSONObject resultObj = JSONObject.parseObject(result);
                                    String actionType = resultObj.getString("actionType");
                                    resultObj.getString("busiSeq");

                                    if ("009".equals(actionType)) {
                                        EsscSDK.getInstance().closeSDK();
                                        AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                            Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(HomeActivity.class, errorMessage);

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    private void showGridPwd(final String eventContent, final String title, final PersonInfoEntity personInfoEntity) {
        pwdEventContent = eventContent;
        pwdTitle = title;
        pwdPersonInfoEntity = personInfoEntity;
        // The dialog and all its listeners are built only in this branch. Later calls just set the
        // keyboard mode and show it again; the listener opens the entry of the latest call.
        if (dialogPassword == null) {
            // Width is 80 percent of the display width, for example 1080 px gives 864 px. Touches
            // outside do not cancel the dialog, so only the close icon or a full code ends it.
            dialogPassword = new Dialog(this, R.style.no_title_dialog_bg);
            dialogPassword.setCanceledOnTouchOutside(false);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Window window = dialogPassword.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (dm.widthPixels * 0.80);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.alpha = 1f;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            dialogPassword.setContentView(R.layout.view_dialog_verify_gridpwd);
            final GridPasswordView gridPwdView = (GridPasswordView) dialogPassword.findViewById(R.id.gridPwdView);
            gridPwdView.setPasswordType(PasswordType.NUMBER);
            gridPwdView.setOnPasswordChangedListener(
                    new GridPasswordView.OnPasswordChangedListener() {
                        @Override
                        public void onTextChanged(String password) {
                            // The dialog closes on the sixth digit, and verification uses the
                            // fields set by the latest showGridPwd call, not the arguments of the
                            // call that built the listener.
                            if (password.length() == 6) {
                                dialogPassword.dismiss();
                                verifyPwdAndOpen(pwdEventContent, pwdTitle, pwdPersonInfoEntity, password);
                            }
                        }

                        @Override
                        public void onInputFinish(String psw) {
                        }
                    });
            ImageView imageViewClose = (ImageView) dialogPassword.findViewById(R.id.imageViewClose);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPassword.dismiss();
                }
            });
            dialogPassword.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Hides the keyboard at once and again 200 ms later, and empties the grid so
                    // the next show starts blank.
                    hideInputMethod();
                    gridPwdView.clearPassword();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideInputMethod();
                        }
                    }, 200);
                }
            });
        }

        // Asks for the keyboard each time the dialog is shown, including reuses of the same
        // dialog.
        dialogPassword.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogPassword.show();
    }

    /**
     * PasswordUtil RSA-encrypts the password before it is sent with the session cookie. Only a
     * reply of true opens the page; false or null shows a wrong-password toast. A failure hides
     * the loading dialog and toasts through the usual error filter.
     */
    private void verifyPwdAndOpen(final String eventContent, final String title, final PersonInfoEntity personInfoEntity, String pwd) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).setCookie(cookieStore).create();

        if (null == operate) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.verifyPwd(PasswordUtil.encryptByRSA(pwd), new NCallback<Boolean>(this, new TypeReference<Boolean>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (data != null && data) {
                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                } else {
                    Toast.makeText(HomeActivity.this, "电子社保卡密码错误，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });

    }



    private void checkNotice() {
        HomeDataFetchUnify homeDataFetchUnify = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                HomeDataFetchUnify.class).create();
        if (null == homeDataFetchUnify) {
            return;
        }

        // The request names platform 1 and the saved city, and adds the installed versionName when
        // the package lookup succeeds; a failed lookup sends no version.
        final GetComNoticeRequest request = new GetComNoticeRequest();
        request.setPlateform(1);
        request.setCityId(Long.parseLong(CityUtils.getCityId(this)));
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != packageInfo) {
            request.setVersion(packageInfo.versionName);
        }

        homeDataFetchUnify.getNotice(request, new NCallback<GetComNoticeResponse>(this, new TypeReference<GetComNoticeResponse>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, GetComNoticeResponse data) {
                if (null != data) {
                    // Type 1 goes to MainFragment as a per-version readme, type 2 is a daily
                    // notice, and any other type is ignored.
                    if (data.getType() == 1) {
                        // 按版本显示说明
                        MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                        mainFragment.showReadmeByVersion(data);
                    } else if (data.getType() == 2) {
                        // 每天最多显示一次的通告
                        String lastNotice = NoticeUtil.getLastNotice(HomeActivity.this);
                        // Dates are compared as eight-digit yyyyMMdd strings, so the notice
                        // appears at most once per calendar day on this device; the date is saved
                        // right after showNotice is called.
                        String currentDate = DateUtil.getCurrentDate("yyyyMMdd");
                        if (!currentDate.equals(lastNotice)) {
                            showNotice(data);
                            // 记录当天已显示
                            NoticeUtil.saveLastNotice(HomeActivity.this, currentDate);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                LogUtil.e(HomeActivity.class.getSimpleName(), errorMessage);
            }
        });
    }

    /**
     * Shows the notice popup, creating it on the first call. Title, text and button are bound
     * inside the creation branch, so they come from the rspData of that first call, and later
     * calls re-show the same popup.
     */
    private void showNotice(final GetComNoticeResponse rspData) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popViewNotice = (RelativeLayout) inflater.inflate(R.layout.view_home_notice_popup, null);
        if (popupWindowNotice == null) {
            popupWindowNotice = new PopupWindow(popViewNotice);
            // Same sizing as the auth popup: four fifths of the visible frame's right edge, for
            // example 1080 px gives 864 px.
            popupWindowNotice.setWidth(calculateScreenWidth() * 4 / 5);
            popupWindowNotice.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindowNotice.update();
            popupWindowNotice.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNotice.setOutsideTouchable(false);
            popupWindowNotice.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNotice.setFocusable(true);
            // 拦截窗口外的点击
            popupWindowNotice.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            popupWindowNotice.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 在dismiss中恢复透明度
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

            TextView textViewTitle = (TextView) popViewNotice.findViewById(R.id.textViewTitle);
            // The title view is hidden when the title is empty.
            if (StrUtil.isNotEmpty(rspData.getTitle())) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(rspData.getTitle());
            } else {
                textViewTitle.setVisibility(View.GONE);
            }
            TextView textViewTips = (TextView) popViewNotice.findViewById(R.id.textViewNote);
            textViewTips.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Concatenating with an empty string yields a String for any content; a null content
            // shows as "null".
            textViewTips.setText("" + rspData.getContent());

            Button buttonOkay = (Button) popViewNotice.findViewById(R.id.buttonOkay);
            // With a detail URL the button opens AdContentActivity with that URL and the title
            // after dismissing; without one it only dismisses.
            buttonOkay.setText(getString(StrUtil.isNotEmpty(rspData.getDetailUrl())
                    ? R.string.main_notice_detail : R.string.main_notice_know));
            buttonOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowNotice.dismiss();
                    if (StrUtil.isNotEmpty(rspData.getDetailUrl())) {
                        Intent intent = new Intent();
                        intent.putExtra("AdContentUrl", rspData.getDetailUrl());
                        intent.putExtra("title", rspData.getTitle());
                        intent.setClass(HomeActivity.this, AdContentActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        // Same dimming as the auth popup; lp is replaced here, so whichever popup showed last owns
        // the attributes restored on dismiss.
        if (popupWindowNotice != null && !popupWindowNotice.isShowing()) {
            // 设置背景颜色变暗
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            // 弹出窗口并设置popwindow的显示位置
            popupWindowNotice.showAtLocation(layoutMain,
                    Gravity.CENTER, 0, 0);
        }
    }

    public void openWechat() {
        // When the package is absent, a toast says so and nothing starts.
        boolean hasInstalledWeixin = isWeixinAvailable(this);
        if (hasInstalledWeixin) {
            Intent intent = new Intent();
            // This opens the launcher activity of the package that isWeixinAvailable looks for.
            // NEW_TASK starts it in its own task.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.settings_wechat_not_install, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断微信是否安装
     *
     * @param context 上下文
     * @return boolean
     */
    private boolean isWeixinAvailable(Context context) {
        // Scans every installed package for the exact name "com.tencent.mm"; a null list counts as
        // not installed. From Android 11 the returned list holds only packages visible to this
        // app.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获得屏幕亮度
     *
     * @param activity 当前活动的activity(必须)
     * @return 亮度
     */
    private int getLight(Activity activity) {
        // screenBrightness is a 0 to 1 float, or -1 for the system default, so 0.5 gives 127 and
        // -1 gives -255.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        return (int) (lp.screenBrightness * 255);
    }

    /**
     * 设置屏幕亮度
     *
     * @param activity 当前活动的activity(必须)
     * @param light    亮度值(0-255)
     */
    private void setLight(Activity activity, int light) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Converts back by dividing by 255: 127 gives about 0.498, and -255 gives about -1, which
        // hands brightness back to the system setting.
        lp.screenBrightness = light * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * @return 自定义功能
     */
    public List<MainEntryModel> getDiyEntryList() {
        return diyEntryList;
    }


    /**
     * @return 全量功能
     */
    public List<MainEntryModel> getTotalEntryList() {
        // ServiceFragment owns the full entry list; this only forwards the call.
        ServiceFragment menuFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
        return menuFragment.getTotalEntryList();
    }

    /**
     * @return 政务动态
     */
    public List<ComEbDynamicEntity> getNewsList() {
        return newsList;
    }

    /**
     * Entry point for every menu tap: an empty eventType or eventContent shows a "not open" toast
     * and stops. Before the privacy policy has been accepted, the dialog opens 200 ms later; after
     * that the permission check runs at once, and gotoClick follows it.
     */
    public void executeFunc(final String eventType, final String eventContent, final String title) {
        if (StrUtil.isEmpty(eventType) || StrUtil.isEmpty(eventContent)) {
            Toast.makeText(this, R.string.main_title_not_open, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("init", Context.MODE_PRIVATE);
        String privacyPolicyFlag = sharedPreferences.getString("PRIVACY_POLICY_FLAG", "");
        if (StrUtil.isEmpty(privacyPolicyFlag)) {
            //显示隐私政策
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyPolicyDialog(eventType, eventContent, title);
                }
            }, 200);
        } else {
            getPermission(eventType, eventContent, title);
        }
    }

    /**
     * Accepting stores "1" under "PRIVACY_POLICY_FLAG" with a synchronous commit, so the next
     * executeFunc skips the dialog, then initialises UMConfigure and carries on with the tapped
     * entry. The second listener is empty, so declining runs nothing here.
     */
    private void showPrivacyPolicyDialog(final String eventType, final String eventContent, final String title) {
        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(this)
                .setButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mySharePreferences = getSharedPreferences("init", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharePreferences.edit();
                        editor.putString("PRIVACY_POLICY_FLAG", "1");
                        editor.commit();
                        UMConfigure.init(HomeActivity.this, UMConfigure.DEVICE_TYPE_PHONE, ""); //初始化友盟统计的sdk
                        getPermission(eventType, eventContent, title);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

        // Size is set after show, at nine tenths of the visible width and two thirds of the
        // visible bottom edge; a 1080 by 1920 frame gives 972 by 1280.
        PrivacyPolicyDialog privacyDialog = builder.create();
        privacyDialog.show();
        privacyDialog.setWidthAndHeight(calculateScreenWidth() * 9 / 10, calculateScreenHeight() * 2 / 3);
    }

    private void getPermission(String eventType, String eventContent, String title) {
        // Below API 23 permissions are granted at install, so the entry opens at once. From 23 the
        // group check must pass first; if it fails, a toast asks for the permissions and the tap
        // is not replayed from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkPermissionArray(this, permissionArray, 16)) {
                gotoClick(eventType, eventContent, title);
            } else {
                Toast.makeText(this, "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
            }
        } else {
            gotoClick(eventType, eventContent, title);
        }
    }

    /**
     * Type "1" picks a native screen by eventContent. Type "2" opens eventContent as a plain web
     * page with no checks, and the "3" family opens it through startJ2CActivity with increasing
     * checks. Most native cases run inside LoginManager.run, whose agent's execute starts the
     * screen; cases "0", "1" and "106" to "109" run without it. Unknown types and contents do
     * nothing.
     */
    private void gotoClick(final String eventType, final String eventContent, final String title) {
        if ("1".equals(eventType)) {
            Intent intent = new Intent();
            // A switch on a String throws on null; executeFunc rejects empty content before this
            // runs.
            switch (eventContent) {
                case "0":
                    // "0" switches to the service tab instead of starting an activity.
                    switchPage(MAIN_TAB_POS_SERVICE);
                    break;
                case "1":
                    // 预约挂号
                    intent.setClass(HomeActivity.this, HospitalListActivity.class);
                    intent.putExtra("from", "REG");
                    intent.putExtra("title", getString(R.string.register_hospital_title));
                    startActivity(intent);
                    break;
                case "2":
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            // 智能候诊
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, IntelligentWaitingActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "3":
                    // 门诊缴费
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ClinicPaymentListActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "4":
                    // 检查报告
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ReportListActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "5":
                    // 住院预缴费
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, InHosMainActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "6":
                    // 我的预约
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, OrderManagementActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "7":
                    // 扫一扫
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ScannerActivity.class);
                            // The scan result comes back to onActivityResult under
                            // REQUEST_CODE_MAIN_SCAN.
                            HomeActivity.this.startActivityForResult(intent, REQUEST_CODE_MAIN_SCAN);
                        }
                    });
                    break;
                case "8":
                    // 优惠券
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, GetOfferListActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "9":
                    // 电子社保卡
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, InsuranceQrListActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "11":
                    //网上签章
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, NetCertifyActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "12":
                    //技能提升补贴
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, SkillUpActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "13":
                    //失业待遇
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, UnemployDealActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "14":
                    // 缴费
                    LoginManager.run(this, new LoginAgent() {

                        @Override
                        public void execute() {
                            // Uses the cached self person if present; otherwise it loads the
                            // default person and reads the cache again in the success callback.
                            // Without a person, nothing opens and no message is shown.
                            if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                                PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfoEntity != null) {
                                    startHrssFee(HomeActivity.this, personInfoEntity.getName(), personInfoEntity.getPhone(), personInfoEntity.getIdCardNo());
                                }
                            } else {
                                // 先请求默认人员缓存，再进行支付操作
                                new DefaultInsuranceAgent(HomeActivity.this) {

                                    @Override
                                    protected void onGetDataSuccess(PersonInfoEntity personInfoEntityRsp) {
                                        PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                                        if (personInfoEntity != null) {
                                            startHrssFee(HomeActivity.this, personInfoEntity.getName(), personInfoEntity.getPhone(), personInfoEntity.getIdCardNo());
                                        }

                                    }

                                    @Override
                                    protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {

                                    }
                                }.getData();
                            }
                        }
                    });
                    break;
                case "40":
                    // 社保查询
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            // Reuses the intent created before the switch instead of a new one.
                            intent.setClass(HomeActivity.this, SiQueryActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                case "71":
                    // 消息中心
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent msgIntent = new Intent();
                            msgIntent.setClass(HomeActivity.this, MessageCategoryListActivity.class);
                            HomeActivity.this.startActivity(msgIntent);
                        }
                    });
                    break;
                case "72":
                    // 我的收藏
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, FavoriteActivity.class);
                            HomeActivity.this.startActivity(intent);
                        }
                    });
                    break;
                // Shows a dialog that cannot be cancelled by back or outside taps; confirming
                // copies the app name to the clipboard as plain text and then calls openWechat.
                case "106":
                    // 微信公众号 绑定
                    new MaterialDialog.Builder(this)
                            .title(R.string.settings_wechat_title)
                            .content(R.string.settings_wechat_hint)
                            .positiveText(R.string.settings_wechat_goto)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // 取到剪切板管理器
                                    ClipboardManager clipboardManager = (ClipboardManager) HomeActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 放入文本到剪切板
                                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.app_name)));
                                    openWechat();
                                }
                            })
                            .negativeText(R.string.action_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();
                    break;
                case "107":
                    // 微信公众号提示
                    Toast.makeText(HomeActivity.this, getString(R.string.main_menu_wechat2), Toast.LENGTH_LONG).show();
                    break;
                case "108":
                    // 微信公众号提示
                    Toast.makeText(HomeActivity.this, getString(R.string.main_menu_wechat3), Toast.LENGTH_LONG).show();

                    break;
                case "109":
                    // 微信公众号提示
                    Toast.makeText(HomeActivity.this, getString(R.string.main_menu_wechat4), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        } else if ("2".equals(eventType)) {
            // 普通H5
            AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, eventContent, title, false);
        } else if ("2d".equals(eventType)) {
            // 需要默认电子社保卡信息
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // For "2d", the page opens with the last flag true once insurance data is
                    // cached; otherwise the default person is fetched first, and a failed fetch
                    // opens nothing.
                    if (InsuranceUtils.getInsurance(HomeActivity.this) != null) {
                        AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, eventContent, title, true);
                    } else {
                        // 查询默认电子社保卡信息
                        new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity personInfoEntityRsp) {
                                AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, eventContent, title, true);
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });

        } else if ("3y".equals(eventType)) {
            // 无需登录
            AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
        } else if ("3".equals(eventType)) {
            // 需要登录
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // "3" opens the page the same way as "3y", but only through the login agent.
                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                }
            });

        } else if ("3c".equals(eventType)) {
            // 需要登录且默认社保用户已认证
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // For "3c" the cached or freshly fetched self person must be authenticated,
                    // otherwise the req3 prompt shows and nothing opens; a failed fetch does
                    // nothing.
                    if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                        PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                        if (personInfoEntity != null) {
                            if (!personInfoEntity.isAuth()) {
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3),
                                        personInfoEntity.getName()), personInfoEntity);
                                return;
                            }
                            AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                        }
                    } else {
                        new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity personInfoEntityRsp) {
                                PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfoEntity != null) {
                                    if (!personInfoEntity.isAuth()) {
                                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3),
                                                personInfoEntity.getName()), personInfoEntity);
                                        return;
                                    }
                                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                                }
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });

        } else if ("3a".equals(eventType) || "3n".equals(eventType)) {
            // 需要已认证且已参保的人员
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // "3a" and "3n" are handled alike and also require the person to be insured;
                    // either failed check shows the req2 prompt and nothing opens.
                    if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                        PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                        if (personInfoEntity != null) {
                            if (!personInfoEntity.isAuth() || !personInfoEntity.isSitype()) {
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2),
                                        personInfoEntity.getName()), personInfoEntity);
                                return;
                            }
                            AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                        }
                    } else {
                        new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity personInfoEntityRsp) {
                                PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfoEntity != null) {
                                    if (!personInfoEntity.isAuth() || !personInfoEntity.isSitype()) {
                                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2),
                                                personInfoEntity.getName()), personInfoEntity);
                                        return;
                                    }
                                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                                }
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });
        } else if ("3p".equals(eventType)) {
            // 验证后打开
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // "3p" hands the self person to loadH5CheckPwd, which applies the auth and
                    // insured checks and then verifies by e-card or password before opening.
                    if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                        PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                        if (personInfoEntity != null) {
                            loadH5CheckPwd(eventContent, title, personInfoEntity);
                        }
                    } else {
                        new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity personInfoEntityRsp) {
                                PersonInfoEntity personInfoEntity = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfoEntity != null) {
                                    loadH5CheckPwd(eventContent, title, personInfoEntity);
                                }
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });
        } else if ("x".equals(eventType)) {
            // 第三方应用 税务
            Uri uri = Uri.parse("https://mtax.guangxi.chinatax.gov.cn:8443/static/pages/gxds/authlogin-sb.html?FxAppId=YOUR_APP_ID&v=1.0");
            // "x" opens a fixed external address in whichever app handles ACTION_VIEW;
            // eventContent and title are not used.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }

    }

    /**
     * Takes the bottom edge of the visible display frame as the height, used to size the privacy
     * dialog.
     */
    private int calculateScreenHeight() {
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        int height = rect.bottom;
        return height;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 16 matches the one passed in getPermission; a denial only shows the toast, and
        // other codes go to super.
        if (requestCode == 16) {
            if (!PermissionUtils.verifyPermissions(grantResults)) {
                Toast.makeText(this, "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public interface HomeDataFetchUnify {


        /**
         * Home content for a logged-in session; its response also carries the unread message count
         * used for the mine page badge.
         */
        @POST("/page/v1.0/home/{cityid}.do")
        void loadData(@Path("cityid") Long cityid, NCallback<HomePageResponseDto> response);

        /**
         * Home content without a session, for the same city id path.
         */
        @POST("/page/v1.0/home/{cityid}.action")
        void loadDataWithoutLogin(@Path("cityid") Long cityid, NCallback<HomePageResponseDto> response);

        @POST("/homebutton/v1.0/list/{cityId}.action")
        void getAllEntryList(@Path("cityId") String cityId, NCallback<List<MainEntryModel>> response);

        @POST("/homebutton/v1.0/def/{cityId}.action")
        void getDefaultEntryList(@Path("cityId") String cityId, NCallback<List<MainEntryModel>> response);

        @POST("/homebutton/v1.0/custom/{cityId}.do")
        void getDiyEntryList(@Path("cityId") String cityId, NCallback<List<MainEntryModel>> response);

        /**
         * Posts a ButtonRequest body for the city and reports a String result.
         */
        @POST("/homebutton/v1.0/put/{cityId}.do")
        void setDiyEntryList(@Path("cityId") String cityId, @Body ButtonRequest request, NCallback<String> response);

        /**
         * Paged lists take the page number as a string in the path.
         */
        @POST("/register/v1.0/getPageList/{pageno}.do")
        void loadDataOrderReg(@Path("pageno") String pageno, NCallback<PaginationEntity<HisRegisterEntity>> response);

        @POST("/balanceinfo/v1.0/getPageList/{pageno}.do")
        void loadDataOrderClinic(@Path("pageno") String pageno, NCallback<PaginationEntity<HisBalanceInfoEntity>> response);

        @POST("/scan/medicine/v1.0/getPageList/{pageno}.do")
        void loadDataOrderScan(@Path("pageno") String pageno, NCallback<PaginationEntity<MedStoreOrderEntity>> response);

        /**
         * Sends the platform, city and optional version in the body and returns one notice whose
         * type selects how it is shown.
         */
        @POST("/notice/v1.0/getNormalNotice.action")
        void getNotice(@Body GetComNoticeRequest request, NCallback<GetComNoticeResponse> response);

    }
}
