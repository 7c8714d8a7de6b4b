/*
 * STAND-IN backend, e-card area: the sign string for the e-card sign service (carrying a signNo the server
 * remembers in "ecardSigns": signNo -> account, idNo), bind with that signNo (authenticated by channel "9"),
 * unbind, and whether a person can be issued an e-card (insured with an SI card).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Resp;

public final class EcardApi {

    private EcardApi() {
    }

    public static void register(StubServer s) {
        final ObjectNode d = s.data;
        // -> "signNo=...&idNo=...&actionType=...&pageType=..." (appended after '?' to an e-card page)
        s.route("/ecard/v1.0/getSign/{actionType}/{pageType}.do", req -> {
            JsonNode b = req.json();
            String idNo = b.path("idNo").asText("");
            String given = b.path("signNo").asText("");
            synchronized (d) {
                ObjectNode p = null;
                for (ObjectNode x : InsuranceApi.persons(s, req.account)) {
                    if (x.path("idCardNo").asText().equals(idNo) && x.path("name").asText().equals(b.path("name").asText())) {
                        p = x;
                    }
                }
                if (p == null) {
                    return Resp.error(400, 2, "人员信息不符");
                }
                if (!given.isEmpty() && !given.equals(p.path("mgwId").asText())) {
                    return Resp.error(400, 6, "签约号无效");
                }
                String signNo = given.isEmpty() ? InsuranceApi.newId("SN") : given;
                d.with("ecardSigns").putObject(signNo).put("account", req.account).put("idNo", idNo);
                return Resp.text("signNo=" + signNo + "&idNo=" + idNo + "&actionType=" + req.path.get("actionType")
                        + "&pageType=" + req.path.get("pageType"));
            }
        });
        s.route("/ecard/v1.0/bindCardBu.do", req -> {
            JsonNode b = req.json();
            String signNo = b.path("validRequest").path("signNo").asText("");
            synchronized (d) {
                ObjectNode p = InsuranceApi.person(s, req.account, b.path("id").asText());
                if (p == null) {
                    return Resp.error(400, 2, "人员不存在");
                }
                JsonNode sign = d.with("ecardSigns").get(signNo);
                if (sign == null || !sign.path("account").asText().equals(req.account)
                        || !sign.path("idNo").asText().equals(p.path("idCardNo").asText())) {
                    return Resp.error(400, 6, "签约号无效");
                }
                if (InsuranceApi.heldElsewhere(s, req.account, p.path("idCardNo").asText()) != null) {
                    return Resp.error(400, 7, "该人员已在其他账号认证");
                }
                if (b.path("cityId").asInt() > 0) {
                    p.put("cityId", b.path("cityId").asInt());
                }
                return Resp.json(InsuranceApi.out(InsuranceApi.authenticate(s, p, "9", signNo)));
            }
        });
        s.route("/ecard/v1.0/unbindCardBu/{id}.do", req -> InsuranceApi.unbind(s, req));
        s.route("/ecard/v1.0/getChannel.action", req -> {
            JsonNode b = req.json();
            synchronized (d) {
                JsonNode p = InsuranceApi.registered(s, b.path("idNumber").asText(""), b.path("name").asText(""));
                boolean ok = p != null && p.path("sitype").asBoolean() && p.path("cards").size() > 0;
                return Resp.json(StubServer.JSON.createObjectNode().put("signable", ok));
            }
        });
    }
}
