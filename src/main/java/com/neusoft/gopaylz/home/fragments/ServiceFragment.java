/*
 * Builds the service tab in two parts. The first holds the user's own entries, taken from
 * HomeActivity and redrawn through diyListNotifyDataSetChanged. The second holds every entry of
 * the current city, fetched from the server when the view is created and kept in totalEntryList.
 * showAll regroups that list by domain into a header plus a four-per-row grid for each group,
 * using MainFragment.showEntries. A failed fetch is only logged and leaves the list unchanged.
 */
package com.neusoft.gopaylz.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.http.HttpHelper;
import com.neusoft.gopaylz.base.net.NCallback;
import com.neusoft.gopaylz.base.net.NRestAdapter;
import com.neusoft.gopaylz.base.utils.LogUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;
import com.neusoft.gopaylz.home.HomeActivity;
import com.neusoft.gopaylz.home.data.MainEntryModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/** The service tab: the user's own entries, then every entry of the city grouped by its domain. */
public class ServiceFragment extends Fragment {

    /**
     * Refilled on each successful fetch. getTotalEntryList hands out this same object, so callers
     * see later changes.
     */
    private final List<MainEntryModel> totalEntryList = new ArrayList<>();
    private LinearLayout layoutDiy, layoutAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutDiy = view.findViewById(R.id.layoutDiy);
        layoutAll = view.findViewById(R.id.layoutAll);
        // The user's own entries are drawn first, from what the activity already holds, before the
        // city list arrives.
        diyListNotifyDataSetChanged();
        // This service is built without a cookie store.
        HomeActivity.HomeDataFetchUnify fetch = new NRestAdapter<>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()),
                HomeActivity.HomeDataFetchUnify.class).create();
        // If the service can't be built, the all-entries section stays empty.
        if (fetch == null) {
            return;
        }
        fetch.getAllEntryList(CityUtils.getCityId(getActivity()), new NCallback<List<MainEntryModel>>(getActivity(),
                new TypeReference<List<MainEntryModel>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> data) {
                // Clearing first means a repeated fetch never duplicates entries; a null reply
                // leaves the list empty.
                totalEntryList.clear();
                if (data != null) {
                    totalEntryList.addAll(data);
                }
                showAll();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                LogUtil.e(ServiceFragment.class.getSimpleName(), msg);
            }
        });
    }

    private void showAll() {
        // A reply that arrives after the view is gone is kept in the list but not drawn.
        if (getView() == null) {
            return;
        }
        layoutAll.removeAllViews();
        // LinkedHashMap keeps the domains in the order they first appear. For example, entries
        // with domains A, B, A give group A (first and third entries), then group B.
        Map<String, List<MainEntryModel>> byDomain = new LinkedHashMap<>();
        for (MainEntryModel entry : totalEntryList) {
            // String.valueOf turns a null domain into the text "null", which forms its own group
            // and header.
            String key = String.valueOf(entry.getDomains());
            if (!byDomain.containsKey(key)) {
                byDomain.put(key, new ArrayList<MainEntryModel>());
            }
            byDomain.get(key).add(entry);
        }
        for (Map.Entry<String, List<MainEntryModel>> domain : byDomain.entrySet()) {
            TextView header = (TextView) getLayoutInflater().inflate(R.layout.view_home_section, layoutAll, false);
            header.setText(domain.getKey());
            layoutAll.addView(header);
            // The grid is vertical so the four-cell rows from showEntries stack under the header.
            LinearLayout grid = new LinearLayout(getContext());
            grid.setOrientation(LinearLayout.VERTICAL);
            layoutAll.addView(grid);
            MainFragment.showEntries((HomeActivity) getActivity(), grid, domain.getValue());
        }
    }

    /** Redraws the user's own entries (HomeActivity.getDiyEntryList). */
    public void diyListNotifyDataSetChanged() {
        if (getView() != null) {
            MainFragment.showEntries((HomeActivity) getActivity(), layoutDiy, ((HomeActivity) getActivity()).getDiyEntryList());
        }
    }

    public List<MainEntryModel> getTotalEntryList() {
        return totalEntryList;
    }
}
