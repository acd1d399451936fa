/*
 * Supplies the main screen's five tab fragments to a ViewPager and keeps a position-to-fragment
 * map of the ones currently instantiated. The state adapter calls getItem only when it needs a new
 * fragment for a position. instantiateItem records what it returns, destroyItem forgets it, and
 * getFragment reads the map.
 */
package net.gallatia.ozlotto;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Five fixed tabs. A position indexes both tabTitles and the switch in getItem, so the two must stay in
 * the same order.
 */
public class MainPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final int[] tabTitles = {
                                R.string.tab_latest,
                                R.string.tab_history,
                                R.string.tab_analysis,
                                R.string.tab_chart,
                                R.string.tab_draw
    };
    private final int tabCount;
    private final Context context;
    /**
     * Holds only instantiated fragments, so getFragment returns null for a tab that was never
     * created or has been destroyed.
     */
    private final SparseArray<Fragment> fragments;

    MainPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
        // With this behaviour only the visible fragment reaches the resumed state; the others stop
        // at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabTitles.length;
        this.context = context;
        this.fragments = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass call, so the map no longer points at a fragment being torn
        // down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException here.
        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Whatever super.instantiateItem returns is cached by position.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return LatestFragment.newInstance();
            case 1:
                return HistoryFragment.newInstance();
            case 2:
                return AnalysisFragment.newInstance("hotcool");
            case 3:
                return ChartTabFragment.newInstance("10");
            case 4:
                return DrawFragment.newInstance();
            default:
                // Reached by no position from 0 to 4; any other position gives the latest tab.
                return LatestFragment.newInstance();
        }
    }

    Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
