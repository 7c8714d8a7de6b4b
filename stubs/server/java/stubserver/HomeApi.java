/*
 * STAND-IN backend, home area: the home page data (adverts, unread messages), the menu entries (all, the city's
 * default, the account's own, saving the account's own), the news list and the normal notice. In entry and news
 * links "{h5}" stands for this server's H5 prefix.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

public final class HomeApi {

    private HomeApi() {
    }

    public static void register(StubServer s) {
        s.route("/page/v1.0/home/{cityid}.do", req -> Resp.json(home(s, req)));
        s.route("/page/v1.0/home/{cityid}.action", req -> Resp.json(home(s, req)));
        s.route("/homebutton/v1.0/list/{cityId}.action", req -> Resp.json(entries(s, req, null)));
        s.route("/homebutton/v1.0/def/{cityId}.action",
                req -> Resp.json(entries(s, req, s.data.path("homeDefaultEntries").path(req.path.get("cityId")))));
        s.route("/homebutton/v1.0/custom/{cityId}.do", req -> {
            JsonNode own = s.data.path("homeCustomEntries").path(req.account);
            return Resp.json(entries(s, req, own.isArray() ? own : s.data.path("homeDefaultEntries").path(req.path.get("cityId"))));
        });
        // body {"ids": [...]}: every id must be an entry of the city
        s.route("/homebutton/v1.0/put/{cityId}.do", req -> {
            JsonNode ids = req.json().path("ids");
            ArrayNode all = entries(s, req, null);
            List<String> known = new ArrayList<>();
            all.forEach(e -> known.add(e.path("id").asText()));
            if (!ids.isArray() || ids.size() == 0) {
                return Resp.error(400, 2, "请至少选择一个功能");
            }
            for (JsonNode id : ids) {
                if (!known.contains(id.asText())) {
                    return Resp.error(400, 2, "无效的功能: " + id.asText());
                }
            }
            synchronized (s.data) {
                s.data.with("homeCustomEntries").set(req.account, ids.deepCopy());
            }
            return Resp.text("OK");
        });
        // the city's news of that type: {"list": [...]}
        s.route("/news/v1.0/list/{cityId}/{comType}.action", req -> {
            ObjectNode out = StubServer.JSON.createObjectNode();
            out.set("list", filter(s.data.withArray("homeNews"), "cityId", req.path.get("cityId"), "comType", req.path.get("comType"), s));
            return Resp.json(out);
        });
        // body {"plateform": 1, "cityId": 450200, "version": "1.0.0"}: the first notice for them, or nothing
        s.route("/notice/v1.0/getNormalNotice.action", req -> {
            JsonNode body = req.json();
            for (JsonNode n : s.data.withArray("homeNotices")) {
                JsonNode versions = n.path("versions");
                boolean versionOk = !versions.isArray() || versions.toString().contains("\"" + body.path("version").asText() + "\"");
                if (n.path("cityId").asLong() == body.path("cityId").asLong()
                        && n.path("plateform").asInt() == body.path("plateform").asInt() && versionOk) {
                    ObjectNode out = StubServer.JSON.createObjectNode();
                    for (String f : new String[]{"type", "title", "content", "detailUrl"}) {
                        out.set(f, n.get(f));
                    }
                    return Resp.json(resolve(out, s));
                }
            }
            return Resp.json(null);
        });
    }

    /** The city's adverts and, with a session, the number of the account's unread messages. */
    private static ObjectNode home(StubServer s, Req req) {
        ObjectNode out = StubServer.JSON.createObjectNode();
        int unread = 0;
        if (req.account != null) {
            for (JsonNode m : s.data.withArray("homeMessages")) {
                if (req.account.equals(m.path("account").asText()) && !m.path("read").asBoolean()) {
                    unread++;
                }
            }
        }
        out.put("unReadMsgCnt", unread);
        out.set("ads", filter(s.data.withArray("homeAds"), "cityId", req.path.get("cityid"), null, null, s));
        return out;
    }

    /** The city's entries: all of them (ids null) or those ids in their order, numbered by "orders". */
    private static ArrayNode entries(StubServer s, Req req, JsonNode ids) {
        ArrayNode all = filter(s.data.withArray("homeEntries"), "cityId", req.path.get("cityId"), null, null, s);
        ArrayNode out = StubServer.JSON.createArrayNode();
        if (ids == null) {
            out.addAll(all);
        } else {
            for (JsonNode id : ids) {
                all.forEach(e -> {
                    if (e.path("id").asText().equals(id.asText())) {
                        out.add(e);
                    }
                });
            }
        }
        for (int i = 0; i < out.size(); i++) {
            ((ObjectNode) out.get(i)).put("orders", i);
        }
        return out;
    }

    /** Copies of the items whose field k1 (and k2, if given) has that value, "{h5}" resolved. */
    private static ArrayNode filter(ArrayNode items, String k1, String v1, String k2, String v2, StubServer s) {
        ArrayNode out = StubServer.JSON.createArrayNode();
        synchronized (s.data) {
            for (JsonNode item : items) {
                if (item.path(k1).asText().equals(v1) && (k2 == null || item.path(k2).asText().equals(v2))) {
                    out.add(resolve(item.deepCopy(), s));
                }
            }
        }
        return out;
    }

    private static ObjectNode resolve(ObjectNode item, StubServer s) {
        item.fields().forEachRemaining(f -> {
            if (f.getValue().isTextual()) {
                f.setValue(item.textNode(f.getValue().asText().replace("{h5}", s.baseUrl() + "/h5")));
            }
        });
        return item;
    }
}
