/*
 * Asks the user for their login password and checks it with the server before the calling screen
 * goes on. onCreate runs in a fixed order: it sets the layout and the default result, then finds
 * the views, sets up the action bar and wires the confirm button. The button hides the keyboard
 * and passes the typed text to verify. verify rejects empty input on the device, builds the
 * account service with the persisted cookie store, shows the loading dialog and sends the
 * RSA-encrypted password. The callback hides the dialog on both outcomes.
 */
package com.neusoft.gopaylz.gesturelock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.account.ModPhoneActivity;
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
 * Asks for the login password and checks it at the server: RESULT_OK when right; back leaves RESULT_CANCELED.
 */
public class VerifyPwdActivity extends SiActivity {

    /**
     * Found in initView, which onCreate runs before initEvent reads them.
     */
    private EditText editTextPwd;
    private Button buttonConfirm;
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd);
        // This is set before anything else, so the back arrow, the system back key and every early
        // exit report RESULT_CANCELED; only a confirmed password overwrites it.
        setResult(RESULT_CANCELED);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        // One dialog serves every attempt, so each callback below must call hideLoading to pair
        // with the showLoading in verify.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.account_verify_pwd));
    }

    @Override
    protected void initEvent() {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                verify(editTextPwd.getText().toString());
            }
        });
    }

    private void verify(String pwd) {
        // An empty entry never reaches the server: a hint toast shows and the user stays on the
        // screen.
        if (StrUtil.isEmpty(pwd)) {
            Toast.makeText(this, R.string.login_pwd_hint, Toast.LENGTH_LONG).show();
            return;
        }
        AccountNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), AccountNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        // If the service can't be built, verify returns before showing the loading dialog, so no
        // dialog is left on screen.
        if (operate == null) {
            return;
        }
        loadingDialog.showLoading(null);
        // The password goes out RSA-encrypted, and the reply body is read as a Boolean.
        operate.verifyPwd(PasswordUtil.encryptByRSA(pwd), new NCallback<Boolean>(this, Boolean.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean right) {
                loadingDialog.hideLoading();
                // Boolean.TRUE.equals treats a null body as a wrong password instead of failing on
                // unboxing.
                if (Boolean.TRUE.equals(right)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(VerifyPwdActivity.this, R.string.account_pwd_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                loadingDialog.hideLoading();
                // Server and network errors go to the shared failure handler with their code and
                // message, and the screen stays open for another try.
                ModPhoneActivity.failed(VerifyPwdActivity.this, errorCode, msg);
            }
        });
    }
}
