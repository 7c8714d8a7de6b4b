/*
 * Tests InsuranceQrListActivity, the list of the account's persons with card and QR actions per
 * row. open builds the screen through a controller kept in fields, so a test can later pause and
 * resume it, and waits until the adapter holds the expected row count. press renders a row with
 * the adapter's getView and clicks a button in it, which fires that row's listener without
 * scrolling. pull fakes the drag that triggers a refresh, and add presses the action bar's right
 * button. Each test edits server data or local login state and then asserts what the list, toasts,
 * dialogs or started intents show.
 */
package com.neusoft.gopaylz.insurance;

import static com.neusoft.gopaylz.insurance.EcardTestSupport.ZHANG;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.chooseEssc;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.awaitAlert;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.materialContent;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.person;
import static com.neusoft.gopaylz.account.AccountSupport.start;
import static com.neusoft.gopaylz.account.AccountSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.orderscan.LocalEcardQrActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsuranceQrListTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private InsuranceQrListActivity list;
    private ActivityController<InsuranceQrListActivity> controller;

    /**
     * Waits on the adapter count, not the view state, because rows arrive from the server
     * asynchronously; a wrong count makes the wait time out.
     */
    private ListView open(int count) {
        controller = Robolectric.buildActivity(InsuranceQrListActivity.class).setup();
        list = controller.get();
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.insuranceListView)).getRefreshableView();
        ServerRule.await(() -> view.getAdapter().getCount() == count);
        return view;
    }

    /**
     * getView is given no view to reuse, so each call builds a fresh row bound to that position,
     * and the click runs the listener for that position.
     */
    private void press(ListView view, int row, int button) {
        view.getAdapter().getView(row, null, view).findViewById(button).performClick();
    }

    /**
     * All events share one timestamp and x 100. The y values go 10 → 200 → 400 → 400, a 390-pixel
     * downward drag followed by release, which the pull-to-refresh view treats as a refresh
     * request.
     */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] s : steps) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, s[0], 100, s[1], 0));
        }
    }

    private void add() {
        list.getSupportActionBar().getCustomView().findViewById(R.id.actionBarRight).performClick();
    }

    /**
     * Renaming "1005" on the server shows up at index 4 only after a pull refresh. Adding an ID
     * card number that the form rejects gives insurance_data_err_idcard; changing its last digit
     * makes it save and close the form. After pause and resume the list reloads to six rows, with
     * the new person at index 5. A further add is refused with insurance_add_limited.
     */
    @Test
    public void listLoadsRefreshesAndTheAddedPersonIsListed() {
        login(ZHANG, "abc123");
        ListView view = open(5);
        PullToRefreshListView pull = list.findViewById(R.id.insuranceListView);
        person(rule.server, "1005").put("name", "王秀华");
        pull(pull);
        ServerRule.await(() -> "王秀华".equals(((PersonInfoEntity) view.getAdapter().getItem(4)).getName()));

        add();
        Intent addIntent = next(list, InsuranceBaseInfoActivity.class);
        assertEquals(InsuranceManagementActivity.OperaterType.add, addIntent.getSerializableExtra("OperaterType"));
        InsuranceBaseInfoActivity form = start(InsuranceBaseInfoActivity.class, addIntent);
        ((EditText) form.findViewById(R.id.editTextName)).setText("赵磊");
        ((EditText) form.findViewById(R.id.editTextIdCard)).setText("450202197505050055");
        form.findViewById(R.id.buttonSave).performClick();
        assertEquals(form.getString(R.string.insurance_data_err_idcard), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editTextIdCard)).setText("450202197505050054");
        form.findViewById(R.id.buttonSave).performClick();
        ServerRule.await(form::isFinishing);

        // Pause then resume is what reloads the list here; without it the count would stay at 5
        // and the wait would time out.
        controller.pause().resume();
        ServerRule.await(() -> view.getAdapter().getCount() == 6);
        assertEquals("赵磊", ((PersonInfoEntity) view.getAdapter().getItem(5)).getName());
        add();
        assertEquals(list.getString(R.string.insurance_add_limited), ShadowToast.getTextOfLatestToast());
    }

    /**
     * An account with no persons shows the empty view with its label. Add is refused with the
     * insurance_auth_face_err_auth toast instead of opening the form.
     */
    @Test
    public void emptyAccountShowsTheEmptyViewAndLevelL1CannotAdd() {
        login("450203199002020027", "new456");
        open(0);
        ServerRule.await(() -> list.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals("未查询到电子社保卡", ((TextView) list.findViewById(R.id.emptyLabel)).getText().toString());
        add();
        assertEquals(list.getString(R.string.insurance_auth_face_err_auth), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The local level is forced to l1 and the auth extra cleared first, so the l2 level and
     * siTypeName read later can only come from the bind. Choice "001" binds "1001" and gives it an
     * "SN" mgwId. A second dialog with the same route then appears, and choice "003" drops the
     * level back to l1 and clears auth on the server.
     */
    @Test
    public void cardActionOfAChannel9PersonBindsAndUnbindsThroughTheSignService() {
        login(ZHANG, "abc123");
        LoginModel.Instance(RuntimeEnvironment.getApplication()).saveUserLevel("l1");
        LoginModel.Instance(RuntimeEnvironment.getApplication()).saveAuthExtra(null);
        press(open(5), 0, R.id.buttonCard);
        chooseEssc("/base/info", "001");
        ServerRule.await(() -> LoginModel.readUserLevel() == LoginModel.UserLevel.l2);
        assertEquals("柳州市医保", LoginModel.readAuthExtra().getSiTypeName());
        assertTrue(person(rule.server, "1001").path("mgwId").asText().startsWith("SN"));
        chooseEssc("/base/info", "003");
        ServerRule.await(() -> LoginModel.readUserLevel() == LoginModel.UserLevel.l1);
        assertFalse(person(rule.server, "1001").path("auth").asBoolean());
    }

    /**
     * "1005" is marked authorised with channel "7" before the list loads. Row 1 opens
     * InsuranceAuthInfoActivity for that row's person, row 3 shows the insurance_auth_only_one
     * dialog, row 4 ("1005") is refused with ecard_auth_cannot_auth_again, and row 2 opens the
     * sign-service dialog.
     */
    @Test
    public void cardActionBranchesOnAuthorisation() {
        login(ZHANG, "abc123");
        person(rule.server, "1005").put("auth", true).put("authChannel", "7");
        ListView view = open(5);
        press(view, 1, R.id.buttonCard);
        ServerRule.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent auth = next(list, InsuranceAuthInfoActivity.class);
        assertEquals("李娜", ((PersonInfoEntity) auth.getSerializableExtra("personInfoEntity")).getName());

        press(view, 3, R.id.buttonCard);
        ServerRule.await(() -> list.getString(R.string.insurance_auth_only_one).equals(materialContent()));

        press(view, 4, R.id.buttonCard);
        ServerRule.await(() -> list.getString(R.string.ecard_auth_cannot_auth_again).equals(ShadowToast.getTextOfLatestToast()));

        press(view, 2, R.id.buttonCard);
        awaitAlert("/base/info");
    }

    /**
     * Row 0's QR action opens the "/qrcode" route dialog. Row 2 instead starts
     * LocalEcardQrActivity, which shows the name and the ID number with only its first four and
     * last four characters visible.
     */
    @Test
    public void qrActionOpensTheEcardQrRouteForChannel9ElseTheLocalQrScreen() {
        login(ZHANG, "abc123");
        ListView view = open(5);
        press(view, 0, R.id.buttonQr);
        awaitAlert("/qrcode");

        press(view, 2, R.id.buttonQr);
        ServerRule.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        LocalEcardQrActivity qr = start(LocalEcardQrActivity.class, next(list, LocalEcardQrActivity.class));
        assertEquals("张小明", ((TextView) qr.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("4502**********0035", ((TextView) qr.findViewById(R.id.textViewIdNo)).getText().toString());
    }
}
