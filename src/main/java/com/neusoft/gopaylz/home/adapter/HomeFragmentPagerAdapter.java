/*
 * Supplies the home screen's pager with its four fragments and builds the matching tab views.
 * TITLES and ICONS are parallel arrays, their length sets the page count, and getItem must follow
 * the same order. instantiateItem records each fragment the pager attaches in pages. update can
 * then reach the live fragment by its index.
 */
package com.neusoft.gopaylz.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.home.fragments.InteractFragment;
import com.neusoft.gopaylz.home.fragments.MainFragment;
import com.neusoft.gopaylz.home.fragments.MineFragment;
import com.neusoft.gopaylz.home.fragments.ServiceFragment;

/**
 * The home screen's four pages, in the order HomeActivity's tab indexes name them: main, service, interaction, mine.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.home_tab_main, R.string.home_tab_service, R.string.home_tab_interact,
            R.string.home_tab_mine};
    private static final int[] ICONS = {R.drawable.ico_tab_main, R.drawable.ico_tab_service, R.drawable.ico_tab_interact,
            R.drawable.ico_tab_mine};

    private final Context context;
    /**
     * Only instantiateItem fills these slots; a slot stays null until the pager has attached that
     * page.
     */
    private final Fragment[] pages = new Fragment[TITLES.length];

    public HomeFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 2 gets the Mine page; getCount keeps positions within 0 to 3.
        switch (position) {
            case 0:
                return new MainFragment();
            case 1:
                return new ServiceFragment();
            case 2:
                return new InteractFragment();
            default:
                return new MineFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore, super returns the fragment the FragmentManager already holds instead of
        // a new one from getItem, so caching here keeps pages pointing at the attached instance.
        pages[position] = (Fragment) super.instantiateItem(container, position);
        return pages[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    /** The tab's own view: icon, title and the (hidden) badge dot @id/tab_badge. */
    public View getTabView(int position) {
        // It is inflated with no parent, so the layout's root parameters apply only once the
        // caller adds the view somewhere.
        View view = LayoutInflater.from(context).inflate(R.layout.view_home_tab, null);
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(ICONS[position]);
        ((TextView) view.findViewById(R.id.tab_title)).setText(TITLES[position]);
        return view;
    }

    /** Refreshes the page at pos: the Mine page redraws for the current login. */
    public void update(int pos) {
        // instanceof is false for null, so a page that hasn't been created yet is skipped.
        if (pages[pos] instanceof MineFragment) {
            ((MineFragment) pages[pos]).setData();
        }
    }
}
