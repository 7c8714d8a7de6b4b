/*
 * The "mine" tab of the home screen: it inflates its layout, finds the account header and the menu
 * rows, and sends every tap through one shared click listener. That listener first requires a
 * stored privacy-policy consent flag and the runtime permission check, then opens the screen for
 * the tapped view. Rows that need an account are handed to LoginManager.run as LoginAgent
 * callbacks. The header shows the login state, the avatar and the badge; lazyLoad switches them on
 * LoginModel.hasLogin(), and onResume and the host's setData call it. onCreateView must run
 * initView before initEvent, because the listeners are attached to views that initView finds.
 */
package com.neusoft.gopaylz.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.aboutus.FeedbackActivity;
import com.neusoft.gopaylz.account.AccountSettingActivity;
import com.neusoft.gopaylz.account.RegisterActivity;
import com.neusoft.gopaylz.account.data.ComMemberInfo;
import com.neusoft.gopaylz.address.AddressManagementActivity;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.ui.CircleImageView;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.ui.PrivacyPolicyDialog;
import com.neusoft.gopaylz.base.utils.IdcardUtils;
import com.neusoft.gopaylz.base.utils.PermissionUtils;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaylz.coupon.CouponCenterActivity;
import com.neusoft.gopaylz.favorite.FavoriteActivity;
import com.neusoft.gopaylz.function.account.LoginAgent;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.doctor.data.BitmapCache;
import com.neusoft.gopaylz.home.HomeActivity;
import com.neusoft.gopaylz.home.OrderManagementActivity;
import com.neusoft.gopaylz.insurance.InsuranceManagementActivity;
import com.neusoft.gopaylz.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopaylz.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaylz.message.MessageCategoryListActivity;
import com.neusoft.gopaylz.orderscan.ScannerActivity;
import com.neusoft.gopaylz.settings.SettingsActivity;
import com.neusoft.gopaylz.siquery.SiBaseQueryActivity;
import com.umeng.commonsdk.UMConfigure;

/**
 * Fragment shown as one page of HomeActivity; onResume casts the host to HomeActivity, so it must
 * only be attached to that activity.
 */
public class MineFragment extends SiHomeFragment {

    /**
     * Root of the inflated layout; it stays null until onCreateView runs, and lazyLoad and
     * setMsgBadge use that null as their "no view yet" guard.
     */
    private View mView;

    private LinearLayout layoutUserInfo;
    private RelativeLayout layoutNameAndScore, layoutFamilyMember;
    private RelativeLayout layoutSiPwd, layoutLicence, layoutCouponCenter;
    private RelativeLayout layoutAddress, layoutOrders, layoutMyFavorite;
    private RelativeLayout layoutScan, layoutBaseQuery, layoutMsgCenter;
    private RelativeLayout layoutFeedback, layoutShareFtf, layoutSettings;
    private LinearLayout layoutTel;
    private ImageView imageViewLevel, imageViewMsgCenterBadge, buttonShare;
    private TextView textViewName, textViewAccLabel, textViewUserName, textViewNickName;
    private TextView textViewSiType;
    private Button buttonLogin, buttonRegister;
    private CircleImageView imageViewName;
    /**
     * Host activity captured in initView and used as the Context for most screen launches and
     * dialogs.
     */
    private Context mActivity;

    /**
     * Volley queue created in initView for each new view and stopped in onDestroyView, so its life
     * matches the view, not the fragment.
     */
    private RequestQueue queue;
    private ImageLoader imageLoader;

    private DrugLoadingDialog loadingDialog;

    /**
     * Kept in a field so the listener on the dialog's own background can dismiss the same
     * instance; each call to showShareDialog replaces it.
     */
    private Dialog dialogShare;

