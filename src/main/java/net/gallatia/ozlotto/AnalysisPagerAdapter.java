/*
 * Supplies the three analysis pages and their titles, and records each live page fragment by
 * position in a SparseArray so AnalysisFragment can reach the one on screen. Entries are added in
 * instantiateItem and dropped in destroyItem, so getCachedFragment sees only pages that currently
 * exist.
 */
package net.gallatia.ozlotto;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class AnalysisPagerAdapter extends FragmentStatePagerAdapter {
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.analysis_tab1, R.string.analysis_tab2, R.string.analysis_tab3};

    private static final int TAB_COUNT = TAB_TITLES.length;

    private final Context context;
    private final SparseArray<Fragment> fragments;

    public AnalysisPagerAdapter(FragmentManager fm, Context c) {
        // Only the current page is resumed; the others stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        context = c;
        fragments = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return OddEvenFragment.newInstance();
            case 2:
                return NumberAnalysisFragment.newInstance();
            default:
                return AnalysisHotCoolFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Cached here, not in getItem, because super may hand back a fragment restored from saved
        // state without calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Returns null for positions never instantiated, already destroyed, or out of range such as
     * -1.
     */
    Fragment getCachedFragment(int entry) {
        return fragments.get(entry);
    }

}
