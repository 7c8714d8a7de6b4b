/*
 * Shows the current phone number masked and saves a new one. onCreate runs initView, initData and
 * initEvent in order. Save checks the format and builds a cookie-keeping service, then sends the
 * number. On success the value returned by the server goes into LoginModel before the screen
 * closes with RESULT_OK. The static failed method chooses the error toast and is shared with
 * ModPwdActivity.
 */
package com.neusoft.gopaylz.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.net.AccountNetOperate;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

/**
 * Binds a new phone number to the account: saved at the server and in LoginModel, then RESULT_OK.
 */
public class ModPhoneActivity extends SiActivity {

    private TextView textViewCurPhone;
    private EditText editTextPhone;
    private Button buttonSave;
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_phone);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewCurPhone = (TextView) findViewById(R.id.textViewCurPhone);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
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
        }, getString(R.string.account_mod_phone));
        // An empty stored number shows account_phone_none instead of a masked value.
        String phone = LoginModel.getLoginPhone();
        textViewCurPhone.setText(StrUtil.isEmpty(phone) ? getString(R.string.account_phone_none)
                : getString(R.string.account_phone_cur, StrUtil.getMaskedMobileNo(phone)));
    }

    @Override
    protected void initEvent() {
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // Trimmed before checking, so surrounding spaces do not fail the format test.
                save(editTextPhone.getText().toString().trim());
            }
        });
    }

    private void save(String phone) {
        // Exactly 11 digits starting with 1: "13800000000" passes, while "+8613800000000" or a
        // ten-digit number shows the hint.
        if (!phone.matches("1\\d{10}")) {
            Toast.makeText(this, R.string.account_phone_hint, Toast.LENGTH_LONG).show();
            return;
        }
        AccountNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), AccountNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        // Returns without a toast when there is no network connection.
        if (operate == null) {
            return;
        }
        loadingDialog.showLoading(null);
        operate.modPhone(phone, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                loadingDialog.hideLoading();
                // Stores the string the server returned, null for an empty body, and not the typed
                // number.
                LoginModel.Instance(ModPhoneActivity.this).saveLoginPhone(data);
                Toast.makeText(ModPhoneActivity.this, R.string.account_mod_success, Toast.LENGTH_LONG).show();
                // Tells the screen that started this one that the change succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                loadingDialog.hideLoading();
                failed(ModPhoneActivity.this, errorCode, msg);
            }
        });
    }

    /** The server's message for a business error, else the code. */
    public static void failed(android.content.Context context, int errorCode, String msg) {
        // For example, errorCode 3 with msg "x" shows "x", while -100, or 3 with an empty msg,
        // shows account_failed formatted with the code.
        Toast.makeText(context, errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg) ? msg
                : context.getString(R.string.account_failed, errorCode), Toast.LENGTH_LONG).show();
    }
}
