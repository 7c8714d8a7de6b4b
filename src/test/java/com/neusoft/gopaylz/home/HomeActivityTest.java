/*
 * Covers HomeActivity through HomeTestSupport, a rule that gives access to the test server,
 * launches the activity and exposes its controller, tab selection and the text on screen. Tests
 * edit the server's data before launch to change what it answers, log in through ServerRule.login,
 * and use await for any content loaded from the server. The cases cover the once-a-day notice,
 * default and per-account entries, news and unread badges, status-bar colours per tab, refresh
 * after login, double back to exit, and the result of the entry editor.
 */
package com.neusoft.gopaylz.home;

import static com.neusoft.gopaylz.home.HomeTestSupport.app;
import static com.neusoft.gopaylz.base.ServerRule.await;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.home.HomeTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.utils.DateUtil;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.home.data.MainEntryModel;
import com.neusoft.gopaylz.home.utils.NoticeUtil;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;
import com.neusoft.gopaylz.main.AdContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final String ACCOUNT = "450202198503150013";

    @Rule
    public HomeTestSupport t = new HomeTestSupport();

    /**
     * The fourth tab, index 3, holds the unread badge in its custom view.
     */
    private static View mineBadge(HomeActivity home) {
        return ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).getCustomView().findViewById(R.id.tab_badge);
    }

    @Test
    public void startShowsFourTabsTheCityAndATypeTwoNoticeOncePerDay() {
        HomeActivity home = t.launch();
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals("450200", CityUtils.getCityId(home));
        await(() -> screenText().contains("系统维护通知"));
        assertEquals(DateUtil.getCurrentDate("yyyyMMdd"), NoticeUtil.getLastNotice(home));
        HomeTestSupport.tap(home.getString(R.string.main_notice_detail));
        assertEquals(AdContentActivity.class.getName(), HomeTestSupport.startedClass());
        // Tearing down the first activity and launching again on the same day must not show the
        // notice, because its last-shown date is already today.
        t.controller.pause().stop().destroy();
        t.launch();
        // The notice would arrive asynchronously, so the looper runs for at least 300 ms of wall
        // time before the test checks that it stayed away.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(screenText().contains("系统维护通知"));
    }

    @Test
    public void aTypeOneNoticeGoesToTheMainPage() {
        // Server data is edited under its own lock and before launch, so the activity's first
        // request already sees type 1.
        synchronized (t.server.data) {
            ((ObjectNode) t.server.data.withArray("homeNotices").get(0)).put("type", 1);
        }
        HomeActivity home = t.launch();
        // With type 1, the notice shows on the main page with its title and date, and the readme
        // view is shown.
        await(() -> screenText().contains("系统维护通知\n3月20日"));
        assertTrue(home.findViewById(R.id.textViewReadme).isShown());
    }

    @Test
    public void loggedOutTheCityDefaultsFillMainAndServiceTheNewsShowAndNoBadge() {
        HomeActivity home = t.launch();
        await(() -> screenText().contains("职工个人参保缴费证明打印\n灵活就业人员网上缴费") && screenText().contains("柳州市调整城乡居民医保缴费标准"));
        assertEquals(2, home.getNewsList().size());
        assertTrue(screenText().contains("电子社保卡上线啦"));
        t.selectTab(HomeActivity.MAIN_TAB_POS_SERVICE);
        await(() -> screenText().contains("我的应用\n电子社保卡") && screenText().contains("社保卡业务"));
        // When logged out with the default data, the full entry list holds 17 items.
        assertEquals(17, home.getTotalEntryList().size());
        assertTrue(mineBadge(home).getVisibility() != View.VISIBLE);
    }

    @Test
    public void loggedInTheAccountsOwnEntriesAndTheUnreadBadge() {
        login(ACCOUNT, "abc123");
        HomeActivity home = t.launch();
        // Logged in, the third entry comes from the account's own list, which holds the scan
        // entry.
        assertEquals("扫一扫", home.getDiyEntryList().get(2).getTitle());
        await(() -> mineBadge(home).getVisibility() == View.VISIBLE);
        await(() -> home.findViewById(R.id.imageViewMsgCenterBadge).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBuiltInEightWhenTheServerAnswersNone() {
        synchronized (t.server.data) {
            // When the server answers with no default entries, the activity falls back to its
            // eight built-in entries.
            t.server.data.with("homeDefaultEntries").removeAll();
        }
        List<MainEntryModel> entries = t.launch().getDiyEntryList();
        assertEquals(8, entries.size());
        assertTrue(entries.get(1).getEventContent().startsWith("https://portal.example/"));
    }

    @Test
    public void tabsSwitchPagesAndStatusBarColoursAndChoosingMineRefreshesIt() {
        HomeActivity home = t.launch();
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        assertEquals(home.getColor(R.color.blue_button), home.getWindow().getStatusBarColor());
        login(ACCOUNT, "abc123");
        t.selectTab(HomeActivity.MAIN_TAB_POS_SERVICE);
        assertEquals(home.getColor(R.color.black), home.getWindow().getStatusBarColor());
        t.selectTab(HomeActivity.MAIN_TAB_POS_MINE);
        assertEquals(StringUtil.getMaskedIdNo(ACCOUNT), ((TextView) home.findViewById(R.id.textViewUserName)).getText().toString());
    }

    @Test
    public void loginReloadsTheMenusAndFetchesTheSelfAndModifyRedrawsMine() {
        HomeActivity home = t.launch();
        login(ACCOUNT, "abc123");
        // Right after login the entry list is empty while the self record is fetched. The pause
        // and resume that follow reload the account's eight entries.
        await(() -> InsuranceUtils.getSelf(home) != null && home.getDiyEntryList().isEmpty());
        t.controller.pause().resume();
        await(() -> home.getDiyEntryList().size() == 8 && "扫一扫".equals(home.getDiyEntryList().get(2).getTitle()));
        ImageView level = home.findViewById(R.id.imageViewLevel);
        LoginModel.Instance(home).saveUserLevel("l1");
        // Saving level l1 and then broadcasting MAINACTIVITY_MODIFY_PERSONINFO makes the mine page
        // redraw its level icon from the saved value.
        app().sendBroadcast(new Intent("MAINACTIVITY_MODIFY_PERSONINFO"));
        await(() -> shadowOf(level.getDrawable()).getCreatedFromResId() == R.drawable.pic_user_level_0);
    }

    @Test
    public void backShowsTheExitToastAndASecondPressWithinTwoSecondsLeaves() {
        HomeActivity home = t.launch();
        home.onBackPressed();
        assertEquals(home.getString(R.string.action_exit), ShadowToast.getTextOfLatestToast());
        // Idling 2.1 s lets the two-second window lapse. The next press therefore only shows the
        // toast again, and the press after it, inside the new window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Leaving also broadcasts SIMOBILE_EXIT_ACTION.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "SIMOBILE_EXIT_ACTION".equals(i.getAction())));
    }

    @Test
    public void aDiyResultReplacesTheMenus() {
        HomeActivity home = t.launch();
        ArrayList<MainEntryModel> diy = new ArrayList<>(home.getDiyEntryList().subList(0, 2));
        // onActivityResult is called directly with the first two entries, as if the entry editor
        // had returned them. The main page then shows only those two.
        home.onActivityResult(HomeActivity.REQUEST_CODE_MAIN_DIY, Activity.RESULT_OK, new Intent().putExtra("diyEntryList", diy));
        await(() -> screenText().contains("电子社保卡\n职工个人参保缴费证明打印\n政务动态"));
        assertEquals(2, home.getDiyEntryList().size());
    }
}
