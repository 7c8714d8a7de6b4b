/*
 * checkUpdate builds an adapter for UpdateNetOperate on the base URL and posts the version
 * request; the NCallback result decides what happens next. A reply whose versionName
 * compareVersion finds greater than the installed one opens showUpdate's dialog. A null reply, an
 * equal or older version, a failed request or a null adapter all end in onUptoLatest. Dismissing
 * the dialog by any means reports onDismissUpdate. The callback is read only when a result is
 * reported, so with none set the outcome is silent.
 */
package com.neusoft.gopaylz.base.update.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.utils.LogUtil;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;

/**
 * Asks the server for the app's current version. Not newer than the installed versionName (or no answer):
 * onUptoLatest. Newer: a dialog offering the download; its dismissal calls onDismissUpdate.
 */
public class UpdateHelper {

    public interface IUpdateCallback {
        void onUptoLatest();

        void onDismissUpdate();
    }

    public interface UpdateNetOperate {
        @POST("/version/v1.0/android.action")
        void getVersion(NCallback<VersionInfo> callback);
    }

    public static class VersionInfo {
        public String versionName;
        public String url;
        public String content;
    }

    private final Context context;
    private IUpdateCallback callback;

    public UpdateHelper(Context context) {
        this.context = context;
    }

    public void setCallback(IUpdateCallback callback) {
        this.callback = callback;
    }

    public void checkUpdate() {
        UpdateNetOperate operate = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context),
                UpdateNetOperate.class).create();
        // A null adapter is handled like an up-to-date app, so the caller still gets its callback.
        if (operate == null) {
            upToLatest();
            return;
        }
        operate.getVersion(new NCallback<VersionInfo>(context, VersionInfo.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, VersionInfo data) {
                // The server version must be strictly newer: "1.10" against an installed "1.9"
                // gives 1 and shows the dialog, while equal versions go to onUptoLatest.
                if (data != null && compareVersion(data.versionName, installedVersion()) > 0) {
                    showUpdate(data);
                } else {
                    upToLatest();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                LogUtil.e(UpdateHelper.class, "version check failed: " + errorCode + " " + msg);
                upToLatest();
            }
        });
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty installed version compares as all zeros, so any server version with a
            // non-zero part counts as newer.
            return "";
        }
    }

    private void upToLatest() {
        if (callback != null) {
            callback.onUptoLatest();
        }
    }

    private void showUpdate(final VersionInfo info) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_title, info.versionName))
                .setMessage(info.content)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Without a url the button only closes the dialog.
                        if (info.url != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
                            // NEW_TASK lets the view intent start even when context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .create();
        // This listener covers both buttons and any other way the dialog closes, so
        // onDismissUpdate fires once per shown dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismissUpdate();
                }
            }
        });
        dialog.show();
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing part counts as 0. */
    static int compareVersion(String a, String b) {
        // Splitting on runs of non-digits keeps only the numbers: "v1.2-beta3" becomes "", "1",
        // "2" and "3".
        String[] x = (a == null ? "" : a).split("\\D+");
        String[] y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Empty or missing pieces read as 0, so "1.0" equals "1", and null equals "0".
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
