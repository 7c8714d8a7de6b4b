/*
 * Shows web pages in a web-view activity. Static launchers put the URL, the title and a
 * title-hidden flag into intent extras and start the activity. The base activity then asks
 * genTenView for the page view, which is a RootTenView for type "root" and an AppTenView
 * otherwise, each filling its parent frame. startActivityWithParams can add the login token and
 * the insured person's ID number and name as query parameters before launching.
 */
package com.neusoft.gopaylz.jtcweb.subs.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.jtcweb.subs.view.AppTenView;
import com.neusoft.gopaylz.jtcweb.subs.view.RootTenView;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.text.MessageFormat;

public class AppSiWebViewActivity extends TenBaseSiWebViewActivity {
    private final String TAG = "JTJAppSiWebViewActivity";

    public static final String INTENT_PARAM_ID = "INTENT_PARAM_ID";

    /**
     * 启动方法
     *
     * @param context
     * @param url
     * @param title
     */
    public static void startJ2CActivity(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, AppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        // This form always keeps the title bar visible.
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", false);
        context.startActivity(intent);
    }

    /**
     * 启动方法--计算是否隐藏顶部标题栏
     *
     * @param context
     * @param url
     * @param title
     */
    public static void startJ2CActivity(Context context, String url, String title, boolean hiddenTitle) {
        Intent intent = new Intent();
        intent.setClass(context, AppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        context.startActivity(intent);
    }

    @Override
    protected TenView genTenView(Context context, String url, String type,
                                 String title, int index, String param2, boolean hiddenTitle) {
        // Putting the literal first keeps a null type from throwing, and such a type falls to the
        // AppTenView branch.
        if ("root".equals(type)) {
            RootTenView rootTenView = new RootTenView(this, url, type, title, index, param2, hiddenTitle);
            rootTenView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return rootTenView;
        } else {
            AppTenView appTenView = new AppTenView(this, url, type, title, index, param2, hiddenTitle);
            appTenView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return appTenView;
        }
    }

    /**
     * 启动方法--计算是否携带认证安全信息
     *
     * @param context
     * @param url
     * @param title
     * @param isCardParams
     */
    public static void startActivityWithParams(Context context, String url, String title, boolean isCardParams) {
        // Stays empty when card parameters are not asked for or no insurance record is found, so
        // the URL is then passed on unchanged.
        String cardInfoUrl = "";
        if (isCardParams) {
            PersonInfoEntity cardInfo = InsuranceUtils.getInsurance(context);
            if (cardInfo != null) {
                // The separator depends on whether the URL already has a query. For "page?a=1" it
                // is "&", giving "page?a=1&tokenid=T&aac002=N&aac003=M". For "page" it is "?".
                // Each value goes through Uri.encode, so characters such as "&" or spaces in a
                // name stay inside their parameter.
                cardInfoUrl = MessageFormat.format("{0}tokenid={1}&aac002={2}&aac003={3}", url.contains("?") ? "&" : "?",
                        Uri.encode(LoginModel.readLoginAuthDTO().getToken()), Uri.encode(cardInfo.getIdCardNo()), Uri.encode(cardInfo.getName()));
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, AppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url + cardInfoUrl);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        // Unlike the other launchers, this one sets an empty ID and no hidden-title extra.
        intent.putExtra(INTENT_PARAM_ID, "");
        context.startActivity(intent);
    }
}