    /**
     * One listener shared by every clickable view; it dispatches on the clicked view's id.
     */
    private View.OnClickListener menuOnClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_home_mine, container, false);

        // Order matters: initEvent calls setOnClickListener on fields that initView assigns, so
        // swapping the two would throw a NullPointerException.
        initView();
        initData();
        initEvent();
        // isInit is set before super.isCanLoadData() runs, so that call already sees the view as
        // built.
        isInit = true;
        super.isCanLoadData();
        return mView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the queue was built for this view; the next view builds its own
        queue.stop();
    }

    @Override
    protected void initView() {
        layoutNameAndScore = (RelativeLayout) mView.findViewById(R.id.layoutNameAndScore);
        imageViewName = (CircleImageView) mView.findViewById(R.id.imageViewName);
        textViewName = (TextView) mView.findViewById(R.id.textViewName);
        layoutUserInfo = (LinearLayout) mView.findViewById(R.id.layoutUserInfo);
        textViewUserName = (TextView) mView.findViewById(R.id.textViewUserName);
        textViewNickName = (TextView) mView.findViewById(R.id.textViewNickName);
        imageViewLevel = (ImageView) mView.findViewById(R.id.imageViewLevel);
        textViewSiType = (TextView) mView.findViewById(R.id.textViewSiType);

        textViewAccLabel = (TextView) mView.findViewById(R.id.textViewAccLabel);
        buttonRegister = (Button) mView.findViewById(R.id.buttonRegister);
        buttonLogin = (Button) mView.findViewById(R.id.buttonLogin);
        buttonShare = (ImageView) mView.findViewById(R.id.buttonShare);

        layoutFamilyMember = (RelativeLayout) mView.findViewById(R.id.layoutFamilyMember);
        layoutSiPwd = (RelativeLayout) mView.findViewById(R.id.layoutSiPwd);
        layoutLicence = (RelativeLayout) mView.findViewById(R.id.layoutLicence);
        layoutCouponCenter = (RelativeLayout) mView.findViewById(R.id.layoutCouponCenter);
        layoutAddress = (RelativeLayout) mView.findViewById(R.id.layoutAddress);
        layoutOrders = (RelativeLayout) mView.findViewById(R.id.layoutOrders);
        layoutMyFavorite = (RelativeLayout) mView.findViewById(R.id.layoutMyFavorite);
        layoutScan = (RelativeLayout) mView.findViewById(R.id.layoutScan);
        layoutBaseQuery = (RelativeLayout) mView.findViewById(R.id.layoutBaseQuery);
        layoutMsgCenter = (RelativeLayout) mView.findViewById(R.id.layoutMsgCenter);
        layoutFeedback = (RelativeLayout) mView.findViewById(R.id.layoutFeedback);
        layoutShareFtf = (RelativeLayout) mView.findViewById(R.id.layoutShareFtf);
        layoutSettings = (RelativeLayout) mView.findViewById(R.id.layoutSettings);
        layoutTel = (LinearLayout) mView.findViewById(R.id.layoutTel);

        imageViewMsgCenterBadge = (ImageView) mView.findViewById(R.id.imageViewMsgCenterBadge);

        // Captured here, while the fragment is attached, so later listeners can use it without
        // calling getActivity() again.
        mActivity = getActivity();

        // A fresh queue for each created view; onDestroyView stops it, so it must be rebuilt here
        // every time the view is recreated.
        queue = Volley.newRequestQueue(getContext());
        imageLoader = new ImageLoader(queue, new BitmapCache());
        // A width of zero draws the circular avatar without a ring around it.
        imageViewName.setBorderWidth(0);

        // Loading提示框
        loadingDialog = DrugLoadingDialog.createProgrssDialog(mActivity);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // 点击事件监听器
        menuOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //第一次进入首页会先弹框，用户同意后再操作相关事件
                SharedPreferences sp = getActivity().getSharedPreferences("init", Context.MODE_PRIVATE);
                // An empty default means the user has never agreed; only the agree button in
                // showPrivacyPolicyDialog writes a non-empty value ("1").
                String isAgreePolicy = sp.getString("PRIVACY_POLICY_FLAG", "");
                if (StrUtil.isEmpty(isAgreePolicy)) {
                    //创建弹框
                    Handler handler = new Handler();
                    // The dialog is posted 200 ms later on a Handler created on the UI thread, and
                    // the tap itself is dropped by the return. The user must tap again after
                    // agreeing for the row to act.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPrivacyPolicyDialog();
                        }
                    }, 200);
                    return;
                }

                // getPermission returns false only on API 23 and above when the permission check
                // fails; it has already shown a toast, so the tap is simply discarded.
                if(!getPermission()){

                    return;
                }
                // One Intent is shared by the cases that launch directly; the LoginAgent cases
                // build their own Intent inside execute().
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.textViewName:
                    case R.id.imageViewName://点击用户头像、昵称，未登录时调到登录页面，登录后进入个人信息管理页面
                        // Avatar and name act as a login entry when signed out and as an
                        // account-settings entry when signed in; the early return keeps the
                        // settings screen from opening without an account.
                        if (!LoginModel.hasLogin()) {
                            // 拉起登录页面，由登录页面进行登录
                            LoginManager.startUnionLogin(mActivity);
                            return;
                        }
                        // 如果为已登录用户跳到登录信息页面
                        intent.setClass(mActivity, AccountSettingActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case R.id.buttonRegister://点击注册
                        intent.setClass(mActivity, RegisterActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.buttonLogin://点击登录，拉起登录页面
                        LoginManager.startUnionLogin(mActivity);
                        break;
                    case R.id.layoutFamilyMember://点击家庭成员
                        // Everything after this point in the case runs only through the
                        // LoginAgent.execute body that LoginManager.run receives, so this branch
                        // starts nothing by itself.
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转家庭成员管理页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, InsuranceManagementActivity.class);
                                intent.putExtra("isSelectMode", false);
                                mActivity.startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutSiPwd://点击社保密码
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转社保密码页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, InsurancePwdEntryActivity.class);
                                mActivity.startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutLicence://点击电子证照
                        // The licence page is a web view whose URL is the base from
                        // HttpHelper.loadCmclHttpUrl plus a fixed path, titled with the
                        // accinfo_licence string.
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到电子证照首页面
                                AppSiWebViewActivity.startJ2CActivity(mActivity, HttpHelper.loadCmclHttpUrl(getActivity()) + "/dianzizhengzhao/dianzizhengzhaoDzk.html", mActivity.getString(R.string.accinfo_licence), false);
                            }
                        });
                        break;
                    case R.id.layoutCouponCenter://点击优惠券中心
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到优惠券中心
                                Intent intent = new Intent();
                                intent.setClass(mActivity, CouponCenterActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutAddress://点击我的地址
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到收货/配送地址页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, AddressManagementActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutOrders://点击我的订单
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到订单管理页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, OrderManagementActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutMyFavorite:// 点击我的收藏
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, FavoriteActivity.class);
                                mActivity.startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutScan://点击扫码
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到扫码页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, ScannerActivity.class);
                                // Started from the host activity, so the result for this request
                                // code goes to the activity's onActivityResult, not this fragment's.
                                getActivity().startActivityForResult(intent, HomeActivity.REQUEST_CODE_MAIN_SCAN);
                            }
                        });
                        break;
                    case R.id.layoutBaseQuery://点击基础查询
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到基础查询页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, SiBaseQueryActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutMsgCenter://点击消息中心
                        LoginManager.run(mActivity, new LoginAgent() {
                            @Override
                            public void execute() {
                                // 跳转到消息分类列表页面
                                Intent intent = new Intent();
                                intent.setClass(mActivity, MessageCategoryListActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    // Feedback, settings, share and the phone row need no login, so they skip
                    // LoginManager.run.
                    case R.id.layoutFeedback://点击意见反馈
                        // 跳转到意见反馈页面
                        intent.setClass(mActivity, FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layoutShareFtf:
                    // The share row and the share button are two entry points to the same bottom
                    // dialog.
                    case R.id.buttonShare://点击立即分享
                        showShareDialog();
                        break;
                    case R.id.layoutSettings://点击设置
                        // 跳转设置页面
                        intent.setClass(mActivity, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layoutTel://点击联系我们
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call, so no call permission is needed here.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + getString(R.string.accinfo_tel)));
                        startActivity(intent);
                        break;
                    case R.id.textViewAccLabel://点击账号
                        // When signed out the label does nothing; lazyLoad also hides it in that
                        // state.
                        if (LoginModel.hasLogin()) {
                            // 如果为已登录用户跳到登录信息页面
                            intent.setClass(mActivity, AccountSettingActivity.class);
                            mActivity.startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // 未登录或者已登录用户昵称的点击事件
        textViewName.setOnClickListener(menuOnClickListener);
        // 未登录或者已登录用户的头像的点击事件
        imageViewName.setOnClickListener(menuOnClickListener);
        // 账号标签的点击事件
        textViewAccLabel.setOnClickListener(menuOnClickListener);
        // 点击登录
        buttonLogin.setOnClickListener(menuOnClickListener);
        // 点击注册
        buttonRegister.setOnClickListener(menuOnClickListener);
        // 点击"家庭成员"
        layoutFamilyMember.setOnClickListener(menuOnClickListener);
        // 点击社保密码
        layoutSiPwd.setOnClickListener(menuOnClickListener);
        // 点击电子证照
        layoutLicence.setOnClickListener(menuOnClickListener);
        // 点击优惠券
        layoutCouponCenter.setOnClickListener(menuOnClickListener);
        // 点击我的地址按钮
        layoutAddress.setOnClickListener(menuOnClickListener);
        // 点击订单管理按钮
        layoutOrders.setOnClickListener(menuOnClickListener);
        // 点击我的收藏
        layoutMyFavorite.setOnClickListener(menuOnClickListener);
        // 点击扫码按钮
        layoutScan.setOnClickListener(menuOnClickListener);
        // 点击基础查询按钮
        layoutBaseQuery.setOnClickListener(menuOnClickListener);
        // 点击消息中心按钮
        layoutMsgCenter.setOnClickListener(menuOnClickListener);
        // 点击意见反馈按钮
        layoutFeedback.setOnClickListener(menuOnClickListener);
        // 点击分享给朋友
        layoutShareFtf.setOnClickListener(menuOnClickListener);
        // 点击设置
        layoutSettings.setOnClickListener(menuOnClickListener);
        // “联系我们”点击事件监听
        layoutTel.setOnClickListener(menuOnClickListener);

        // “立即分享”按钮点击事件监听
        buttonShare.setOnClickListener(menuOnClickListener);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The header is rebuilt on every resume, so login or logout done on another screen shows
        // up when the user returns.
        lazyLoad();

        // Only signed-in users trigger the host's home data reload, passing false; the cast fails
        // with ClassCastException if the host is not a HomeActivity.
        if (LoginModel.hasLogin()) {
            ((HomeActivity) getActivity()).loadHomeDatas(false);
        }
    }

    /**
     * Public entry point for the host to refresh the header without the home data reload that
     * onResume also triggers.
     */
    public void setData() {
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Calls that arrive before onCreateView, or after mView was never set, are ignored instead
        // of touching views that do not exist.
        if (mView != null) {
            if (LoginModel.hasLogin()) {
                // 已登录
                if (buttonLogin != null && buttonRegister != null) {
                    buttonLogin.setVisibility(View.GONE);
                    buttonRegister.setVisibility(View.GONE);
                }

                if (textViewAccLabel != null) {
                    textViewAccLabel.setVisibility(View.VISIBLE);
                }

                if (textViewName != null) {
                    textViewName.setVisibility(View.GONE);
                }

                if (layoutUserInfo != null) {
                    layoutUserInfo.setVisibility(View.VISIBLE);

                    //设置用户账号
                    String maskedAccount = StringUtil.getMaskedIdNo(LoginModel.getLoginAccount());
                    // The account is shown masked by StringUtil.getMaskedIdNo rather than in full.
                    textViewUserName.setText(maskedAccount);
                    String nickname = LoginModel.getLoginName();
                    // An empty nickname hides its TextView, so no blank line is left under the
                    // account.
                    textViewNickName.setVisibility(StrUtil.isEmpty(nickname) ? View.GONE : View.VISIBLE);
                    textViewNickName.setText(nickname);

                    //设置用户等级
                    if (LoginModel.UserLevel.l2.equals(LoginModel.readUserLevel())) {
                        imageViewLevel.setImageResource(R.drawable.pic_user_level_1);
                    } else {
                        imageViewLevel.setImageResource(R.drawable.pic_user_level_0);
                    }

                    //设置用户参保类型
                    if(LoginModel.readAuthExtra()!=null){
                        textViewSiType.setText(LoginModel.readAuthExtra().getSiTypeName());
                        textViewSiType.setVisibility(View.GONE);
                    }
                }

                if (imageViewName != null) {
                    //用户身份证判断性别
                    String gender = IdcardUtils.getGenderByIdCard(LoginModel.getLoginAccount());
                    if ("M".equals(gender)) {
                        imageViewName.setImageResource(R.drawable.pic_man);
                    } else if ("F".equals(gender)) {
                        imageViewName.setImageResource(R.drawable.pic_wman);
                    } else {
                        imageViewName.setImageResource(R.drawable.pic_user);
                    }
                }

                if (layoutBaseQuery != null) {
                    ComMemberInfo comMember = LoginModel.Instance(getContext()).getExtInfo();

                    if (comMember != null && comMember.isQueryCard()) {
                        layoutBaseQuery.setVisibility(View.GONE);
                    } else {
                        layoutBaseQuery.setVisibility(View.GONE);
                    }
                }
            } else {
                // 未登录

                // 重设消息中心提醒
                setMsgBadge(0);


                // Signed out: the login and register buttons come back, the account label and user
                // block are hidden, and the name line shows the not-logged-in text.
                if (buttonLogin != null && buttonRegister != null) {
                    buttonLogin.setVisibility(View.VISIBLE);
                    buttonRegister.setVisibility(View.VISIBLE);
                }

                if (textViewAccLabel != null) {
                    textViewAccLabel.setVisibility(View.GONE);
                }

                if (textViewName != null) {
                    textViewName.setVisibility(View.VISIBLE);
                    // The text is set again on each pass, since the signed-in branch hides this
                    // view without changing its text.
                    textViewName.setText(R.string.accinfo_not_login);
                }

                if (layoutUserInfo != null) {
                    layoutUserInfo.setVisibility(View.GONE);
                }

                if (imageViewName != null) {
                    // 默认头像图片
                    imageViewName.setImageResource(R.drawable.pic_user);
                }
                if (layoutBaseQuery != null) {
                    layoutBaseQuery.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 设置消息中心提醒
     *
     * @param countNotReaded 未读消息数量
     */
    public void setMsgBadge(int countNotReaded) {
        // Both guards make this a no-op before the view exists, so the host may call it at any
        // time.
        if (mView != null) {
            if (imageViewMsgCenterBadge != null) {
                // Only visibility changes and no count is shown: for example 3 shows the dot,
                // while 0 or a negative value hides it.
                if (countNotReaded > 0) {
                    imageViewMsgCenterBadge.setVisibility(View.VISIBLE);
                } else {
                    imageViewMsgCenterBadge.setVisibility(View.GONE);
                }
            }


        }
    }

    // 立即分享对话框
    private void showShareDialog() {

        // A new Dialog is built on every tap using the bottomup_dialog style; the previous
        // instance in dialogShare is simply replaced.
        dialogShare = new Dialog(getActivity(), R.style.bottomup_dialog);
        dialogShare.setCanceledOnTouchOutside(true);
        Window window = dialogShare.getWindow();
        // Fresh params with full width, content height and bottom gravity make the dialog sit as a
        // sheet along the bottom edge of the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        // The window attributes are applied before setContentView so the layout is measured
        // against full width.
        window.setAttributes(layoutParams);
        dialogShare.setContentView(R.layout.view_bottomup_dialog_share_now);
        // Tapping the layout's own background closes the dialog, just as a touch outside does
        // through setCanceledOnTouchOutside.
        dialogShare.findViewById(R.id.layoutBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogShare != null && dialogShare.isShowing()) {
                    dialogShare.dismiss();
                }
            }
        });
        dialogShare.show();
    }

    // 隐私话框
    private void showPrivacyPolicyDialog() {

        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(getActivity());
        // The first listener handles agreement and the second handles refusal; the builder's
        // create() returns the dialog that is shown below.
        PrivacyPolicyDialog dialog = builder.setButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击同意：UmengConfig初始化
                SharedPreferences sp = getActivity().getSharedPreferences("init", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Any non-empty value lets the click listener's consent check pass on later taps.
                editor.putString("PRIVACY_POLICY_FLAG", "1");
                // commit() writes synchronously, so the flag is stored before the SDK is
                // initialised on the next line.
                editor.commit();
                // UMConfigure.init runs only after the user agrees, with the phone device type and
                // an empty string as its last argument.
                UMConfigure.init(getActivity(), UMConfigure.DEVICE_TYPE_PHONE, "");

                // Asks for the runtime permissions right after consent; the boolean result is not
                // used here, and the next menu tap checks them again.
                getPermission();

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击不同意：不做处理
            }
        }).create();

        // The size is set after show(), since the dialog's window is sized once it is displayed.
        dialog.show();

        // 隐私协议提示框适当宽高度
        dialog.setWidthAndHeight(calculateScreenWidth() * 9 / 10, calculateScreenHeight() * 2 / 3);
    }

    // 计算屏幕宽度
    private int calculateScreenWidth() {
        // Returns the right edge of the visible display frame, which equals its width only when
        // the frame starts at x = 0.
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }

    // 计算屏幕高度
    private int calculateScreenHeight() {
        // Returns the bottom edge of the visible frame, not bottom minus top, so any top inset
        // such as the status bar is counted in the value.
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.bottom;
    }

    /**
     * 6.0及6.0以上需要动态获取的权限
     */
    private String[] permissionArray = {
            //文件读写权限
            "android.permission.WRITE_EXTERNAL_STORAGE",
            //定位权限
            "android.permission.ACCESS_FINE_LOCATION",
            //相机权限
            "android.permission.CAMERA",
            //设备信息权限
            "android.permission.READ_PHONE_STATE"};

    /**
     * Returns true when no runtime check applies or all four permissions pass; otherwise it shows
     * a long toast and returns false so the caller can drop the action.
     */
    private boolean getPermission() {
        // Below API 23 (M) permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PermissionUtils.checkPermissionArray is given this fragment, the four permissions
            // and the value 16; a false result is treated as refused or blocked from asking again.
            if (!PermissionUtils.checkPermissionArray(this, permissionArray, 16)) {
                // 拒绝过或者不允许再弹框
                Toast.makeText(getActivity(), "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }
}
