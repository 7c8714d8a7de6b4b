/*
 * STAND-IN backend, insurance area: the persons of an account (list, add, limit), their authorisation (status,
 * face-check certifications, tcore tokens, authenticate, unbind), insured status, SI password and SI cards.
 * State: data.json "persons" (each with its owner "account", "siPassword" and "cards"), "maxPersons"; at run time
 * "faceCerts" (reqId -> name, idNumber, passed, used) and "tcoreTokens" (token -> account, idCardNo).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer.Resp;

public final class InsuranceApi {

    private InsuranceApi() {
    }

    public static void register(StubServer s) {
        final ObjectNode d = s.data;
        s.route("/insurance/v1.0/getMaxNum.action", req -> Resp.json(d.path("maxPersons").asInt()));
        s.route("/insurance/v1.0/list.do", req -> {
            synchronized (d) {
                ArrayNode out = StubServer.JSON.createArrayNode();
                for (ObjectNode p : persons(s, req.account)) {
                    out.add(out(p));
                }
                return Resp.json(out);
            }
        });
        s.route("/insurance/v1.0/addPerson.do", req -> {
            JsonNode b = req.json();
            String name = b.path("name").asText("").trim();
            String idNo = b.path("idCardNo").asText("").trim().toUpperCase();
            String rel = b.path("relation").asText("4");
            if (name.isEmpty() || !idNo.matches("\\d{17}[\\dX]")) {
                return Resp.error(400, 2, "请输入正确的姓名和身份证号");
            }
            synchronized (d) {
                List<ObjectNode> mine = persons(s, req.account);
                if (mine.size() >= d.path("maxPersons").asInt()) {
                    return Resp.error(400, 3, "已达到最大添加人数");
                }
                for (ObjectNode p : mine) {
                    if (p.path("idCardNo").asText().equals(idNo) || "0".equals(rel) && "0".equals(p.path("relation").asText())) {
                        return Resp.error(400, 4, "该人员已添加");
                    }
                }
                int max = 0;
                for (JsonNode p : d.withArray("persons")) {
                    max = Math.max(max, p.path("id").asInt());
                }
                JsonNode known = registered(s, idNo, name);
                ObjectNode p = d.withArray("persons").addObject();
                p.put("id", String.valueOf(max + 1)).put("account", req.account).put("name", name).put("idCardNo", idNo)
                        .put("sex", (idNo.charAt(16) - '0') % 2 == 1 ? "男" : "女").put("relation", rel)
                        .put("phone", b.path("phone").asText("")).put("cityId", 450200).put("auth", false)
                        .put("sitype", known != null && known.path("sitype").asBoolean()).put("siPassword", "")
                        .putNull("mgwId").putNull("authChannel");
                p.set("cards", known == null ? StubServer.JSON.createArrayNode() : known.path("cards").deepCopy());
                p.put("siCardNo", p.path("cards").path(0).path("sicardNo").asText(null));
                return Resp.json(out(p));
            }
        });
        // another account already holds this id number's authorisation -> that person, else an empty body
        s.route("/insurance/v1.0/getAuthStatus/{idCardNo}.do", req -> {
            synchronized (d) {
                ObjectNode p = heldElsewhere(s, req.account, req.path.get("idCardNo"));
                return Resp.json(p == null ? null : out(p));
            }
        });
        s.route("/insurance/v1.0/getSitypeStatus.do", req -> {
            synchronized (d) {
                JsonNode p = registered(s, req.query.get("idCardNo"), req.query.get("name"));
                return Resp.json(p != null && p.path("sitype").asBoolean());
            }
        });
        s.route("/insurance/v1.0/getFaceTokenLogout.action", req -> {
            JsonNode b = req.json();
            if (b.path("idNumber").asText("").isEmpty() || b.path("name").asText("").isEmpty()) {
                return Resp.error(400, 2, "姓名和身份证号不能为空");
            }
            String reqId = newId("CF");
            synchronized (d) {
                d.with("faceCerts").putObject(reqId).put("name", b.path("name").asText())
                        .put("idNumber", b.path("idNumber").asText()).put("passed", false).put("used", false);
            }
            return Resp.json(StubServer.JSON.createObjectNode().put("token", newId("FT")).put("reqId", reqId));
        });
        // passes when the certification's name and id number belong to a registered person
        s.route("/insurance/v1.0/getFaceResult/{reqId}.action", req -> {
            synchronized (d) {
                JsonNode c = d.with("faceCerts").get(req.path.get("reqId"));
                ObjectNode out = StubServer.JSON.createObjectNode();
                if (c == null) {
                    return Resp.json(out.put("result", 0).put("reason", "认证记录不存在"));
                }
                boolean ok = registered(s, c.path("idNumber").asText(), c.path("name").asText()) != null;
                ((ObjectNode) c).put("passed", ok);
                return Resp.json(out.put("result", ok ? 1 : 0).put("reason", ok ? "" : "人脸核验未通过：姓名与身份证号不符"));
            }
        });
        // a token for the latest passed, unused face certification of one of the account's persons
        s.route("/insurance/v1.0/getTcoreToken.do", req -> {
            synchronized (d) {
                List<String> ids = new ArrayList<>();
                for (ObjectNode p : persons(s, req.account)) {
                    ids.add(p.path("idCardNo").asText());
                }
                ObjectNode cert = null;
                for (JsonNode c : d.with("faceCerts")) {
                    if (c.path("passed").asBoolean() && !c.path("used").asBoolean() && ids.contains(c.path("idNumber").asText())) {
                        cert = (ObjectNode) c;
                    }
                }
                if (cert == null) {
                    return Resp.error(400, 5, "请先完成人脸识别");
                }
                cert.put("used", true);
                String token = newId("TC");
                d.with("tcoreTokens").putObject(token).put("account", req.account).put("idCardNo", cert.path("idNumber").asText());
                return Resp.text(token);
            }
        });
        s.route("/insurance/v1.0/auth/{id}.do", req -> {
            synchronized (d) {
                ObjectNode p = person(s, req.account, req.path.get("id"));
                if (p == null) {
                    return Resp.error(400, 2, "人员不存在");
                }
                if (!takeToken(s, req.account, p, req.query.get("token"))) {
                    return Resp.error(400, 5, "token无效或已过期");
                }
                if (heldElsewhere(s, req.account, p.path("idCardNo").asText()) != null) {
                    return Resp.error(400, 7, "该人员已在其他账号认证");
                }
                String pwd = req.query.get("pwd");
                if (pwd != null) {
                    pwd = Rsa.decrypt(pwd);
                    if (!pwd.matches("\\d{6}")) {
                        return Resp.error(400, 2, "密码须为6位数字");
                    }
                    p.put("siPassword", pwd);
                }
                String ch = req.query.get("channel");
                return Resp.json(out(authenticate(s, p, ch == null || ch.isEmpty() ? "7" : ch, null)));
            }
        });
        s.route("/insurance/v1.0/unbind/{id}.do", req -> unbind(s, req));
        s.route("/insurance/v1.0/verifyPwd.do", req -> {
            String pwd = Rsa.decrypt(req.query.getOrDefault("pwd", ""));
            synchronized (d) {
                for (ObjectNode p : persons(s, req.account)) {
                    if ("0".equals(p.path("relation").asText())) {
                        String stored = p.path("siPassword").asText("");
                        return Resp.json(!stored.isEmpty() && stored.equals(pwd));
                    }
                }
            }
            return Resp.error(400, 2, "未找到本人参保信息");
        });
        s.route("/insurance/v1.0/pwdReset/{id}.do", req -> {
            synchronized (d) {
                ObjectNode p = person(s, req.account, req.path.get("id"));
                if (p == null) {
                    return Resp.error(400, 2, "人员不存在");
                }
                String pwd = Rsa.decrypt(req.query.getOrDefault("pwd", ""));
                if (!pwd.matches("\\d{6}")) {
                    return Resp.error(400, 2, "密码须为6位数字");
                }
                if (!takeToken(s, req.account, p, req.query.get("token"))) {
                    return Resp.error(400, 5, "token无效或已过期");
                }
                p.put("siPassword", pwd);
                return Resp.text("OK");
            }
        });
        s.route("/insurance/v1.0/getSiCardList3.do", req -> {
            synchronized (d) {
                for (ObjectNode p : persons(s, req.account)) {
                    if (p.path("idCardNo").asText().equals(req.query.get("idCardNo"))
                            && p.path("name").asText().equals(req.query.get("name"))) {
                        return Resp.json(p.withArray("cards"));
                    }
                }
            }
            return Resp.error(400, 2, "人员信息不符");
        });
    }

    /** The account's persons (owner "account"), in data order. */
    public static List<ObjectNode> persons(StubServer s, String account) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode p : s.data.withArray("persons")) {
            if (p.path("account").asText().equals(account)) {
                out.add((ObjectNode) p);
            }
        }
        return out;
    }

    /** The account's person with that id, or null. */
    public static ObjectNode person(StubServer s, String account, String id) {
        for (ObjectNode p : persons(s, account)) {
            if (p.path("id").asText().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** A person of any account with that id number and name, or null. */
    public static JsonNode registered(StubServer s, String idNo, String name) {
        for (JsonNode p : s.data.withArray("persons")) {
            if (p.path("idCardNo").asText().equals(idNo) && p.path("name").asText().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Another account's authenticated person with that id number, or null. */
    public static ObjectNode heldElsewhere(StubServer s, String account, String idNo) {
        for (JsonNode p : s.data.withArray("persons")) {
            if (p.path("auth").asBoolean() && p.path("idCardNo").asText().equals(idNo)
                    && !p.path("account").asText().equals(account)) {
                return (ObjectNode) p;
            }
        }
        return null;
    }

    /** What the app sees of a person: without owner, SI password and cards. */
    public static ObjectNode out(ObjectNode p) {
        ObjectNode o = p.deepCopy();
        o.remove(List.of("account", "siPassword", "cards"));
        return o;
    }

    /** Marks the person authenticated by that channel; the self person raises the account to l2. */
    public static ObjectNode authenticate(StubServer s, ObjectNode p, String channel, String signNo) {
        p.put("auth", true).put("authChannel", channel).put("mgwId", signNo);
        if ("0".equals(p.path("relation").asText())) {
            ObjectNode acc = AccountApi.account(s, p.path("account").asText());
            if (acc != null) {
                acc.put("userLevel", "l2").putObject("authExtra").put("siType", "450200").put("siTypeName", "柳州市医保");
            }
        }
        return p;
    }

    /** Clears the person's authorisation ("OK"); the self person drops the account to l1. */
    public static Resp unbind(StubServer s, StubServer.Req req) {
        synchronized (s.data) {
            ObjectNode p = person(s, req.account, req.path.get("id"));
            if (p == null) {
                return Resp.error(400, 2, "人员不存在");
            }
            if (!p.path("auth").asBoolean()) {
                return Resp.error(400, 8, "该人员未认证，无需解除");
            }
            p.put("auth", false).putNull("authChannel").putNull("mgwId");
            if ("0".equals(p.path("relation").asText())) {
                ObjectNode acc = AccountApi.account(s, req.account);
                if (acc != null) {
                    acc.put("userLevel", "l1").putNull("authExtra");
                }
            }
            return Resp.text("OK");
        }
    }

    /** Uses up a tcore token the server issued to this account for this person's id number. */
    private static boolean takeToken(StubServer s, String account, ObjectNode p, String token) {
        JsonNode t = token == null ? null : s.data.with("tcoreTokens").get(token);
        if (t == null || !t.path("account").asText().equals(account)
                || !t.path("idCardNo").asText().equals(p.path("idCardNo").asText())) {
            return false;
        }
        s.data.with("tcoreTokens").remove(token);
        return true;
    }

    public static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    }
}
