/*
 * Launches the app against the feed server and checks the LATEST tab: the newest draw's number,
 * date, balls and prize table, a draw appended to the feed file, an empty feed and no network.
 * Each draw is a line of semicolon-separated fields: index 0 is the draw number, 1 the date, and
 * division d has the pair at 9+2d and 10+2d.
 */
package net.gallatia.ozlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

public class LatestTest extends AppTestBase {
    /**
     * Seven main and two supplementary ball views, each of which must have a drawable once the
     * draw is loaded.
     */
    private static final int[] BALLS = {R.id.ivBall01, R.id.ivBall02, R.id.ivBall03, R.id.ivBall04,
            R.id.ivBall05, R.id.ivBall06, R.id.ivBall07, R.id.ivBallSpec1, R.id.ivBallSpec2};

    /**
     * Waits until the draw number text equals the expected one, which shows the feed was fetched
     * and bound.
     */
    private static MainActivity launchAndWait(String drawNo) throws Exception {
        MainActivity activity = launch().get();
        TextView tvDrawNo = activity.findViewById(R.id.tvDrawNo);
        loopUntil(() -> tvDrawNo.getText().toString().equals(drawNo));
        return activity;
    }

    @Test
    public void showsNewestDrawWithBallsPrizeTableAndDisclaimer() throws Exception {
        String[] draw = newestDraw();
        MainActivity activity = launchAndWait(draw[0]);
        assertEquals(draw[1], ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());
        for (int id : BALLS)
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        TableLayout table = activity.findViewById(R.id.tlPrizeTable);
        // A header row plus one row per division, seven divisions in all.
        assertEquals(8, table.getChildCount());
        for (int division = 1; division <= 7; division++) {
            List<String> row = texts(table.getChildAt(division));
            // For division 1 that is fields 11 and 12; for division 7, fields 23 and 24.
            assertTrue(row.contains(draw[9 + 2 * division]));
            assertTrue(row.contains(draw[10 + 2 * division]));
        }
        // The first division's legend is seven main balls, the last three plus a supplementary.
        assertEquals(7, views(table.getChildAt(1), ImageView.class).size());
        assertEquals(4, views(table.getChildAt(7), ImageView.class).size());
        String notice = ((TextView) activity.findViewById(R.id.tvNotices)).getText().toString();
        // The notice text must include the installed version name.
        assertTrue(notice.contains(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName));
    }

    @Test
    public void prizeTableSaysNotYetAvailableWhileDivisionFourIsUnset() throws Exception {
        String[] draw = newestDraw();
        // The appended line becomes the newest draw; field 17 is the first of division 4's pair,
        // 9+2*4.
        draw[0] = "9999";
        draw[17] = "-";
        Files.writeString(server.draws, String.join(";", draw) + "\n", StandardOpenOption.APPEND);
        MainActivity activity = launchAndWait("9999");
        TableLayout table = activity.findViewById(R.id.tlPrizeTable);
        assertEquals(8, table.getChildCount());
        List<String> all = texts(table);
        assertTrue(all.contains(activity.getString(R.string.msg_notyetavailable)));
        // Field 11, division 1's first value, must also be absent, so the table shows the notice
        // rather than the division 1 amount.
        assertTrue(!all.contains(draw[11]));
    }

    @Test
    public void pullToRefreshShowsAChangedDrawAndSaysDone() throws Exception {
        MainActivity activity = launchAndWait(newestDraw()[0]);
        // Read after launch, so the appended line copies the draw already shown and differs only
        // in its number.
        String[] draw = newestDraw();
        draw[0] = "9998";
        Files.writeString(server.draws, String.join(";", draw) + "\n", StandardOpenOption.APPEND);
        awaitMessage(activity, R.string.msg_refreshdone,
                () -> pullToRefresh(fragment(activity, LatestFragment.class).getView()));
        assertEquals("9998", ((TextView) activity.findViewById(R.id.tvDrawNo)).getText().toString());
    }

    @Test
    public void feedWithoutDrawsSaysNoData() throws Exception {
        // An empty draws file; the app must leave the draw number empty and report no data on
        // refresh.
        Files.writeString(server.draws, "");
        MainActivity activity = launch().get();
        awaitMessage(activity, R.string.msg_no_data_found,
                () -> pullToRefresh(fragment(activity, LatestFragment.class).getView()));
        assertEquals("", ((TextView) activity.findViewById(R.id.tvDrawNo)).getText().toString());
    }

    @Test
    public void noInternetShowsTheDialog() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes MyApp.isNetworkAvailable return false, so launching alone
        // must show the alert.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_no_internet),
                shadowOf(dialog).getMessage().toString());
    }
}
