/*
 * Changes the account password. onCreate runs initView, initData and initEvent in order. The save
 * button reads both fields untrimmed and rejects an empty one, then builds a cookie-keeping
 * service. It sends both passwords encrypted, and the server decides whether the old one is
 * correct. Errors use ModPhoneActivity.failed, so the message rules match the phone screen.
 */
package com.neusoft.gopaylz.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

/**
 * Changes the login password: the old and the new one, checked and saved at the server.
 */
public class ModPwdActivity extends SiActivity {

    private EditText editTextOldPwd, editTextNewPwd;
    private Button buttonSave;
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextOldPwd = (EditText) findViewById(R.id.editTextOldPwd);
        editTextNewPwd = (EditText) findViewById(R.id.editTextNewPwd);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.account_mod_pwd));
    }

    @Override
    protected void initEvent() {
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                save(editTextOldPwd.getText().toString(), editTextNewPwd.getText().toString());
            }
        });
    }

    private void save(String oldPwd, String newPwd) {
        // One shared hint covers either field being empty.
        if (StrUtil.isEmpty(oldPwd) || StrUtil.isEmpty(newPwd)) {
            Toast.makeText(this, R.string.login_pwd_hint, Toast.LENGTH_LONG).show();
            return;
        }
        AccountNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), AccountNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        // Returns without a toast when there is no network connection.
        if (operate == null) {
            return;
        }
        loadingDialog.showLoading(null);
        // Each password is encrypted on its own before both are sent in a single request.
        operate.modPwd(PasswordUtil.encryptByRSA(oldPwd), PasswordUtil.encryptByRSA(newPwd), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                loadingDialog.hideLoading();
                // The response body is not used; only the success matters.
                Toast.makeText(ModPwdActivity.this, R.string.account_mod_success, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                loadingDialog.hideLoading();
                // A wrong old password comes back as a server error and is shown through the
                // shared rules.
                ModPhoneActivity.failed(ModPwdActivity.this, errorCode, msg);
            }
        });
    }
}
