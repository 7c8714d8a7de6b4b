/*
 * Lists person names, one per row, in the platform's simple single-text row layout.
 */
package com.neusoft.gopaylz.hrss.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 人员选择列表：每行一个姓名
 */
public class PsnListAdapter extends ArrayAdapter<String> {

    public PsnListAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
