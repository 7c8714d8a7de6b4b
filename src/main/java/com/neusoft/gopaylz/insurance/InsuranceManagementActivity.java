/*
 * Loads the account's person list from the insurance service on every resume and on
 * pull-to-refresh, refilling one list that the adapter also reads. In normal mode the title bar
 * has an add button opening the base-info form, and a tap opens the auth screen for that person.
 * In select mode there is no add handler and a tap returns the person, either as a bus event when
 * the caller passed "REQUEST_CODE" or through setResult.
 */
package com.neusoft.gopaylz.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.utils.BusProvider;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaylz.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;
import com.neusoft.gopaylz.insurance.adapter.InsuranceQrListAdapter;
import com.neusoft.gopaylz.insurance.data.AgentEvent;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.gopaylz.insurance.net.InsuranceNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 家庭成员（账号下的参保人员）：列表、添加、进入认证；选择模式（"isSelectMode"）下点选的人员以
 * "PersonInfoEntity" 返回（"canSelectUnauthorized" 为 false 时只能选已认证的人员）
 */
public class InsuranceManagementActivity extends SiActivity {

    /**
     * Sent as the "OperaterType" extra to the base-info form; add is its only value.
     */
    public enum OperaterType {
        add
    }

    private PullToRefreshListView listView;
    /**
     * The adapter holds this same instance, so load() refills it in place and then notifies
     * instead of swapping lists.
     */
    private final List<PersonInfoEntity> persons = new ArrayList<>();
    private InsuranceQrListAdapter adapter;
    /**
     * Both flags are read from the intent in initData and default to false.
     */
    private boolean selectMode;
    private boolean canSelectUnauthorized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_management);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
        findViewById(R.id.emptyView).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        selectMode = getIntent().getBooleanExtra("isSelectMode", false);
        canSelectUnauthorized = getIntent().getBooleanExtra("canSelectUnauthorized", false);
        // In select mode no add listener is built and null goes to the action bar.
        View.OnClickListener add = selectMode ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InsuranceManagementActivity.this, InsuranceBaseInfoActivity.class)
                        .putExtra("OperaterType", OperaterType.add));
            }
        };
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, add, getString(R.string.insurance_new), getString(selectMode ? R.string.ecard_select_person : R.string.ecard_family));
    }

    @Override
    protected void initEvent() {
        // The adapter must exist before onResume calls load(), which notifies it; onCreate runs
        // initEvent first, so this holds.
        adapter = new InsuranceQrListAdapter(this, persons);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPersonClick(persons.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume also picks up a person just added or authenticated on a screen
        // opened from here.
        load();
    }

    private void onPersonClick(PersonInfoEntity person) {
        if (!selectMode) {
            startActivity(new Intent(this, InsuranceAuthInfoActivity.class)
                    .putExtra("ReadOnly", person.isAuth()).putExtra("personInfoEntity", person));
            return;
        }
        // Example: an unauthenticated member with canSelectUnauthorized false gets a toast and the
        // screen stays open.
        if (!person.isAuth() && !canSelectUnauthorized) {
            Toast.makeText(this, R.string.ecard_select_auth_only, Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent().putExtra("PersonInfoEntity", person);
        // With REQUEST_CODE the result goes only on the bus under that code and setResult is not
        // called, so the activity result keeps its default.
        if (getIntent().hasExtra("REQUEST_CODE")) {
            BusProvider.getInstance().post(new AgentEvent(getIntent().getIntExtra("REQUEST_CODE", 0), RESULT_OK, data));
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void load() {
        InsuranceNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class)
                .setCookie(new PersistentCookieStore(this)).create();
        if (operate == null) {
            // The refresh indicator is stopped even when no request is made, so it does not keep
            // spinning.
            listView.onRefreshComplete();
            return;
        }
        // TypeReference keeps the List element type for JSON mapping of the reply.
        operate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> data) {
                listView.onRefreshComplete();
                // Cleared before adding, so a null body leaves the list empty.
                persons.clear();
                if (data != null) {
                    persons.addAll(data);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                // Failure keeps the previous rows and only shows a message for codes -9 to 9 with
                // text.
                listView.onRefreshComplete();
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceManagementActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
