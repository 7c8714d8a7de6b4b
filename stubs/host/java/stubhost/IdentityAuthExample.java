/*
 * EXAMPLE caller of the identity-auth SDK (not a test): checks a name and id-card number with
 * IdentityAuthManager.identityAuth and prints the AutheResultVo the callback gets. Robolectric is the Android host.
 * Run:  mvn -B -o test -Dtest=IdentityAuthExample [-Dexample.name=张伟 -Dexample.pno=450202198503150013]
 *       [-Didentifyauth.baseUrl=http://127.0.0.1:8089]   (without it the stand-in server starts in-process)
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solraLin.identifyauth.IdentityAuthManager;
import com.solraLin.identifyauth.callback.AutheResultVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IdentityAuthExample {

    static final String APP_ID = "gopaylz-app";
    static final String APP_KEY = "5E8B2F47A1C94D0B8E6A3F21C7D95B40";

    @Test
    public void run() throws Exception {
        StubServer server = null;
        if (System.getProperty("identifyauth.baseUrl") == null) {
            server = StubServer.start(0);
            System.setProperty("identifyauth.baseUrl", server.baseUrl());
        }
        String name = System.getProperty("example.name", "张伟");
        String pno = System.getProperty("example.pno", "450202198503150013");
        AutheResultVo[] result = new AutheResultVo[1];
        IdentityAuthManager.identityAuth("example-user", name, pno, APP_ID, APP_KEY, vo -> result[0] = vo);
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("identityAuth(" + name + ", " + pno + ") -> "
                + (result[0] == null ? "no answer" : result[0].getResultCode() + " " + result[0].getResultDescribe()));
        if (server != null) {
            server.stop();
        }
    }
}
