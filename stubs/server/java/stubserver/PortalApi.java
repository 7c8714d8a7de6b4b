/*
 * STAND-IN backend, portal photo-check forwarder (Biap.checkPhoto): POST /portal/forward?service=ecard/v1/...
 * for sign/check/photo, photo/valid and auth/face. Checks the X-TOKEN header against data.json "portalTokens",
 * the SERVICE header against the service in the url and the body (aac002 id-card number, aac003 name, aac201
 * Base64 photo, aae586 format); the verdict passes when the person is a known account with that name and the
 * photo is a whole JPEG image.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Base64;
import java.util.List;

import stubserver.StubServer.Resp;

public final class PortalApi {

    static final List<String> SERVICES = List.of("ecard/v1/sign/check/photo", "ecard/v1/photo/valid", "ecard/v1/auth/face");

    private PortalApi() {
    }

    public static void register(StubServer s) {
        s.route("/portal/forward", req -> {
            String service = req.query.getOrDefault("service", "");
            if (!"POST".equals(req.method) || !SERVICES.contains(service)) {
                return Resp.error(404, 4, "无此服务: " + service);
            }
            if (!known(s, req.header("X-TOKEN"))) {
                return Resp.error(401, 1, "token无效或已过期");
            }
            if (!("/" + service).equals(req.header("SERVICE"))) {
                return Resp.error(400, 2, "SERVICE与请求服务不符");
            }
            JsonNode body = req.json();
            for (String f : new String[]{"aac002", "aac003", "aac201", "aae586"}) {
                if (body.path(f).asText("").isEmpty()) {
                    return Resp.error(400, 3, "缺少参数: " + f);
                }
            }
            String id = body.get("aac002").asText();
            String name = body.get("aac003").asText();
            JsonNode acc = AccountApi.account(s, id);
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(body.get("aac201").asText());
            } catch (IllegalArgumentException e) {
                photo = new byte[0];
            }
            String reason = acc == null || !name.equals(acc.path("name").asText()) ? "人员信息不符"
                    : !"JPEG".equalsIgnoreCase(body.get("aae586").asText()) || !isJpeg(photo) ? "照片不是JPEG图像" : "";
            ObjectNode out = StubServer.JSON.createObjectNode();
            out.put("service", service).put("aac002", id).put("aac003", name)
                    .put("signNo", body.path("signNo").asText("")).put("photoSize", photo.length)
                    .put("result", reason.isEmpty() ? "1" : "0").put("msg", reason.isEmpty() ? "验证通过" : reason);
            return Resp.json(out);
        });
    }

    private static boolean known(StubServer s, String token) {
        for (JsonNode t : s.data.withArray("portalTokens")) {
            if (t.asText().equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isJpeg(byte[] b) {
        int n = b.length;
        return n > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[n - 2] & 0xff) == 0xFF && (b[n - 1] & 0xff) == 0xD9;
    }
}
