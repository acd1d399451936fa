package net.gallatia.ozlotto;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChartTabFragment extends Fragment {

    /**
     * Same order as ChartPagerAdapter's tabs, since indexOf turns currentTag into a pager
     * position.
     */
    private static final String[] TAB_LABELS = {"10", "20", "40", "100"};
    private String currentTag;
    private ChartPagerAdapter pagerAdapter;

    private Context context;
    private FragmentManager fragmentManager;
    private Activity activity;
    private View rootView;

    private void clearFragments() {
        if (fragmentManager != null) {
            // All fragments listed by fragmentManager are passed to remove() in one transaction;
            // nothing is done when the list is empty.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (!fragments.isEmpty()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public ChartTabFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided tab name.
     *
     * @return A new instance of fragment ChartTabFragment.
     */
    public static ChartTabFragment newInstance(String tabName) {
        ChartTabFragment fragment = new ChartTabFragment();
        Bundle args = new Bundle();
        args.putString("currentTag", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshCurrentTab() {
        List<String> tabList = Arrays.asList(TAB_LABELS);
        // Maps the tag to its page, e.g. "100" gives position 3.
        Fragment fragment = pagerAdapter.getCachedFragment(tabList.indexOf(currentTag));
        // An unknown or missing tag (-1), or a page not instantiated, gives null: nothing to refresh.
        if (fragment != null) ((ChartFragment) fragment).refreshChart(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        fragmentManager = getChildFragmentManager();

        // Looked up on the activity, not rootView, so these ids must exist in the activity's
        // layout.
        ViewPager viewPager = activity.findViewById(R.id.stat_viewpager);
        pagerAdapter = new ChartPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = activity.findViewById(R.id.stat_tab);

        // Treats the first child of tabLayout as a LinearLayout to draw dividers between tabs.
        LinearLayout layout = (LinearLayout)tabLayout.getChildAt(0);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.ozlotto_green));
        // A 1x1 drawable gives a one-pixel divider in ozlotto_green.
        drawable.setSize(1, 1);
        layout.setDividerDrawable(drawable);
        layout.setDividerPadding(10);

        tabLayout.setupWithViewPager(viewPager);

        // TAB_LABELS[i] requires the adapter's tab count, 4, to match TAB_LABELS length.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(TAB_LABELS[i]);
            }
        }
        // The pager opens on the page that currentTag names, which refreshCurrentTab acts on.
        viewPager.setCurrentItem(Arrays.asList(TAB_LABELS).indexOf(currentTag));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab != null) {
                    // Only onTabSelected updates currentTag; the value is cast to String.
                    currentTag = (String) tab.getText();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        activity = getActivity();
        context = c;

        if (getArguments() != null) {
            currentTag = getArguments().getString("currentTag");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentTag = getArguments().getString("currentTag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chart_tab, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the pages are handled while fragmentManager is still usable.
        clearFragments();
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
        activity = null;
    }

}
