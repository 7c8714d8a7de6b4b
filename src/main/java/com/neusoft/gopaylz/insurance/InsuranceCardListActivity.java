/*
 * Lets the user pick one card from a list supplied by the caller. initView reads the list, falling
 * back to empty, and installs an empty-state label; initData builds one text row per card from its
 * card number; a tap returns the card at that position with RESULT_OK and finishes.
 */
package com.neusoft.gopaylz.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择社保卡：列出 "request_param_card" 中的社保卡，点选的一张以 "card" 返回
 */
public class InsuranceCardListActivity extends SiActivity {

    private ListView listView;
    /**
     * Never null after initView; row positions index straight into it.
     */
    private List<SiCardInfo> cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        initView();
        initData();
        initEvent();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        cards = (List<SiCardInfo>) getIntent().getSerializableExtra("request_param_card");
        if (cards == null) {
            cards = new ArrayList<>();
        }
        TextView empty = new TextView(this);
        empty.setText(R.string.ecard_no_card);
        ((android.view.ViewGroup) listView.getParent()).addView(empty);
        listView.setEmptyView(empty);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.ecard_card_list));
        List<String> labels = new ArrayList<>();
        for (SiCardInfo card : cards) {
            // Each row shows only the card number inside the formatted string.
            labels.add(getString(R.string.ecard_card_no, card.getSicardNo()));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match cards one to one because labels were built in the same order.
                setResult(RESULT_OK, new Intent().putExtra("card", cards.get(position)));
                finish();
            }
        });
    }
}
