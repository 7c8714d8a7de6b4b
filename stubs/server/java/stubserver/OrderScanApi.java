/*
 * STAND-IN backend, order-scan area: a scanned QR string gives its drug-store order (data.json "qrCodes":
 * code -> order), and a person's e-card info (a photo drawn for that person, base64 PNG, with the id number).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import stubserver.StubServer.Resp;

public final class OrderScanApi {

    private OrderScanApi() {
    }

    public static void register(StubServer s) {
        s.route("/orderscan/v1.0/queryCode.do", req -> {
            String code = req.json().path("qrCodeStr").asText("");
            synchronized (s.data) {
                for (JsonNode q : s.data.withArray("qrCodes")) {
                    if (q.path("code").asText().equals(code)) {
                        ObjectNode out = StubServer.JSON.createObjectNode();
                        out.set("medStoreOrderEntity", q.get("order").deepCopy());
                        return Resp.json(out);
                    }
                }
            }
            return Resp.error(400, 2, "无效的二维码，请扫描药店订单码");
        });
        s.route("/orderscan/v1.0/getCardInfo/{id}.do", req -> {
            String idNo;
            boolean female;
            synchronized (s.data) {
                ObjectNode p = InsuranceApi.person(s, req.account, req.path.get("id"));
                if (p == null) {
                    return Resp.error(400, 2, "人员不存在");
                }
                idNo = p.path("idCardNo").asText();
                female = "女".equals(p.path("sex").asText());
            }
            // a plain photo: a head-and-shoulders disc on a background coloured by sex
            BufferedImage img = new BufferedImage(64, 80, BufferedImage.TYPE_INT_RGB);
            int bg = (female ? new Color(0xF4C2D0) : new Color(0xB8D4F0)).getRGB();
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 64; x++) {
                    boolean head = (x - 32) * (x - 32) + (y - 30) * (y - 30) < 196;
                    boolean body = y > 52 && (x - 32) * (x - 32) + (y - 84) * (y - 84) < 900;
                    img.setRGB(x, y, head || body ? 0x505050 : bg);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Resp.json(StubServer.JSON.createObjectNode()
                    .put("img", Base64.getEncoder().encodeToString(png.toByteArray())).put("idCode", idNo));
        });
    }
}
