/*
 * Supplies the chart pages to a ViewPager. getItem builds a ChartFragment for each position, and
 * getPageTitle formats its label. instantiateItem and destroyItem keep a position-to-fragment map
 * of live pages, so getCachedFragment can reach a page that has been created.
 */
package net.gallatia.ozlotto;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ChartPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * Order must match the switch in getItem and TAB_LABELS in ChartTabFragment; position is the index.
     */
    private static final String[] TAB_LABELS = {"10","20","40","100"};
    private static final int TAB_COUNT = TAB_LABELS.length;

    private final Context context;
    private final SparseArray<Fragment> fragments;

    ChartPagerAdapter(FragmentManager manager, Context c) {
        // Only the visible page is moved to the resumed state; pages off screen stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        context = c;
        fragments = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        String tag;

        switch (position) {
            case 1:
                tag = "20";
                break;
            case 2:
                tag = "40";
                break;
            case 3:
                tag = "100";
                break;
            default:
                tag = "10";
                break;
        }

        return ChartFragment.newInstance(tag);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // stat_tab_nodraw is a format string; position 2, for example, fills it with "40".
        return String.format(context.getResources().getString(R.string.stat_tab_nodraw),TAB_LABELS[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment restored from saved state or a new one from getItem;
        // either way it is recorded for its position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed first, so getCachedFragment returns null for a page being destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position that has no live page.
     */
    Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
