/*
 * Robolectric tests that launch MainActivity, select its tabs and check what each one draws
 * against the shipped draws from the feed server. Colours are compared through ColorDrawable
 * backgrounds, and layout positions are read through the view helpers of AppTestBase. Refresh is
 * tested three ways: a single pull, two pulls before either download answers, and a pull whose
 * result arrives after the view is destroyed. Helpers read each fragment's download thread field
 * by name and join it, so the looper only runs once the background work has finished.
 */
package net.gallatia.ozlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The History, Analysis, Chart and Draw tabs of the running app. */
public class TabsTest extends AppTestBase {

    /**
     * Returns the colour of a plain ColorDrawable background, and 0 for any other background or
     * none.
     */
    private static int background(View view) {
        Drawable background = view.getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    private static <T extends Fragment> T analysisTab(MainActivity activity, int position, Class<T> type)
            throws Exception {
        // The Analysis tab sits at index 2 of the main tabs; its own analysis_tab layout then
        // picks the sub-tab.
        selectTab(activity, 2, AnalysisFragment.class);
        ((TabLayout) activity.findViewById(R.id.analysis_tab)).getTabAt(position).select();
        loopUntil(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type);
    }

    /** Pulls the tab to refresh and waits for its message. */
    private static void pullAndAwaitDone(MainActivity activity, View tab) throws Exception {
        // awaitMessage sets its listener before running the pull, so a Snackbar that appears
        // quickly is still seen.
        awaitMessage(activity, R.string.msg_refreshdone, () -> pullToRefresh(tab));
    }

    private static void join(Thread download) {
        try {
            // Waits 30 seconds at most; join returns then even if the thread still runs, and the
            // later checks fail instead.
            download.join(30000);
        } catch (InterruptedException e) {
            // The Runnable passed to awaitMessage cannot throw checked exceptions, so an
            // interruption becomes an assertion failure.
            throw new AssertionError(e);
        }
    }

    /** Pulls the tab to refresh twice before either download has answered, and waits for the message. */
    private static void pullTwiceAndAwaitDone(MainActivity activity, Fragment tab, String thread) throws Exception {
        awaitMessage(activity, R.string.msg_refreshdone, () -> {
            pullToRefresh(tab.getView());
            // Read between the pulls, because the second pull may put a new thread in the same
            // field; reading the field again afterwards gets that one.
            Thread first = ReflectionHelpers.getField(tab, thread);
            pullToRefresh(tab.getView());
            // Both downloads finish inside the action, so their results wait on the main looper
            // until awaitMessage's loop runs it.
            join(first);
            join(ReflectionHelpers.getField(tab, thread));
        });
    }

    /** Pulls the tab to refresh, destroys its view while it stays attached, and hands on the result. */
    private static void pullThenDestroyView(Fragment tab, String thread) {
        pullToRefresh(tab.getView());
        // Detaching destroys the fragment's view but leaves the fragment in its manager; commitNow
        // makes the view gone before the download's result is handed on.
        tab.getParentFragmentManager().beginTransaction().detach(tab).commitNow();
        join(ReflectionHelpers.getField(tab, thread));
        // Runs the posted result while the view is null; the test passes if that throws nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aResultArrivingAfterATabsViewIsDestroyedIsDropped() throws Exception {
        // Each call launches a new activity, and each fragment keeps its download thread under its
        // own field name.
        pullThenDestroyView(fragment(launch().get(), LatestFragment.class), "thread");
        pullThenDestroyView(selectTab(launch().get(), 1, HistoryFragment.class), "loaderThread");
        pullThenDestroyView(analysisTab(launch().get(), 0, AnalysisHotCoolFragment.class), "loadThread");
        pullThenDestroyView(analysisTab(launch().get(), 1, OddEvenFragment.class), "downloadThread");
        pullThenDestroyView(analysisTab(launch().get(), 2, NumberAnalysisFragment.class), "downloadThread");
    }

    @Test
    public void historyShowsOneRowPerDrawOfTheNewest100() throws Exception {
        MainActivity activity = launch().get();
        HistoryFragment history = selectTab(activity, 1, HistoryFragment.class);
        View view = history.getView();
        TableLayout table = view.findViewById(R.id.historyTable);
        // One table row for each of the 100 newest draws.
        loopUntil(() -> table.getChildCount() == 100);
        String[] newest = newestDraw();
        View first = table.getChildAt(0);
        // The first row names the newest draw, using the first two fields of the last line of the
        // draws file.
        assertEquals(String.format(activity.getString(R.string.HistoryDateDrawNo), newest[0], newest[1]),
                texts(first).get(0));
        // Each history row holds nine ball images.
        assertEquals(9, views(first, ImageView.class).size());
        pullTwiceAndAwaitDone(activity, history, "loaderThread");
        // A second pull before the first answers must still leave 100 rows, not twice as many.
        assertEquals(100, table.getChildCount());
    }

    @Test
    public void hotCoolShowsAllBallsWithCountsHighlightsAndAverages() throws Exception {
        MainActivity activity = launch().get();
        AnalysisHotCoolFragment hotCool = analysisTab(activity, 0, AnalysisHotCoolFragment.class);
        View view = hotCool.getView();
        TableLayout table = view.findViewById(R.id.statTable);
        // Fourteen rows: seven rows of balls, each followed by its row of counts.
        loopUntil(() -> table.getChildCount() == 14);
        int current = 0;
        int balls = 0;
        int hot = 0;
        int cool = 0;
        int red = activity.getResources().getColor(R.color.redTextColor);
        int blue = activity.getResources().getColor(R.color.blueTextColor);
        // Even rows hold the ball images and odd rows their counts, so the loop steps by two.
        for (int row = 0; row < 14; row += 2) {
            for (ImageView ball : views(table.getChildAt(row), ImageView.class)) {
                balls++;
                if (background(ball) == activity.getResources().getColor(R.color.curBallColor)) current++;
            }
            for (TextView count : views(table.getChildAt(row + 1), TextView.class)) {
                if (background(count) == red) hot++;
                if (background(count) == blue) cool++;
            }
        }
        // All 45 balls are shown, seven of them in the current-ball colour.
        assertEquals(45, balls);
        assertEquals(7, current);
        // Seven counts are marked in red and seven in blue.
        assertEquals(7, hot);
        assertEquals(7, cool);
        // Seven balls a draw over 100 draws: 700 / 45.
        assertEquals(String.format(activity.getString(R.string.stat_avgopen), "100", 15),
                ((TextView) view.findViewById(R.id.tvAvgOpen)).getText().toString());
        // The unopened average is only checked for being shown.
        assertTrue(((TextView) view.findViewById(R.id.tvAvgUnopen)).getText().length() > 0);
        pullTwiceAndAwaitDone(activity, hotCool, "loadThread");
        assertEquals(14, table.getChildCount());
    }

    @Test
    public void oddEvenShowsEverySplitWithItsStatisticsAndTheCurrentOne() throws Exception {
        MainActivity activity = launch().get();
        OddEvenFragment oddEven = analysisTab(activity, 1, OddEvenFragment.class);
        View view = oddEven.getView();
        TableLayout table = view.findViewById(R.id.oddevenTable);
        // Eight splits of five rows each give 40 rows.
        loopUntil(() -> table.getChildCount() == 40);
        int highlighted = 0;
        for (int split = 0; split < 8; split++) {
            // The first row of each five-row block holds that split's seven ball images.
            View balls = table.getChildAt(5 * split);
            assertEquals(7, views(balls, ImageView.class).size());
            // The current split is marked by the background of its ball row.
            if (background(balls) == activity.getResources().getColor(R.color.curBallColor)) highlighted++;
        }
        // Exactly one split may be marked as current.
        assertEquals(1, highlighted);
        // No shipped draw has all seven numbers odd.
        List<String> allOdd = texts(table.getChildAt(39));
        // Row 39 is the last row of the last split; its second text must be the never-drawn
        // wording.
        assertEquals(activity.getString(R.string.OddEvenNeverDraw), allOdd.get(1));
        pullTwiceAndAwaitDone(activity, oddEven, "downloadThread");
        assertEquals(40, table.getChildCount());
    }

    @Test
    public void numberAnalysisShowsFiveZonesWithCountsAndTotals() throws Exception {
        MainActivity activity = launch().get();
        View view = analysisTab(activity, 2, NumberAnalysisFragment.class).getView();
        // The five zone tables of the number analysis.
        int[] zones = {R.id.range1Table, R.id.range2Table, R.id.range3Table, R.id.range4Table, R.id.range5Table};
        TableLayout last = view.findViewById(zones[4]);
        // Waiting on the last zone to have more than its summary row is taken as the sign that
        // loading is done.
        loopUntil(() -> last.getChildCount() > 1);
        int all = 0;
        int current = 0;
        for (int zone : zones) {
            TableLayout table = view.findViewById(zone);
            // Row 0 of each zone is its summary, whose last text is the zone's total.
            List<String> summary = texts(table.getChildAt(0));
            int counted = 0;
            for (int row = 1; row < table.getChildCount(); row++)
                for (TableLayout cell : views(table.getChildAt(row), TableLayout.class)) {
                    // Each ball cell is a nested TableLayout; its first text is the ball's count,
                    // and the background of its first child marks a current ball.
                    counted += Integer.parseInt(texts(cell).get(0));
                    if (background(cell.getChildAt(0)) == activity.getResources().getColor(R.color.curBallColor))
                        current++;
                    all++;
                }
            // The zone's total must equal the sum of its cells' counts.
            assertEquals(String.valueOf(counted), summary.get(summary.size() - 1));
        }
        // Across the five zones, all 45 balls appear and seven of them are current.
        assertEquals(45, all);
        assertEquals(7, current);
        // This tab is tested with a single pull only.
        pullAndAwaitDone(activity, view);
    }

    @Test
    public void chartTabsEachLoadTheirChart() throws Exception {
        MainActivity activity = launch().get();
        selectTab(activity, 3, ChartTabFragment.class);
        TabLayout tabs = activity.findViewById(R.id.stat_tab);
        // The chart tab holds four sub-tabs.
        assertEquals(4, tabs.getTabCount());
        for (int position = 0; position < 4; position++) {
            String label = tabs.getTabAt(position).getText().toString();
            tabs.getTabAt(position).select();
            loopUntil(() -> {
                // Waits for the child fragment whose tab argument matches the sub-tab's label and
                // whose chart image has a drawable.
                for (Fragment f : fragment(activity, ChartTabFragment.class).getChildFragmentManager().getFragments())
                    if (label.equals(f.getArguments().getString("tab")) && f.getView() != null
                            && ((ImageView) f.getView().findViewById(R.id.imgStatChart)).getDrawable() != null)
                        return true;
                return false;
            });
        }
        // Only the chart whose tab argument is "100" is pulled to refresh.
        for (Fragment chart : fragment(activity, ChartTabFragment.class).getChildFragmentManager().getFragments())
            if ("100".equals(chart.getArguments().getString("tab")))
                pullAndAwaitDone(activity, chart.getView());
    }

    private static List<Integer> shown(DrawFragment draw, String list, int... ids) {
        // A shown number is the index of the ball's drawable in the fragment's list plus one:
        // index 6 gives 7, and a drawable not in the list gives 0.
        List<?> drawables = ReflectionHelpers.getField(draw, list);
        List<Integer> numbers = new ArrayList<>();
        for (int id : ids)
            numbers.add(drawables.indexOf(((ImageView) draw.getView().findViewById(id)).getDrawable()) + 1);
        return numbers;
    }

    private static void assertValidDraw(DrawFragment draw) {
        List<Integer> main = shown(draw, "ballDrawables", R.id.imDrawBall1, R.id.imDrawBall2,
                R.id.imDrawBall3, R.id.imDrawBall4, R.id.imDrawBall5, R.id.imDrawBall6, R.id.imDrawBall7);
        List<Integer> supp = shown(draw, "specBallDrawables", R.id.imDrawSpecBall1, R.id.imDrawSpecBall2);
        // The seven main numbers must already be in ascending order.
        List<Integer> sorted = new ArrayList<>(main);
        sorted.sort(null);
        assertEquals(sorted, main);
        HashSet<Integer> all = new HashSet<>(main);
        all.addAll(supp);
        // Nine distinct values mean no supplementary number repeats a main number or another
        // supplementary one.
        assertEquals(9, all.size());
        // Since the main numbers are sorted, checking the first and last bounds all seven within 1
        // to 45.
        assertTrue(main.get(0) >= 1 && main.get(6) <= 45);
        assertTrue(supp.get(0) >= 1 && supp.get(1) <= 45);
    }

    @Test
    public void drawShowsDistinctSortedNumbersAndTheToggleAnimatesThenDrawsAgain() throws Exception {
        MainActivity activity = launch().get();
        DrawFragment draw = selectTab(activity, 4, DrawFragment.class);
        assertValidDraw(draw);
        ToggleButton toggle = draw.getView().findViewById(R.id.btnToggle);
        // Checking the toggle must start a running frame animation on the ball backgrounds.
        toggle.setChecked(true);
        ImageView first = draw.getView().findViewById(R.id.imDrawBall1);
        assertTrue(first.getBackground() instanceof android.graphics.drawable.AnimationDrawable);
        assertTrue(((android.graphics.drawable.AnimationDrawable) first.getBackground()).isRunning());
        // Unchecking must clear the animation and show a new image, which is checked as a full
        // valid draw again.
        toggle.setChecked(false);
        assertEquals(null, first.getBackground());
        assertNotNull(first.getDrawable());
        assertValidDraw(draw);
    }
}
