/*
 * Hosts a three-page ViewPager with its TabLayout, and keeps currentTag naming the page in view so
 * refreshCurrentTab can reload just that page. The starting tag comes from the argument Bundle
 * that newInstance fills, and a tab listener keeps it up to date afterwards. Pages come from an
 * AnalysisPagerAdapter on the child fragment manager. TAB_TAGS must list tags in the adapter's
 * position order, because the index lookups and the casts in refreshCurrentTab depend on it. The
 * pager and tabs are found through the activity's views, not rootView, once the activity is
 * created.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

public class AnalysisFragment extends Fragment {

    private static final String ARG_CURRENT_TAG = "currentTag";
    private Activity activity;
    private View rootView;
    private FragmentManager fragmentManager;
    private AnalysisPagerAdapter pagerAdapter;
    private String currentTag;
    private Context context;
    /**
     * Index i here is adapter position i: hotcool is position 0, oddeven 1 and number 2, matching
     * getItem.
     */
    private static final String[] TAB_TAGS = {"hotcool", "oddeven", "number"};

    /**
     * Called from onDestroy; commitAllowingStateLoss lets the commit go through even after the
     * state has been saved, where a plain commit would throw.
     */
    private void removeFragments() {
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            // An empty list skips the transaction. Otherwise every listed fragment goes through remove
            // in one transaction.
            if (!fragments.isEmpty()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The tag is kept in the arguments rather than a field, so it survives the system recreating
     * the fragment.
     */
    static AnalysisFragment newInstance(String fragmentTag) {
        AnalysisFragment fragment = new AnalysisFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_TAG, fragmentTag);
        fragment.setArguments(args);

        return fragment;
    }

    public void refreshCurrentTab() {
        // An unknown or missing tag looks up key -1. With that, or with a page that is not
        // instantiated, fragment is null and nothing is refreshed.
        Fragment fragment = pagerAdapter.getCachedFragment(Arrays.asList(TAB_TAGS).indexOf(currentTag));
        if (fragment == null) return;
        switch (currentTag) {
            case "hotcool":
                ((AnalysisHotCoolFragment) fragment).refreshData(true);
                break;
            case "oddeven":
                ((OddEvenFragment) fragment).refresh(true);
                break;
            case "number":
                ((NumberAnalysisFragment) fragment).loadData(true);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // fragmentManager is the same child manager the adapter gets, so removeFragments removes
        // the pager's pages.
        fragmentManager = getChildFragmentManager();
        ViewPager viewPager = activity.findViewById(R.id.analysis_viewpager);
        pagerAdapter = new AnalysisPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabs = activity.findViewById(R.id.analysis_tab);
        // Child 0 of a TabLayout is the strip holding the tab views; the 1x1 drawable below, with
        // 10 px padding at each end, is drawn between them.
        LinearLayout linearLayout = (LinearLayout) tabs.getChildAt(0);
        // Dividers appear only between tabs.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.ozlotto_green));
        drawable.setSize(1, 1);
        linearLayout.setDividerDrawable(drawable);
        linearLayout.setDividerPadding(10);

        tabs.setupWithViewPager(viewPager);

        // Tags are set only after setupWithViewPager, which rebuilds the tabs from the adapter and
        // would drop any tags set earlier.
        for (int i = 0; i < TAB_TAGS.length; ++i) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setTag(TAB_TAGS[i]);
            }
        }
        // The pager opens on the page that currentTag names, which refreshCurrentTab acts on.
        viewPager.setCurrentItem(Arrays.asList(TAB_TAGS).indexOf(currentTag));

        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps currentTag on the visible page so a later refreshCurrentTab reloads it;
                // unselect and reselect change nothing.
                currentTag = (String) tab.getTag();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = context;
        // The same argument is read again in onCreate, so either path sets currentTag.
        if (getArguments() != null) {
            currentTag = getArguments().getString(ARG_CURRENT_TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentTag = getArguments().getString(ARG_CURRENT_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_analysis_tab, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Strips the pager's child fragments from the child manager before the base teardown runs.
        removeFragments();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once detached.
        activity = null;
    }
}
