/*
 * STAND-IN backend, identity-auth service (the server of com.solraLin.identifyauth): POST sauth/v1/getTimestamp
 * issues a one-time timestamp to a known appId; POST sauth/v1/identityAuth (form fields businessUserID, appId, name,
 * pno, authLevel, pic, timestamp, signature) checks the signature (SHA-1 hex of the values sorted by key + appKey),
 * the timestamp, and the person. Data: "identityApps" {appId: appKey}, "identityPersons" [{pno, name}].
 * Answers {"resultCode": "Success" | error, "resultMessage", "content": {"timestamp"} | {"authResult", "authCode"}}.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Resp;

public final class IdentityAuthApi {

    static final long TIMESTAMP_VALID_MS = 5 * 60 * 1000;
    static final int MIN_PHOTO_BYTES = 5 * 1024;

    private IdentityAuthApi() {
    }

    public static void register(StubServer s) {
        Map<String, Long> issued = new HashMap<>();
        long[] last = {0};
        s.route("/sauth/v1/getTimestamp", req -> {
            String appId = req.query.getOrDefault("appId", "");
            if (appKey(s, appId) == null) {
                return answer("InvalidAppId", "appId不存在", null);
            }
            long ts;
            synchronized (issued) {
                ts = last[0] = Math.max(System.currentTimeMillis(), last[0] + 1);
                issued.put(appId + "|" + ts, ts);
            }
            return answer("Success", "成功", StubServer.JSON.createObjectNode().put("timestamp", String.valueOf(ts)));
        });
        s.route("/sauth/v1/identityAuth", req -> {
            Map<String, String> f = req.query;
            String appId = f.getOrDefault("appId", "");
            String key = appKey(s, appId);
            if (key == null) {
                return answer("InvalidAppId", "appId不存在", null);
            }
            if (!sign(f, key).equalsIgnoreCase(f.getOrDefault("signature", ""))) {
                return answer("InvalidSignature", "签名验证失败", null);
            }
            Long at;
            synchronized (issued) {
                at = issued.remove(appId + "|" + f.get("timestamp"));
            }
            if (at == null || System.currentTimeMillis() - at > TIMESTAMP_VALID_MS) {
                return answer("InvalidTimestamp", "时间戳无效或已过期", null);
            }
            String code = check(s, f.getOrDefault("name", ""), f.getOrDefault("pno", ""),
                    f.getOrDefault("authLevel", ""), f.getOrDefault("pic", ""));
            ObjectNode content = StubServer.JSON.createObjectNode().put("authResult", code == null ? "Y" : "N");
            if (code != null) {
                content.put("authCode", code);
            }
            return answer("Success", "成功", content);
        });
    }

    /** The authCode of a failed check (first char: '1' parameters, '3' number unknown; '0x': portrait), or null. */
    static String check(StubServer s, String name, String pno, String level, String pic) {
        if (name.isEmpty() || pno.isEmpty() || !("1".equals(level) || "2".equals(level))) {
            return "10";
        }
        JsonNode person = null;
        for (JsonNode p : s.data.withArray("identityPersons")) {
            if (p.path("pno").asText().equalsIgnoreCase(pno)) {
                person = p;
            }
        }
        if (person == null) {
            return "30";
        }
        if (!person.path("name").asText().equals(name)) {
            return "01";
        }
        if ("2".equals(level)) {
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(pic);
            } catch (IllegalArgumentException e) {
                return "0E";
            }
            if (photo.length < MIN_PHOTO_BYTES) {
                return "0J";
            }
            if ((photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8) {
                return "0E";
            }
        }
        return null;
    }

    static String appKey(StubServer s, String appId) {
        JsonNode key = s.data.path("identityApps").get(appId);
        return key == null ? null : key.asText();
    }

    /** SHA-1 (upper-case hex) of the values sorted by key, without "signature", followed by the appKey. */
    static String sign(Map<String, String> fields, String appKey) throws Exception {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!"signature".equals(e.getKey())) {
                content.append(e.getValue());
            }
        }
        byte[] d = MessageDigest.getInstance("SHA-1").digest(content.append(appKey).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static Resp answer(String code, String message, JsonNode content) throws Exception {
        ObjectNode out = StubServer.JSON.createObjectNode().put("resultCode", code).put("resultMessage", message);
        if (content != null) {
            out.set("content", content);
        }
        return Resp.json(out);
    }
}
