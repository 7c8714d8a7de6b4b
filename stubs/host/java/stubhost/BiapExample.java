/*
 * Example caller of Biap (not a test): sets the base, builds a CheckPhotoBean, calls checkPhoto and prints the answer.
 * Args: [base url (default: a stub server started here)] [token (default: data.json's)] [JPEG file (default: a made one)]
 */
package stubhost;

import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import stubserver.StubServer;

public class BiapExample {

    public static void main(String[] args) throws Exception {
        StubServer server = args.length > 0 ? null : StubServer.start(0);
        Biap.getInstance().setConfig(server != null ? server.baseUrl() : args[0]);
        byte[] photo;
        if (args.length > 2) {
            photo = Files.readAllBytes(Paths.get(args[2]));
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
            photo = out.toByteArray();
        }
        CheckPhotoBean bean = new CheckPhotoBean();
        bean.setToken(args.length > 1 ? args[1] : "pt-5c2e9a41d7b04f18");
        bean.setFaceType(1);
        bean.setAac002("450202198503150013");
        bean.setAac003("张伟");
        bean.setSignNo("S0001");
        System.out.println(Biap.getInstance().checkPhoto(bean, photo));
        if (server != null) {
            server.stop();
        }
    }
}
