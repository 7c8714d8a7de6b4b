/*
 * Lets a user sign in with an id-card number and a password. onCreate runs initView, initData and
 * initEvent in that order; the later two use the fields that initView fills. A button click checks
 * the input and builds a cookie-keeping service with NRestAdapter. It then sends the RSA-encrypted
 * password and handles the answer through NCallback. LoginManager.onLoginFinished is called on
 * success and again from onDestroy, so exits that skip onSuccess also reach it.
 */
package com.neusoft.gopaylz.account;

import android.content.Intent;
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
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

/**
 * The login screen: id-card number and password, checked by the server. A successful login fills LoginModel,
 * broadcasts MAINACTIVITY_LOGIN_ACTION and closes the screen, after which the waiting LoginAgent runs.
 */
public class LoginActivity extends SiActivity {

    private EditText editTextAccount, editTextPwd;
    private Button buttonLogin;
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextAccount = (EditText) findViewById(R.id.editTextAccount);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        // One dialog per screen, shown for each request and hidden on every outcome and in
        // onDestroy.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.login_title));
    }

    @Override
    protected void initEvent() {
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                login();
            }
        });
    }

    private void login() {
        // Only the account is trimmed; spaces in the password are sent as typed.
        String account = editTextAccount.getText().toString().trim();
        String pwd = editTextPwd.getText().toString();
        if (StrUtil.isEmpty(account)) {
            Toast.makeText(this, R.string.insurance_addmod_idcard_hint0, Toast.LENGTH_LONG).show();
            return;
        }
        if (StrUtil.isEmpty(pwd)) {
            Toast.makeText(this, R.string.login_pwd_hint, Toast.LENGTH_LONG).show();
            return;
        }
        // create returns null when the device has no connected network, which the next check turns
        // into a toast.
        AccountNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), AccountNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        if (operate == null) {
            Toast.makeText(this, R.string.base_no_network, Toast.LENGTH_LONG).show();
            return;
        }
        loadingDialog.showLoading(null);
        // The password is encrypted before sending, while the account goes as plain text.
        operate.login(new AccountNetOperate.LoginRequest(account, PasswordUtil.encryptByRSA(pwd)),
                new NCallback<AccountNetOperate.LoginResult>(this, AccountNetOperate.LoginResult.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, AccountNetOperate.LoginResult data) {
                        loadingDialog.hideLoading();
                        LoginModel.Instance(LoginActivity.this).saveLogin(data);
                        // setPackage limits the broadcast to receivers inside this app.
                        sendBroadcast(new Intent(LoginManager.LOGIN_ACTION).setPackage(getPackageName()));
                        // finish runs before onLoginFinished, so the screen is already closing
                        // when the waiting work starts.
                        finish();
                        LoginManager.onLoginFinished();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                        loadingDialog.hideLoading();
                        // Business codes from -9 to 9 with a message show the server's text.
                        // Anything else, such as -100 for no answer or an HTTP 500 without
                        // errcode, shows login_failed formatted with that code.
                        String text = errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)
                                ? msg : getString(R.string.login_failed, errorCode);
                        Toast.makeText(LoginActivity.this, text, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog that may still be showing if the screen closes during a request.
        loadingDialog.hideLoading();
        LoginManager.onLoginFinished();
    }
}
