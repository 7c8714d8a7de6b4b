/*
 * Hosts a face-auth fragment for one person and sends the resulting token to the insurance
 * service. The three public auth methods differ only in channel and password and all go through
 * auth(). A non-null reply goes to onAuthed, which updates the stored current selection and self
 * record, raises the login level when the person is the account holder, hands the updated person
 * back to the caller and finishes. The person comes in as the "personInfoEntity" extra and is
 * passed on unchanged in the fragment's arguments.
 */
package com.neusoft.gopaylz.insurance;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.BusProvider;
import com.neusoft.gopaylz.base.utils.PasswordUtil;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.function.account.data.AuthExtra;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.data.AgentEvent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;
import com.neusoft.gopaylz.insurance.fragment.InsuranceAuth320400001FragmentFace;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;
import com.neusoft.gopaylz.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * 参保人认证：承载人脸认证页；认证成功后以 RESULT_OK 返回认证后的人员（"personInfoEntity"）
 */
public class InsuranceAuthInfoActivity extends SiActivity {

    /**
     * Request code put on the bus event that onAuthed posts on older Android, so a listener can
     * tell this result apart.
     */
    public static final int REQUEST_CODE_AUTH = 333;

    /**
     * Created in initView, so initView must run before any auth call shows or hides it.
     */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_auth_info);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // The extra may be missing; the title then gets an empty name instead of failing.
        PersonInfoEntity person = (PersonInfoEntity) getIntent().getSerializableExtra("personInfoEntity");
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.ecard_auth_title, person == null ? "" : person.getName()));
    }

    @Override
    protected void initData() {
        // After recreation the fragment manager has already restored the fragment into this
        // container, so adding another would stack two pages.
        if (getSupportFragmentManager().findFragmentById(R.id.layoutFragment) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("personInfoEntity", getIntent().getSerializableExtra("personInfoEntity"));
        // The caller's "ReadOnly" extra is passed on as "isReadOnly" and defaults to false when
        // absent.
        args.putBoolean("isReadOnly", getIntent().getBooleanExtra("ReadOnly", false));
        InsuranceAuth320400001FragmentFace fragment = new InsuranceAuth320400001FragmentFace();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once instead of on a later pass.
        getSupportFragmentManager().beginTransaction().add(R.id.layoutFragment, fragment).commitNow();
    }

    @Override
    protected void initEvent() {
    }

    /** 人脸认证页没有保存操作：本页标题栏本就不显示保存按钮 */
    public void hideSaveButton() {
    }

    /**
     * Channel given, no password.
     */
    public void authByFaceOwnWithChannel(PersonInfoEntity person, String token, String channel) {
        auth(person, token, channel, null);
    }

    public void authByFaceOwn(PersonInfoEntity person, String token) {
        auth(person, token, null, null);
    }

    /** 认证并设置社保支付密码（明文，RSA 加密后提交） */
    public void authByFace(PersonInfoEntity person, String token, String pwd, SiCardInfo card) {
        // The plain password is encrypted here, so auth() is never handed the plain text.
        auth(person, token, null, PasswordUtil.encryptByRSA(pwd));
    }

    /**
     * Shared request path; person must be non-null because its id is the path segment, while
     * channel and rsaPwd may be null.
     */
    private void auth(PersonInfoEntity person, String token, String channel, String rsaPwd) {
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        // If no service can be built, nothing is shown and no request is made.
        if (operate == null) {
            return;
        }
        loadingDialog.showLoading(null);
        operate.auth(person.getId(), token, channel, rsaPwd, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
                loadingDialog.hideLoading();
                // A success with no body only hides the loader and leaves the screen open.
                if (result != null) {
                    onAuthed(result);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                loadingDialog.hideLoading();
                // Only error codes from -9 to 9 with a non-empty message reach the user: code 3
                // with a message shows a toast, code 10 or an empty message shows nothing, and the
                // screen stays open either way.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void onAuthed(PersonInfoEntity person) {
        PersonInfoEntity selected = InsuranceUtils.getInsurance(this);
        // The stored selection is overwritten only when it has the same id, so another member's
        // selection is left alone.
        if (selected != null && person.getId().equals(selected.getId())) {
            InsuranceUtils.saveInsurance(this, person);
        }
        // Relation holds the ordinal as a string, so this runs only for exactly "0"; it sets level
        // l2, stores the auth extra and saves the person as self.
        if (String.valueOf(PersonRelation.self.ordinal()).equals(person.getRelation())) {
            LoginModel.Instance(this).saveUserLevel(LoginModel.UserLevel.l2.name());
            LoginModel.Instance(this).saveAuthExtra(new AuthExtra("450200", "柳州市医保"));
            InsuranceUtils.saveSelf(this, person);
        }
        Intent data = new Intent();
        data.putExtra("personInfoEntity", person);
        setResult(RESULT_OK, data);
        // Below API 21 the same result is also posted on the bus, in addition to setResult.
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().post(new AgentEvent(REQUEST_CODE_AUTH, RESULT_OK, data));
        }
        finish();
    }
}
