/*
 * STAND-IN backend, account area: login (sets the session cookie), logout, and the app's current version.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Resp;

public final class AccountApi {

    private AccountApi() {
    }

    public static void register(StubServer s) {
        // body {"account": id-card number, "password": RSA of the password} -> the account's data and its token
        s.route("/account/v1.0/login.action", req -> {
            JsonNode body = req.json();
            String account = body.path("account").asText("");
            String password = Rsa.decrypt(body.path("password").asText(""));
            JsonNode acc = account(s, account);
            if (acc == null || !password.equals(acc.path("password").asText())) {
                return Resp.error(400, 1, "账号或密码错误");
            }
            String sid = s.newSession(account);
            ObjectNode out = loginData(acc);
            out.put("token", sid);
            return Resp.json(out).header("Set-Cookie", StubServer.SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
        });
        s.route("/account/v1.0/logout.do", req -> {
            s.endSession(req.sessionId);
            return Resp.text("OK");
        });
        // the version the server offers to the Android app: {"versionName", "url", "content"}
        s.route("/version/v1.0/android.action", req -> Resp.json(s.data.get("version")));
    }

    /** The stored account with that id-card number, or null. */
    public static ObjectNode account(StubServer s, String account) {
        for (JsonNode acc : s.data.withArray("accounts")) {
            if (acc.path("account").asText().equals(account)) {
                return (ObjectNode) acc;
            }
        }
        return null;
    }

    /** What the app keeps after a login: the account without its password. */
    public static ObjectNode loginData(JsonNode acc) {
        ObjectNode out = acc.deepCopy();
        out.remove("password");
        return out;
    }
}
