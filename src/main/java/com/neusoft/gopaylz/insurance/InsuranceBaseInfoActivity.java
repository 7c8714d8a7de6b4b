/*
 * Collects name, ID number and relation for a new member, checks them locally and posts them with
 * addPerson. initView binds the views, initData fills the title bar and relation spinner, and
 * initEvent wires the save button; initData depends on the spinner bound in initView, so that
 * order must stay. On success the screen returns RESULT_OK with no data and finishes, and the
 * family list reloads itself in onResume.
 */
package com.neusoft.gopaylz.insurance;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.ui.DrugLoadingDialog;
import com.neusoft.gopaylz.base.utils.IdcardUtils;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.data.PersonRelation;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 参保人基本信息，添加模式（"OperaterType" = add）：姓名、身份证号、与本人关系，保存到服务端
 */
public class InsuranceBaseInfoActivity extends SiActivity {

    private EditText editTextName;
    private EditText editTextIdCard;
    private Spinner spinnerRelation;
    /**
     * Created in initView and shown only while addPerson is running.
     */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_info);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextIdCard = (EditText) findViewById(R.id.editTextIdCard);
        spinnerRelation = (Spinner) findViewById(R.id.spinnerRelation);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.ecard_add_person));
        List<String> labels = new ArrayList<>();
        // Labels follow enum declaration order, so a spinner position equals the relation's
        // ordinal; save() depends on that.
        for (PersonRelation r : PersonRelation.values()) {
            labels.add(r.getLabel());
        }
        spinnerRelation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        // Default relation is other, position 4.
        spinnerRelation.setSelection(PersonRelation.other.ordinal());
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = editTextName.getText().toString().trim();
        // Upper-casing turns a lowercase x check character into X before it is validated and sent.
        String idNo = editTextIdCard.getText().toString().trim().toUpperCase();
        // Checks run name, empty ID, then ID format; the first failure shows its hint and nothing
        // is sent.
        if (StrUtil.isEmpty(name)) {
            Toast.makeText(this, R.string.activity_register_name_hint, Toast.LENGTH_LONG).show();
            return;
        }
        if (StrUtil.isEmpty(idNo)) {
            Toast.makeText(this, R.string.insurance_addmod_idcard_hint0, Toast.LENGTH_LONG).show();
            return;
        }
        if (!IdcardUtils.validateCard(idNo)) {
            Toast.makeText(this, R.string.insurance_data_err_idcard, Toast.LENGTH_LONG).show();
            return;
        }
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        // Without a service the click does nothing and shows no message.
        if (operate == null) {
            return;
        }
        PersonInfoEntity person = new PersonInfoEntity();
        person.setName(name);
        person.setIdCardNo(idNo);
        // The position is stored as text, e.g. spouse at position 1 becomes "1".
        person.setRelation(String.valueOf(spinnerRelation.getSelectedItemPosition()));
        loadingDialog.showLoading(null);
        operate.addPerson(person, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity data) {
                loadingDialog.hideLoading();
                // The reply body is not needed; RESULT_OK alone tells the caller to refresh.
                Toast.makeText(InsuranceBaseInfoActivity.this, R.string.ecard_add_success, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                loadingDialog.hideLoading();
                // Same -9 to 9 message rule as elsewhere; on failure the form stays filled so the
                // user can retry.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceBaseInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
