/*
 * Exercises three callback-driven agents (ECardAgent, LiveAgent and DefaultInsuranceAgent) against
 * the server that ServerRule runs. Each helper builds its agent on a fresh Robolectric Activity
 * and overrides the callbacks so that each writes one tagged string ("local", "ok:…",
 * "err:code:msg" or "cancel") into the shared slot got. Then it starts the agent. await polls
 * until that slot is filled, returns the value and clears the slot. Each start therefore needs its
 * await before the next start, or the next read could return the earlier outcome. Dialog steps
 * such as chooseEssc or passFace sit between the start and the await.
 */
package com.neusoft.gopaylz.insurance;

import static com.neusoft.gopaylz.insurance.EcardTestSupport.ZHANG;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.chooseEssc;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.entity;
import static com.neusoft.gopaylz.base.ServerRule.login;
import static com.neusoft.gopaylz.insurance.EcardTestSupport.passFace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.neusoft.gopaylz.base.ServerRule;
import com.neusoft.gopaylz.ecard.liveutils.LiveAgent;
import com.neusoft.gopaylz.ecard.util.ECardAgent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import retrofit.client.Header;

@RunWith(RobolectricTestRunner.class)
public class EcardAgentsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * One-element array so that the anonymous agent subclasses and the polling lambda can share a
     * mutable result; null means no callback has fired yet.
     */
    private final String[] got = {null};

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Maps every outcome of startCheck to a distinct string, so one assertion can tell the local
     * flow, a success carrying the returned mgwId and a server error with its code and message
     * apart.
     */
    private void check(PersonInfoEntity p) {
        new ECardAgent(host(), p) {
            protected void onLocalFlow() {
                got[0] = "local";
            }

            protected void onApplySuccess(PersonInfoEntity e) {
                got[0] = "ok:" + e.getMgwId();
            }

            protected void onApplyError(int s, List<Header> h, int code, String msg, Throwable t) {
                got[0] = "err:" + code + ":" + msg;
            }
        }.startCheck();
    }

    private void live(String name, String idNo) {
        new LiveAgent(host(), name, idNo) {
            protected void onProcessSuccess(String token) {
                got[0] = "ok:" + token;
            }

            protected void onProcessError(int code, String desc) {
                got[0] = "err:" + code + ":" + desc;
            }

            protected void onProcessCancel() {
                got[0] = "cancel";
            }
        }.process();
    }

    private void defaults() {
        new DefaultInsuranceAgent(host()) {
            protected void onGetDataSuccess(PersonInfoEntity p) {
                got[0] = "ok:" + p.getName();
            }

            protected void onGetDataError(int s, List<Header> h, int code, String msg, Throwable t) {
                got[0] = "err:" + code + ":" + msg;
            }
        }.getData();
    }

    /**
     * Clearing the slot after reading it is what lets one test run several agents in a row without
     * one agent's result being read as another's.
     */
    private String await() {
        ServerRule.await(() -> got[0] != null);
        String g = got[0];
        got[0] = null;
        return g;
    }

    /**
     * Person "1002" takes the local flow. "1001" succeeds after the sign-service choice "001",
     * with an mgwId beginning "SN". The same "1001" record with only its name changed gets server
     * error 2 with that message.
     */
    @Test
    public void ecardAgentGoesLocalSignsAndBindsOrReportsTheServersError() throws Exception {
        login(ZHANG, "abc123");
        check(entity(rule.server, "1002"));
        assertEquals("local", await());
        check(entity(rule.server, "1001"));
        chooseEssc("/base/info", "001");
        assertTrue(await().startsWith("ok:SN"));
        PersonInfoEntity stranger = entity(rule.server, "1001");
        stranger.setName("张三");
        check(stranger);
        assertEquals("err:2:人员信息不符", await());
    }

    /**
     * A passed face check yields a token prefixed "TC". Pressing the negative button of the "刷脸认证"
     * dialog yields the cancel callback. Keeping the same ID number but giving another name still
     * fails with code 0 after the face passes.
     */
    @Test
    public void liveAgentPassesCancelsOrFailsOnTheFaceResult() {
        login(ZHANG, "abc123");
        live("李娜", "450202198708080020");
        passFace();
        assertTrue(await().startsWith("ok:TC"));
        live("李娜", "450202198708080020");
        EcardTestSupport.awaitAlert("刷脸认证").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel", await());
        live("李四", "450202198708080020");
        passFace();
        assertTrue(await().startsWith("err:0:人脸核验未通过"));
    }

    /**
     * Before login, getData reports code -1. After login it returns the account's own person,
     * caches it as self and makes "1001" the current insurance. Once "1003" has been saved as
     * current, getData returns that person instead.
     */
    @Test
    public void defaultAgentKeepsTheSelectedPersonCachesSelfOrReportsNotLoggedIn() throws Exception {
        defaults();
        assertTrue(await().startsWith("err:-1"));
        login(ZHANG, "abc123");
        defaults();
        assertEquals("ok:张伟", await());
        assertNotNull(InsuranceUtils.getSelf(host()));
        assertEquals("1001", InsuranceUtils.getInsurance(host()).getId());
        InsuranceUtils.saveInsurance(host(), entity(rule.server, "1003"));
        defaults();
        assertEquals("ok:张小明", await());
    }
}
