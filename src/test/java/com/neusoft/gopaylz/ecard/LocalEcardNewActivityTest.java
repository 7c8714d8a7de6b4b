/*
 * Tests the e-card screen, after logging in, for a person taken from the test server's persons
 * list. open maps that server record onto a PersonInfoEntity, lets startLocalEcard launch from a
 * plain host, and builds the screen from the intent it started. The screen's RecyclerView holds
 * six cells: scan, payment code, orders, settings, unbind, and a sixth whose content is hidden.
 * Helpers tap cells by position, feed a scan result back as if the scanner had returned it, and go
 * through the unbind confirmation. Unbinding an authenticated person finishes the screen with
 * RESULT_OK and also clears auth in the server's data.
 */
package com.neusoft.gopaylz.ecard;

import static com.neusoft.gopaylz.account.AccountSupport.next;
import static com.neusoft.gopaylz.account.AccountSupport.start;
import static com.neusoft.gopaylz.account.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.home.OrderManagementActivity;
import com.neusoft.gopaylz.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.orderscan.LocalEcardQrActivity;
import com.neusoft.gopaylz.orderscan.OrderScanActivity;
import com.neusoft.gopaylz.orderscan.ScannerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.InsuranceApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalEcardNewActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The screen as startLocalEcard opens it for the server's person with that index. */
    private LocalEcardNewActivity open(int index) throws Exception {
        // The index selects a record in the server data; the two tests show that index 0 is
        // authenticated and index 1 is not.
        PersonInfoEntity person = StubServer.JSON.treeToValue(
                InsuranceApi.out((ObjectNode) rule.server.data.withArray("persons").get(index)), PersonInfoEntity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocalEcardNewActivity.startLocalEcard(host, person);
        return start(LocalEcardNewActivity.class, next(host, LocalEcardNewActivity.class));
    }

    private static View cell(LocalEcardNewActivity a, int i) {
        // Positions follow the order the RecyclerView lays the cells out: 0 scan, 1 payment code,
        // 2 orders, 3 settings, 4 unbind.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static int avatar(Activity a) {
        // The comparison uses the resource id, because Robolectric records which drawable resource
        // the image was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.imageViewPsn)).getDrawable()).getCreatedFromResId();
    }

    /** Taps unbind and passes the face check. */
    private static void unbindWithFace(LocalEcardNewActivity a) {
        // Clearing toasts first means the wait below can only be met by the toast this unbind
        // produces.
        ShadowToast.reset();
        cell(a, 4).performClick();
        // Unbind opens a confirmation AlertDialog. Its positive button goes on to the face check
        // and the server call, and the outcome is reported by toast.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** A scan result handed back to the screen. */
    private static void scanned(LocalEcardNewActivity a, String code) {
        cell(a, 0).performClick();
        Intent request = next(a, ScannerActivity.class);
        // The result reaches the screen through onActivityResult with the code in the value extra,
        // just as the scanner's own result would arrive.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("value", code));
    }

    @Test
    public void localEcardShowsPersonScansOpensItsScreensAndUnbinds() throws Exception {
        ServerRule.login("450202198503150013", "abc123");
        LocalEcardNewActivity a = open(0);
        assertEquals("张伟", text(a, R.id.textViewName));
        // Only the last four digits of the ID stay visible.
        assertEquals("**************0013", text(a, R.id.textViewIdNo));
        assertEquals(R.drawable.ico_ecard_m, avatar(a));
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount());
        String[] titles = {"扫一扫", "付款码", "订单", "设置", "解除绑定"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) cell(a, i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        assertEquals(View.GONE, cell(a, 5).findViewById(R.id.layoutContent).getVisibility());

        // A code containing the $$ marker leads to OrderScanActivity. The order number shown there
        // has the marker removed and ends with the person's name.
        scanned(a, "MSO$$20240301001");
        ServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity order = start(OrderScanActivity.class, next(a, OrderScanActivity.class));
        assertEquals("柳州百姓大药房(五星店)", text(order, R.id.textViewStore));
        assertTrue(text(order, R.id.textViewOrder).contains("MSO20240301001"));
        assertTrue(text(order, R.id.textViewOrder).endsWith("张伟"));
        scanned(a, "HELLO");
        // A code without that form only toasts the invalid-code message.
        ServerRule.await(() -> "无效的二维码，请扫描药店订单码".equals(ShadowToast.getTextOfLatestToast()));

        cell(a, 1).performClick();
        assertEquals("张伟", ((PersonInfoEntity) next(a, LocalEcardQrActivity.class).getSerializableExtra("personInfoEntity")).getName());
        cell(a, 2).performClick();
        next(a, OrderManagementActivity.class);
        cell(a, 3).performClick();
        // The settings cell passes the person on to the payment-password screen; 1001 is the id of
        // the first stored person.
        assertEquals("1001", ((PersonInfoEntity) next(a, InsurancePwdEntryActivity.class).getSerializableExtra("personInfoEntity")).getId());

        unbindWithFace(a);
        assertEquals("解除关联成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Both the person handed back and the server's own record end up unauthenticated.
        assertFalse(((PersonInfoEntity) shadowOf(a).getResultIntent().getSerializableExtra("personInfoEntity")).isAuth());
        assertFalse(rule.server.data.withArray("persons").get(0).path("auth").asBoolean());
    }

    @Test
    public void unbindOfAnUnauthenticatedPersonShowsTheServerMessage() throws Exception {
        ServerRule.login("450202198503150013", "abc123");
        LocalEcardNewActivity a = open(1);
        assertEquals(R.drawable.ico_ecard_w, avatar(a));
        unbindWithFace(a);
        // For a person who is not authenticated, the server's message is toasted and the screen
        // stays open.
        assertEquals("该人员未认证，无需解除", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
