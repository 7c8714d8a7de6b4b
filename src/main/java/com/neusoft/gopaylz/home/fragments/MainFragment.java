/*
 * Draws the main tab from data that HomeActivity holds. After its views are found, onViewCreated
 * asks the activity to load the home data (with or without login) and the news. onResume asks the
 * activity to load the menu entries. Each method the activity calls back into first checks
 * getView, because a reply may arrive before the view exists or after it is gone. showEntries is
 * static and package-visible so ServiceFragment can lay out its own entry grids the same way.
 */
package com.neusoft.gopaylz.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.function.account.LoginModel;
import com.neusoft.gopaylz.home.HomeActivity;
import com.neusoft.gopaylz.home.SiNewsActivity;
import com.neusoft.gopaylz.home.data.ComEbDynamicEntity;
import com.neusoft.gopaylz.home.data.GetComNoticeResponse;
import com.neusoft.gopaylz.home.data.HomePageResponseDto;
import com.neusoft.gopaylz.home.data.MainEntryModel;

import java.util.List;

/**
 * The main tab: adverts, the version notice, the user's menu entries and the news headlines. HomeActivity loads the
 * data and calls initMain, initMenus, initNews and showReadmeByVersion.
 */
public class MainFragment extends Fragment {

    private LinearLayout layoutAds, layoutMenus;
    private TextView textViewReadme;
    private ViewFlipper flipperNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutAds = view.findViewById(R.id.layoutAds);
        layoutMenus = view.findViewById(R.id.layoutMenus);
        textViewReadme = view.findViewById(R.id.textViewReadme);
        flipperNews = view.findViewById(R.id.flipperNews);
        // The cast assumes the fragment sits in HomeActivity. The views above must be found first,
        // because the loads may answer into them.
        HomeActivity home = (HomeActivity) getActivity();
        if (LoginModel.hasLogin()) {
            home.loadHomeDatas(true);
        } else {
            home.loadHomeDatasWithoutLogin(true);
        }
        home.loadNews();
        // Draws whatever menu list the activity already holds; the load started in onResume may
        // redraw it later.
        initMenus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loads the menus when none are loaded (first start, or cleared by a login or logout)
        ((HomeActivity) getActivity()).loadDiyFunc();
    }

    /** Shows the home data (null: nothing new); its unread count drives the Mine tab's badge. */
    public void initMain(HomePageResponseDto data, boolean adLoad) {
        // The method returns before the badge toggle, so a null reply leaves the badge as it was.
        if (getView() == null || data == null) {
            return;
        }
        ((HomeActivity) getActivity()).toggleTabBadge(HomeActivity.MAIN_TAB_POS_MINE, data.getUnReadMsgCnt() > 0);
        // With adLoad false, or with a null ads list, only the badge changes and the current
        // adverts stay.
        if (adLoad && data.getAds() != null) {
            layoutAds.removeAllViews();
            for (ComEbDynamicEntity ad : data.getAds()) {
                layoutAds.addView(linkView(ad));
            }
        }
    }

    public void initMenus() {
        if (getView() != null) {
            showEntries((HomeActivity) getActivity(), layoutMenus, ((HomeActivity) getActivity()).getDiyEntryList());
        }
    }

    public void initNews() {
        if (getView() == null) {
            return;
        }
        // Flipping stops before the children are replaced. It restarts only with two or more
        // items, so a single headline stays still and an empty list shows nothing.
        flipperNews.stopFlipping();
        flipperNews.removeAllViews();
        for (ComEbDynamicEntity news : ((HomeActivity) getActivity()).getNewsList()) {
            flipperNews.addView(linkView(news));
        }
        if (flipperNews.getChildCount() > 1) {
            flipperNews.startFlipping();
        }
    }

    /** The notice for this version, shown on the page; with a detail page a tap opens it. */
    public void showReadmeByVersion(GetComNoticeResponse notice) {
        if (getView() == null) {
            return;
        }
        textViewReadme.setVisibility(View.VISIBLE);
        // A title "A" with content "B" shows "A\nB"; a null title shows only the content.
        textViewReadme.setText(notice.getTitle() == null ? notice.getContent() : notice.getTitle() + "\n" + notice.getContent());
        // The detail entity is always built, but the tap listener is set only when the notice has
        // a detail URL.
        final ComEbDynamicEntity detail = new ComEbDynamicEntity();
        detail.setTitle(notice.getTitle());
        detail.setUrl(notice.getDetailUrl());
        if (notice.getDetailUrl() != null) {
            textViewReadme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SiNewsActivity.open(getActivity(), detail);
                }
            });
        }
    }

    private TextView linkView(final ComEbDynamicEntity item) {
        TextView view = new TextView(getContext());
        // Padding values are in pixels, not dp.
        view.setPadding(24, 16, 24, 16);
        // A title and its date are joined by two spaces; without a date, only the title shows.
        view.setText(item.getPublishDate() == null ? item.getTitle() : item.getTitle() + "  " + item.getPublishDate());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiNewsActivity.open(getActivity(), item);
            }
        });
        return view;
    }

    /** Fills grid with rows of four entry cells (icon, title); a tap runs the entry through executeFunc. */
    static void showEntries(final HomeActivity home, LinearLayout grid, List<MainEntryModel> entries) {
        // A null entries list just leaves the grid empty.
        grid.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            // A new row starts at every fourth index; for example, 6 entries fill a row with
            // indexes 0 to 3 and a second row with 4 and 5.
            if (i % 4 == 0) {
                row = new LinearLayout(home);
                row.setWeightSum(4);
                grid.addView(row);
            }
            final MainEntryModel entry = entries.get(i);
            // The cell is inflated against the row for its layout parameters but isn't attached;
            // addView below attaches it.
            View cell = home.getLayoutInflater().inflate(R.layout.view_home_entry, row, false);
            ((ImageView) cell.findViewById(R.id.imageViewIcon)).setImageResource(entry.getIconResId());
            ((TextView) cell.findViewById(R.id.textViewTitle)).setText(entry.getTitle());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured final entry makes each cell run its own event type, content and
                    // title.
                    home.executeFunc(entry.getEventType(), entry.getEventContent(), entry.getTitle());
                }
            });
            row.addView(cell);
        }
    }
}
