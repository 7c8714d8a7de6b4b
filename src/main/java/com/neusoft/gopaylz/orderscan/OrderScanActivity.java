/*
 * Shows a scanned drug-store order passed as a serialized extra. The store name goes in one view
 * and a multi-line detail built from a format resource goes in another. onCreate runs initView,
 * which finds the two views, before initData, which sets the action bar and fills them. initData
 * would fail on null fields if that order changed.
 */
package com.neusoft.gopaylz.orderscan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.orderscan.data.MedStoreOrderEntity;

/**
 * The scanned drug-store order it is given ("MedStoreOrderEntity"), and the person ("personInfoEntity") if any.
 */
public class OrderScanActivity extends SiActivity {

    /**
     * Assigned in initView and used by initData.
     */
    private TextView textViewStore, textViewOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_scan);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewStore = (TextView) findViewById(R.id.textViewStore);
        textViewOrder = (TextView) findViewById(R.id.textViewOrder);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.account_order_title));
        MedStoreOrderEntity order = (MedStoreOrderEntity) getIntent().getSerializableExtra("MedStoreOrderEntity");
        PersonInfoEntity person = (PersonInfoEntity) getIntent().getSerializableExtra("personInfoEntity");
        // Without an order, the none message goes in the store view, the order view keeps its
        // default, and any person is ignored.
        if (order == null) {
            textViewStore.setText(R.string.account_order_none);
            return;
        }
        textViewStore.setText(order.getStoreName());
        // The arguments must follow the placeholder order of account_order_detail: number, time,
        // goods, amount, pay state. The person line is appended after a newline only when a person
        // was given.
        textViewOrder.setText(getString(R.string.account_order_detail, order.getOrderNo(), order.getOrderTime(),
                order.getGoods(), order.getTotalFee(), order.getPayState())
                + (person == null ? "" : "\n" + getString(R.string.account_order_person, person.getName())));
    }

    @Override
    protected void initEvent() {
    }
}
