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
            // All fragments listed by fragmentManager are passed to n() in one transaction;
            // nothing is done when the list is empty.
            List<Fragment> fragments = fragmentManager.g0();
            if (!fragments.isEmpty()) {
                FragmentTransaction transaction = fragmentManager.i();
                for (Fragment fragment : fragments) {
                    transaction.n(fragment);
                }
                transaction.i();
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
        fragment.o1(args);
        return fragment;
    }

    public void refreshCurrentTab() {
        List<String> tabList = Arrays.asList(TAB_LABELS);
        // Maps the tag to its page, e.g. "100" gives position 3.
        Fragment fragment = pagerAdapter.getCachedFragment(tabList.indexOf(currentTag));
        ((ChartFragment) fragment).refreshChart(true);
    }

    @Override
    public void d0(Bundle savedInstanceState) {
        super.d0(savedInstanceState);

        v1(true);
        fragmentManager = u();

        // Looked up on the activity, not rootView, so these ids must exist in the activity's
        // layout.
        ViewPager viewPager = activity.findViewById(R.id.stat_viewpager);
        pagerAdapter = new ChartPagerAdapter(u(), context);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = activity.findViewById(R.id.stat_tab);

        // Treats the first child of tabLayout as a LinearLayout to draw dividers between tabs.
        LinearLayout layout = (LinearLayout)tabLayout.getChildAt(0);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(I().getColor(R.color.ozlotto_green));
        // A 1x1 drawable gives a one-pixel divider in ozlotto_green.
        drawable.setSize(1, 1);
        layout.setDividerDrawable(drawable);
        layout.setDividerPadding(10);

        tabLayout.setupWithViewPager(viewPager);

        // TAB_LABELS[i] requires the adapter's tab count, 4, to match TAB_LABELS length.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.s(TAB_LABELS[i]);
            }
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.c(new TabLayout.d_2() {
            @Override
            public void c(TabLayout.Tab tab) {
                if(tab != null) {
                    // Only c updates currentTag; the value is cast to String.
                    currentTag = (String) tab.h();
                }
            }

            @Override
            public void a(TabLayout.Tab tab) {

            }

            @Override
            public void b(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        activity = o();
        context = c;

        if (t() != null) {
            currentTag = t().getString("currentTag");
        }
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);

        if (t() != null) {
            currentTag = t().getString("currentTag");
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
    public void o0() {
        // Runs before super.o0 so the pages are handled while fragmentManager is still usable.
        clearFragments();
        super.o0();
    }

    @Override
    public void q0() {
        if (rootView != null) {
            rootView = null;
        }
        super.q0();
    }

    @Override
    public void r0() {
        super.r0();
        activity = null;
    }

}
