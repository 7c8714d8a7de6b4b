/*
 * STAND-IN for the e-card sign service SDK (hc.mhis.paic.com.essclibrary.EsscSDK), which cannot be had. Instead of
 * the service's pages it shows a plain dialog naming the page route (the url's part after '#') with one button per
 * result that the app's callers of that route handle; a button answers {"actionType","signNo","busiSeq"}, signNo
 * taken from the url's query (its "signNo" parameter). The dialog stays until closeSDK().
 */
package hc.mhis.paic.com.essclibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class EsscSDK {

    private static final EsscSDK INSTANCE = new EsscSDK();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private AlertDialog dialog;

    public static EsscSDK getInstance() {
        return INSTANCE;
    }

    /** The results the app's callers handle per route: sign/bind, unbind ("003"), password checked ("009"). */
    static String[][] results(String route) {
        if (route.startsWith("/base/info")) {
            return new String[][]{{"001", "签约/绑定"}, {"005", "签约/绑定"}, {"006", "签约/绑定"}, {"002", "签约/绑定"},
                    {"003", "解约"}};
        }
        if (route.startsWith("/pwd/validate")) {
            return new String[][]{{"009", "密码已验证"}};
        }
        return new String[0][];
    }

    public void startSdk(Context context, String url, final ESSCCallBack callBack) {
        closeSDK();
        String page = url.substring(url.indexOf('#') + 1);
        int q = page.indexOf('?');
        String route = page.substring(0, q);
        final String signNo = Uri.parse("x:/" + page.substring(q)).getQueryParameter("signNo");
        LinearLayout choices = new LinearLayout(context);
        choices.setOrientation(LinearLayout.VERTICAL);
        for (final String[] r : results(route)) {
            Button b = new Button(context);
            b.setText(r[1] + " " + r[0]);
            b.setOnClickListener(v -> {
                JSONObject out = new JSONObject();
                out.put("actionType", r[0]);
                out.put("signNo", signNo);
                out.put("busiSeq", String.valueOf(SEQ.incrementAndGet()));
                callBack.onESSCResult(out.toJSONString());
            });
            choices.addView(b);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(route)
                .setView(choices)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void closeSDK() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
