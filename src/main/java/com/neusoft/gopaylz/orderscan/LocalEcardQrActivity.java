/*
 * Shows the person passed as a serialized extra: the name, the ID number masked by
 * StringUtil.getMaskedIdNo, and the SI card number formatted by a string resource. onCreate sets
 * the layout and then runs initView for the back-button action bar, initData for the texts, and
 * initEvent, which does nothing.
 */
package com.neusoft.gopaylz.orderscan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;

/**
 * 本地医保凭证：显示所给人员（"personInfoEntity"）的姓名、脱敏身份证号与社保卡号
 */
public class LocalEcardQrActivity extends SiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_qr);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // The back button goes through onBackPressed, so it behaves like the system back key.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.ecard_local_qr));
    }

    @Override
    protected void initData() {
        PersonInfoEntity person = (PersonInfoEntity) getIntent().getSerializableExtra("personInfoEntity");
        // Without a person, every text view keeps its layout default.
        if (person == null) {
            return;
        }
        ((TextView) findViewById(R.id.textViewName)).setText(person.getName());
        ((TextView) findViewById(R.id.textViewIdNo)).setText(StringUtil.getMaskedIdNo(person.getIdCardNo()));
        // The card line is set only when a card number exists; otherwise the layout's text stays.
        if (person.getSiCardNo() != null) {
            ((TextView) findViewById(R.id.textViewCard)).setText(getString(R.string.ecard_card_no, person.getSiCardNo()));
        }
    }

    @Override
    protected void initEvent() {
    }
}
