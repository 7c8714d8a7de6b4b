/*
 * Binds a person list to rows showing name, masked ID number and an auth status label with its
 * color. The row count can be capped by the hosting screen, and card and QR buttons appear only
 * when the context is the QR list screen, whose getAuthStatus handles their clicks. The list is
 * held by reference, so its owner changes it and calls notifyDataSetChanged.
 */
package com.neusoft.gopaylz.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.insurance.InsuranceQrListActivity;
import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;

import java.util.List;

/**
 * 参保人员列表：姓名、脱敏身份证号、认证状态；在电子社保卡列表中另有电子社保卡与二维码两个操作，
 * 列表最多显示服务端允许的人数
 */
public class InsuranceQrListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is kept as given and read directly on each call.
     */
    private final List<PersonInfoEntity> list;

    public InsuranceQrListAdapter(Context context, List<PersonInfoEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Example: a limit of 3 with 5 people shows 3 rows; a limit of 0, or any other context,
        // shows all 5.
        int limit = context instanceof InsuranceQrListActivity ? ((InsuranceQrListActivity) context).getLimitedNum() : 0;
        return limit > 0 ? Math.min(limit, list.size()) : list.size();
    }

    @Override
    public PersonInfoEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every text, color and listener is set again on each call to avoid
        // showing the previous person.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_insurance_person_item, parent, false);
        final PersonInfoEntity person = getItem(position);
        ((TextView) view.findViewById(R.id.textViewName)).setText(person.getName());
        ((TextView) view.findViewById(R.id.textViewIdNo)).setText(StringUtil.getMaskedIdNo(person.getIdCardNo()));
        TextView auth = (TextView) view.findViewById(R.id.textViewAuth);
        // Not authenticated wins over everything; sitype only picks between the two authenticated
        // labels and colors.
        auth.setText(!person.isAuth() ? R.string.insurance_addmod_auth_unauthorized
                : person.isSitype() ? R.string.insurance_addmod_auth_certified_si : R.string.insurance_addmod_auth_certified_own);
        auth.setTextColor(context.getResources().getColor(!person.isAuth() ? R.color.gray_hint
                : person.isSitype() ? R.color.blue_orginal : R.color.gray_orginal));
        View actions = view.findViewById(R.id.layoutActions);
        if (context instanceof InsuranceQrListActivity) {
            final InsuranceQrListActivity activity = (InsuranceQrListActivity) context;
            actions.setVisibility(View.VISIBLE);
            // The person captured here is the one bound in this call, so a recycled row's buttons
            // act on its current person.
            view.findViewById(R.id.buttonCard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getAuthStatus(person, InsuranceQrListActivity.ACTION_TYPE_CARD);
                }
            });
            view.findViewById(R.id.buttonQr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getAuthStatus(person, InsuranceQrListActivity.ACTION_TYPE_QR);
                }
            });
        } else {
            // Any other host hides the buttons.
            actions.setVisibility(View.GONE);
        }
        return view;
    }
}
