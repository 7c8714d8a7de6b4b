/*
 * STAND-IN backend, account area: login (sets the session cookie), the app's current version, and the logged-in
 * account's phone change, password change and password check.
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
        s.route("/account/v1.0/modPhone.do", req -> {
            String phone = req.query.getOrDefault("phone", "").trim();
            if (!phone.matches("1[3-9]\\d{9}")) {
                return Resp.error(400, 2, "请输入正确的手机号码");
            }
            synchronized (s.data) {
                for (JsonNode acc : s.data.withArray("accounts")) {
                    if (phone.equals(acc.path("phone").asText())) {
                        return acc.path("account").asText().equals(req.account)
                                ? Resp.error(400, 3, "新手机号码与原号码相同") : Resp.error(400, 4, "该手机号码已被其他账号绑定");
                    }
                }
                account(s, req.account).put("phone", phone);
            }
            return Resp.text(phone);
        });
        s.route("/account/v1.0/modPwd.do", req -> {
            String oldPwd = Rsa.decrypt(req.query.getOrDefault("oldPwd", ""));
            String newPwd = Rsa.decrypt(req.query.getOrDefault("newPwd", ""));
            synchronized (s.data) {
                ObjectNode acc = account(s, req.account);
                if (!oldPwd.equals(acc.path("password").asText())) {
                    return Resp.error(400, 1, "原密码错误");
                }
                if (!newPwd.matches("(?=.*\\d)(?=.*[A-Za-z])[\\x21-\\x7e]{6,20}")) {
                    return Resp.error(400, 2, "新密码须为6-20位字母和数字的组合");
                }
                if (newPwd.equals(oldPwd)) {
                    return Resp.error(400, 3, "新密码不能与原密码相同");
                }
                acc.put("password", newPwd);
            }
            return Resp.text("OK");
        });
        s.route("/account/v1.0/verifyPwd.do", req -> {
            String pwd = Rsa.decrypt(req.query.getOrDefault("pwd", ""));
            synchronized (s.data) {
                return Resp.json(pwd.equals(account(s, req.account).path("password").asText()));
            }
        });
        // the version the server offers to the Android app: {"versionName", "url", "content"}
        s.route("/version/v1.0/android.action", req -> {
            ObjectNode version = s.data.with("version").deepCopy();
            version.put("url", s.baseUrl() + version.path("url").asText());
            return Resp.json(version);
        });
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
