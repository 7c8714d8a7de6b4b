/*
 * STAND-IN backend, HRSS area (data.json "hrss"): benefit persons and their yearly certification, skill-subsidy
 * and unemployment-benefit eligibility, and the resident-insurance fee page. Benefit types: "4" pension, "1" injury.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;

import stubserver.StubServer.Resp;

public final class HrssApi {

    private HrssApi() {
    }

    public static void register(StubServer s) {
        s.route("/hrss/v1.0/getPsn.do", req -> {
            String idNo = req.query.getOrDefault("idNo", ""), type = req.query.getOrDefault("type", "");
            JsonNode p = beneficiary(s, idNo, type);
            if (p == null) {
                return noBenefit(type);
            }
            return Resp.json(StubServer.JSON.createObjectNode().put("name", p.path("name").asText()));
        });
        s.route("/hrss/v1.0/verification.do", req -> {
            String idNo = req.query.getOrDefault("idNo", ""), type = req.query.getOrDefault("type", "");
            if (beneficiary(s, idNo, type) == null) {
                return noBenefit(type);
            }
            int year = LocalDate.now().getYear();
            String key = idNo + "|" + type + "|" + year;
            ObjectNode out = StubServer.JSON.createObjectNode();
            synchronized (s.data) {
                ArrayNode done = ((ObjectNode) s.data.get("hrss")).withArray("certified");
                for (JsonNode d : done) {
                    if (d.asText().equals(key)) {
                        return Resp.json(out.put("successFlag", "0").put("prompt", "您" + year + "年度已完成待遇资格认证，无需重复认证"));
                    }
                }
                done.add(key);
            }
            return Resp.json(out.put("successFlag", "1").put("prompt", "认证成功"));
        });
        s.route("/hrss/v1.0/verifySkill.do", req -> {
            JsonNode p = named(s, req.query.get("name"), req.query.get("idNo"));
            if (p == null) {
                return mismatch();
            }
            if (!p.has("skillCert")) {
                return Resp.error(400, 2, "未查询到您的职业资格证书信息，不符合技能补贴申领条件");
            }
            ObjectNode out = p.get("skillCert").deepCopy();
            return Resp.json(out.put("name", p.path("name").asText()).put("idNo", p.path("idNo").asText()));
        });
        s.route("/hrss/v1.0/verifyUnemploy.do", req -> {
            JsonNode p = named(s, req.query.get("name"), req.query.get("idNo"));
            if (p == null) {
                return mismatch();
            }
            JsonNode u = p.path("unemployed");
            boolean ok = u.isObject() && !u.path("receiving").asBoolean() && u.path("insuredMonths").asInt() >= 12;
            return Resp.json(StubServer.JSON.createObjectNode().put("successFlag", ok ? "1" : "0"));
        });
        s.route("/hrss/v1.0/payFee.do", req -> {
            String idNo = req.query.getOrDefault("idCardNo", "");
            JsonNode p = person(s, idNo);
            JsonNode fee = p == null ? null : p.get("fee");
            String masked = idNo.length() > 8 ? idNo.substring(0, 4) + "**********" + idNo.substring(idNo.length() - 4) : idNo;
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>居民医保缴费</title></head><body>")
                    .append("<h3>居民医保缴费</h3><p>姓名：").append(esc(req.query.get("name")))
                    .append("</p><p>身份证号码：").append(esc(masked)).append("</p><p>手机号码：").append(esc(req.query.get("phone")))
                    .append("</p>");
            if (fee == null) {
                html.append("<p>暂无待缴费信息</p>");
            } else {
                html.append("<p>缴费年度：").append(fee.path("year").asInt()).append("</p><p>应缴金额：")
                        .append(fee.path("amount").asInt()).append("元</p><button>立即缴费</button>");
            }
            return Resp.html(html.append("</body></html>").toString());
        });
    }

    private static JsonNode person(StubServer s, String idNo) {
        for (JsonNode p : s.data.path("hrss").path("persons")) {
            if (p.path("idNo").asText().equalsIgnoreCase(idNo)) {
                return p;
            }
        }
        return null;
    }

    private static JsonNode beneficiary(StubServer s, String idNo, String type) {
        JsonNode p = person(s, idNo);
        if (p != null) {
            for (JsonNode b : p.path("benefits")) {
                if (b.asText().equals(type)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The HRSS person with that number and name; a person unknown here is one with no records. */
    private static JsonNode named(StubServer s, String name, String idNo) {
        JsonNode p = person(s, idNo == null ? "" : idNo);
        if (p == null) {
            return StubServer.JSON.createObjectNode().put("name", name).put("idNo", idNo);
        }
        return p.path("name").asText().equals(name) ? p : null;
    }

    private static Resp noBenefit(String type) {
        return Resp.error(400, 2, "未查询到该人员的" + ("4".equals(type) ? "养老" : "工伤") + "待遇信息");
    }

    private static Resp mismatch() {
        return Resp.error(400, 3, "姓名与身份证号码不一致");
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
