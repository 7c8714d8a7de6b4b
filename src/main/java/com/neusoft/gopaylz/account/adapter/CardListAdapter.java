/*
 * Adapts a list of SI cards for a ListView, one recycled row per card. Each row shows the masked
 * person number and maps the person type code to a name from a string array.
 */
package com.neusoft.gopaylz.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.utils.StringUtil;
import com.neusoft.gopaylz.insurance.data.SiCardInfo;

import java.util.List;

/**
 * Rows of SI cards: the masked person number and the person type.
 */
public class CardListAdapter extends BaseAdapter {

    private final Context context;
    private final List<SiCardInfo> list;

    public CardListAdapter(Context context, List<SiCardInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never called on it.
        return list == null ? 0 : list.size();
    }

    @Override
    public SiCardInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_card_list_item, parent, false);
        }
        SiCardInfo card = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewPersonNo)).setText(StringUtil.getMaskedPersonnum(card.getPersonNo()));
        ((TextView) convertView.findViewById(R.id.textViewPersonType)).setText(personType(card.getPerson_type()));
        return convertView;
    }

    private String personType(String type) {
        String[] names = context.getResources().getStringArray(R.array.account_person_types);
        // "1", "2" and "3" pick names 0 to 2, and any other value, null included, picks names[3],
        // so the array needs at least four entries.
        return "1".equals(type) ? names[0] : "2".equals(type) ? names[1] : "3".equals(type) ? names[2] : names[3];
    }
}
