/*
 * Downloads per-number statistics on a background thread, then builds five tables, one for each
 * block of nine numbers from 1 to 45. Each table shows a ball image and a count for each number,
 * with a summary row giving the block's total. loadData starts an XmlDownloadTask, whose run posts
 * a Message to the main-thread handler. A message with what 1 carries the parsed list to
 * populateTables, and what 0 shows the no-data message. The handler and showMessage check both
 * activity and rootView, and loadAd checks activity; onDetach and onDestroyView null these, so
 * late results are dropped. An AdView is made per view and is paused, resumed and destroyed with
 * the fragment.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.InputSource;

public class NumberAnalysisFragment extends Fragment {

    public static final String TAG = NumberAnalysisFragment.class.getName();

    /**
     * Each row lists one block of nine ball numbers as strings without leading zeros.
     * populateTables matches each stat's trimmed ball number against these rows to pick its table,
     * so a number outside 1 to 45 lands in no table and is skipped.
     */
    private final String[][] rangeNumbers = new String[][]{
        {"1","2","3","4","5","6","7","8","9"},
        {"10","11","12","13","14","15","16","17","18"},
        {"19","20","21","22","23","24","25","26","27"},
        {"28","29","30","31","32","33","34","35","36"},
        {"37","38","39","40","41","42","43","44","45"}
    };

    /**
     * Per-block sums of the open counts, indexed like rangeNumbers. loadData zeroes them, and
     * populateTables zeroes them again before summing.
     */
    private final int[] rangeTotals = new int[]{0,0,0,0,0};

    // UI references.
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    private View rootView;
    /**
     * Application singleton that reports network availability, ball width and ad size.
     */
    private MyApp app;
    /**
     * Pixel side of each ball image in a number cell; the summary balls use half of it.
     */
    private int ballSize;
    /**
     * Text size for ball labels; a negative value makes createBallDrawable derive the size from
     * the bitmap instead.
     */
    private int ballFontSize;
    private int blueColor;
    private int redColor;
    private int textColor;
    private int cellMargin;
    private Activity activity;
    /**
     * Kept only as the parent passed when inflating labels, so their layout parameters resolve.
     */
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Static, so this flag and the two messages below are shared by every instance. Each loadData
     * call sets refreshRequested, and populateTables reads it at the end to decide whether to show
     * the refresh-done message.
     */
    private static boolean refreshRequested = false;
    private static String refreshDoneMessage = null;
    private static String noDataMessage = null;
    /**
     * Holds the thread from the most recent loadData; onDestroy interrupts it if it is still
     * running.
     */
    private Thread downloadThread;

    /**
     * Background colour for the top row of a cell whose number is flagged current.
     */
    private int currentBallColor;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Bound to the main looper, so results from the download thread touch views only on the UI
     * thread. what 1 means obj holds a non-empty list, and what 0 means no data or a failure.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    // activity is null once the fragment has detached, and rootView while its view is
                    // destroyed. In either case the result is dropped.
                    if (msg.obj != null && activity != null && rootView != null) {
                        List<StatData> data = (List<StatData>) msg.obj;
                        populateTables(data);
                    }
                    break;

                case 0:
                    if (activity != null) {
                        showMessage(noDataMessage);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            // Runs for every message kind, so the spinner that loadData showed is hidden whether
            // the load succeeded or not.
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Rebuilds all five tables from scratch. Each table first gets its summary row, then rows of
     * up to five number cells, filled in the order the stats arrive. Example: with all nine
     * numbers from 1 to 9 present, cells 1 to 5 fill a row that is added after the fifth cell.
     * Cells 6 to 9 stay in r1, which is added after the loop.
     */
    private void populateTables(List<StatData> data){
        TableLayout tableRange1 = null;
        TableLayout tableRange2 = null;
        TableLayout tableRange3 = null;
        TableLayout tableRange4 = null;
        TableLayout tableRange5 = null;

        TableRow r1 = null;
        TableRow r2 = null;
        TableRow r3 = null;
        TableRow r4 = null;
        TableRow r5 = null;

        int range1Count = 0;
        int range2Count = 0;
        int range3Count = 0;
        int range4Count = 0;
        int range5Count = 0;

        //use TableRows to populate data into TextViews
        ArrayList<TableRow> rangeRows = new ArrayList<>();
        // One summary row per block. Its content is added only after the loop, once that block's
        // total is known.
        for (int i = 0; i < 5; i++) {
            rangeRows.add(new TableRow(activity));
            rangeRows.get(i).setBackgroundColor(getResources().getColor(R.color.AnalysisGrey));
            TableLayout.LayoutParams rangeParam = new TableLayout.LayoutParams
                    (TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1);
            rangeParam.setMargins(1, cellMargin, 1, cellMargin);
        }

        tableRange1 = rootView.findViewById(R.id.range1Table);
        tableRange1.setStretchAllColumns(true);

        tableRange2 = rootView.findViewById(R.id.range2Table);
        tableRange2.setStretchAllColumns(true);

        tableRange3 = rootView.findViewById(R.id.range3Table);
        tableRange3.setStretchAllColumns(true);

        tableRange4 = rootView.findViewById(R.id.range4Table);
        tableRange4.setStretchAllColumns(true);

        tableRange5 = rootView.findViewById(R.id.range5Table);
        tableRange5.setStretchAllColumns(true);

        //to add multiple rows per range.
        r1 = new TableRow(activity);
        r2 = new TableRow(activity);
        r3 = new TableRow(activity);
        r4 = new TableRow(activity);
        r5 = new TableRow(activity);

        // Clearing first keeps a repeated load from stacking new rows under the old ones.
        tableRange1.removeAllViews();
        tableRange2.removeAllViews();
        tableRange3.removeAllViews();
        tableRange4.removeAllViews();
        tableRange5.removeAllViews();

        // Added before any number rows, so the summary sits at the top of each table.
        tableRange1.addView(rangeRows.get(0));
        tableRange2.addView(rangeRows.get(1));
        tableRange3.addView(rangeRows.get(2));
        tableRange4.addView(rangeRows.get(3));
        tableRange5.addView(rangeRows.get(4));

        Boolean isHot;
        Boolean isCool;
        Boolean isCurrent;

        // Zeroed here too, so a second download that ends after one loadData does not add to the
        // first one's sums.
        Arrays.fill(rangeTotals, 0);

        for(StatData stat: data){
            // The regex below strips leading zeros but keeps a lone zero: "07" becomes "7" and
            // "00" becomes "0". This lets the value match the strings in rangeNumbers.
            String number = stat.getBallno();
            // need to remove leading 0
            number = number.replaceFirst("^0+(?!$)", "");

            // The open count must be a decimal integer string. It is both added to the block total
            // and shown as the cell's text.
            int num = Integer.parseInt(stat.getOpen());
            // Each flag is true only for the exact, case-sensitive string "Yes".
            isHot = stat.getHotOpen().equals("Yes");
            isCool = stat.getHotUnopen().equals("Yes");
            isCurrent = stat.getCurrent().equals("Yes");

            // The blocks are tested in order and at most one can match. A number in none of them
            // adds nothing to the totals or the cells.
            if(Arrays.asList(rangeNumbers[0]).contains(number)){
                // The totals only accumulate here, from the zeros set above.
                rangeTotals[0] = rangeTotals[0] + num;
                addNumberCell(r1,number,Integer.toString(num),isHot,isCool,isCurrent);
                range1Count++;

                // Every fifth cell closes the row: the row is added to the table and a fresh one
                // is started, so no row holds more than five cells.
                if((range1Count % 5) == 0) {
                    tableRange1.addView(r1);
                    r1 = new TableRow(activity);
                }
            }else if(Arrays.asList(rangeNumbers[1]).contains(number)){
                rangeTotals[1] = rangeTotals[1] + num;
                addNumberCell(r2,number,Integer.toString(num),isHot,isCool,isCurrent);
                range2Count++;

                if((range2Count % 5) == 0) {
                    tableRange2.addView(r2);
                    r2 = new TableRow(activity);
                }
            }else if(Arrays.asList(rangeNumbers[2]).contains(number)){
                rangeTotals[2] = rangeTotals[2] + num;
                addNumberCell(r3,number,Integer.toString(num),isHot,isCool,isCurrent);
                range3Count++;

                if((range3Count % 5) == 0) {
                    tableRange3.addView(r3);
                    r3 = new TableRow(activity);
                }
            }else if(Arrays.asList(rangeNumbers[3]).contains(number)){
                rangeTotals[3] = rangeTotals[3] + num;
                addNumberCell(r4,number,Integer.toString(num),isHot,isCool,isCurrent);
                range4Count++;

                if((range4Count % 5) == 0) {
                    tableRange4.addView(r4);
                    r4 = new TableRow(activity);
                }
            }else if(Arrays.asList(rangeNumbers[4]).contains(number)){
                rangeTotals[4] = rangeTotals[4] + num;
                addNumberCell(r5,number,Integer.toString(num),isHot,isCool,isCurrent);
                range5Count++;

                if((range5Count % 5) == 0) {
                    tableRange5.addView(r5);
                    r5 = new TableRow(activity);
                }
            }
        }

        // Bounds run from i*9+1 to (i+1)*9. For example, i = 0 gives 1 to 9, and i = 4 gives 37 to
        // 45.
        for(int i = 0; i < 5; i++) {
            TableRow rangeRow = rangeRows.get(i);
            rangeRow.addView(createSummaryView(i*9+1, (i+1)*9, rangeTotals[i]));
        }

        // Adds each block's last, partly filled row. When a block's cell count is a multiple of
        // five, this row is empty.
        tableRange1.addView(r1);
        tableRange2.addView(r2);
        tableRange3.addView(r3);
        tableRange4.addView(r4);
        tableRange5.addView(r5);

        // Only a swipe refresh shows the done message, because the first load passes false.
        if (refreshRequested) {
            showMessage(refreshDoneMessage);
        }
    }

    /**
     * Appends a ballSize-square image of the numbered ball, centred, with cellMargin above and
     * below.
     */
    private void addBallView(TableRow row, String number, int drawableId) {
        TableRow.LayoutParams imagePara =
                new TableRow.LayoutParams(ballSize, ballSize);
        imagePara.gravity = Gravity.CENTER;
        imagePara.setMargins(0, cellMargin,0, cellMargin);

        BitmapDrawable bd = createBallDrawable(drawableId, number);

        ImageView ballImage = new ImageView(activity);
        ballImage.setImageDrawable(bd);
        ballImage.setAdjustViewBounds(true);
        ballImage.setLayoutParams(imagePara);

        row.addView(ballImage);
    }

    /**
     * Builds the content of one summary row: a subtitle, two half-size balls for the block's
     * bounds separated by a dash, a total title and the total itself. A span of 5 lets it stretch
     * across the five number columns below it.
     */
    private LinearLayout createSummaryView(int lowerBound, int upperBound, int total) {
        int summaryBallSize = ballSize / 2;

        LinearLayout rangeSummary = new LinearLayout(activity);
        TableRow.LayoutParams rangeSummaryParams =
                new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeSummaryParams.setMargins(cellMargin, 2*cellMargin, 1, 2*cellMargin);
        rangeSummaryParams.span = 5;
        rangeSummary.setLayoutParams(rangeSummaryParams);
        rangeSummary.setOrientation(LinearLayout.HORIZONTAL);

        // Inflated against container with attachToRoot false, so the label's layout parameters
        // resolve but the view is not added to container.
        TextView lblSubtitle = (TextView) inflater.inflate(R.layout.label_small, container, false);
        LinearLayout.LayoutParams rangeSummaryLabelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeSummaryLabelParams.setMargins(cellMargin, 0, cellMargin, 0);
        rangeSummaryLabelParams.gravity = Gravity.CENTER;
        lblSubtitle.setLayoutParams(rangeSummaryLabelParams);
        lblSubtitle.setGravity(Gravity.CENTER);
        lblSubtitle.setText(getResources().getString(R.string.NumberAnalysisSubtitle));
        lblSubtitle.setTextColor(textColor);
        lblSubtitle.setTypeface(Typeface.DEFAULT_BOLD);

        rangeSummary.addView(lblSubtitle);

        ImageView lowerImage = new ImageView(activity);
        BitmapDrawable loweBal = createBallDrawable(AppSettings.getInstance().getBallResId("B",lowerBound+""), lowerBound+"") ;
        lowerImage.setImageDrawable(loweBal);
        lowerImage.setLayoutParams(new LinearLayout.LayoutParams(summaryBallSize, summaryBallSize));
        rangeSummary.addView(lowerImage);
        TextView lblDash1 = (TextView) inflater.inflate(R.layout.label_small, container, false);
        LinearLayout.LayoutParams lblDash1Params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lblDash1Params.setMargins(cellMargin, 0, cellMargin, 0);
        lblDash1Params.gravity = Gravity.CENTER;
        lblDash1.setLayoutParams(lblDash1Params);
        lblDash1.setGravity(Gravity.CENTER);
        lblDash1.setText("-");
        lblDash1.setTextColor(textColor);
        lblDash1.setTypeface(Typeface.DEFAULT_BOLD);

        rangeSummary.addView(lblDash1);

        ImageView upperImage = new ImageView(activity);
        BitmapDrawable upperBal = createBallDrawable(AppSettings.getInstance().getBallResId("B",upperBound+""), upperBound+"") ;
        upperImage.setImageDrawable(upperBal);
        upperImage.setLayoutParams(new LinearLayout.LayoutParams(summaryBallSize, summaryBallSize));
        rangeSummary.addView(upperImage);

        TextView lblTotalTitle = (TextView) inflater.inflate(R.layout.label_small, container, false);
        LinearLayout.LayoutParams rangeSummaryLabelParams2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeSummaryLabelParams2.setMargins(cellMargin * 5, 0, cellMargin , 0);
        rangeSummaryLabelParams2.gravity = Gravity.CENTER;
        lblTotalTitle.setLayoutParams(rangeSummaryLabelParams2);
        lblTotalTitle.setGravity(Gravity.CENTER);
        lblTotalTitle.setText(getResources().getString(R.string.NumberAnalysisTotalDrawinZone));
        lblTotalTitle.setTextColor(textColor);
        lblTotalTitle.setTypeface(Typeface.DEFAULT_BOLD);

        rangeSummary.addView(lblTotalTitle);

        TextView lblTotal = (TextView) inflater.inflate(R.layout.label_small, container, false);
        LinearLayout.LayoutParams rangeSummaryLabelParams3 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeSummaryLabelParams3.setMargins(cellMargin * 2, 0, cellMargin * 3, 0);
        rangeSummaryLabelParams3.gravity = Gravity.CENTER;
        lblTotal.setLayoutParams(rangeSummaryLabelParams3);
        lblTotal.setGravity(Gravity.CENTER);
        lblTotal.setTextColor(textColor);
        lblTotal.setTypeface(Typeface.DEFAULT_BOLD);
        lblTotal.setText(String.valueOf(total));

        rangeSummary.addView(lblTotal);

        return rangeSummary;
    }

    /**
     * Builds one cell as a nested two-row table, with the ball on top and the count below. The
     * ball row is tinted with currentBallColor when the number is current. Hot paints the count
     * row red and cool paints it blue, both with white text; when both flags are set, the later
     * cool check wins and the row is blue.
     */
    private void addNumberCell(TableRow r, String number, String count, Boolean isHot, Boolean isCool, Boolean isCurrent) {
        TableLayout cell = new TableLayout(activity);
        TableRow r1 = new TableRow(activity);
        TableRow r2 = new TableRow(activity);

        TableLayout.LayoutParams r1param =
                new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        r1.setLayoutParams(r1param);
        r1.setGravity(Gravity.CENTER);
        if (isCurrent) {
            r1.setBackgroundColor(currentBallColor);
        }

        int drawableId = AppSettings.getInstance().getBallResId("A", number);
        addBallView(r1, number, drawableId);
        cell.addView(r1);

        TextView lblNumber = (TextView) inflater.inflate(R.layout.label_small, container, false);

        TableRow.LayoutParams lblNumberParams =
                new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        lblNumber.setLayoutParams(lblNumberParams);
        lblNumber.setText(count);
        lblNumber.setTextColor(textColor);
        lblNumber.setGravity(Gravity.CENTER_HORIZONTAL);
        if (isHot) {
            r2.setBackgroundColor(redColor);
            lblNumber.setTextColor(Color.WHITE);
        }
        if (isCool) {
            r2.setBackgroundColor(blueColor);
            lblNumber.setTextColor(Color.WHITE);
        }
        r2.addView(lblNumber);
        cell.addView(r2);

        r.addView(cell);
    }

    /**
     * Returns early when there is no activity. Otherwise it makes adView the container's only
     * child, applies the size that app reports and requests an ad.
     */
    private void loadAd() {
        if (activity == null) return;

        //clear existing ad view and load new one
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = app.getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    static NumberAnalysisFragment newInstance()  {
        return new NumberAnalysisFragment();
    }

    /**
     * Draws the given text centred on a copy of a ball bitmap resource and wraps the result for an
     * ImageView.
     */
    @SuppressWarnings("deprecation")
    private BitmapDrawable createBallDrawable(int bgImageId, String text) {
        // Bitmaps decoded from resources are immutable, so drawing needs the mutable ARGB_8888
        // copy made on the next line.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bgImageId);
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2);

        int imageWidth = mutableBitmap.getWidth();
        int imageHeight = mutableBitmap.getHeight();

        // Example: with a negative ballFontSize, an 80 by 60 bitmap gets text size 30, half of its
        // smaller side.
        if (ballFontSize < 0) {
            paint.setTextSize(Math.min(imageWidth, imageHeight) / 2);
        } else {
            paint.setTextSize(ballFontSize);
        }

        Canvas canvas = new Canvas(mutableBitmap);

        // With CENTER alignment, x is the horizontal middle. y lowers the baseline by half of
        // ascent plus descent (ascent is negative), which centres the glyphs vertically.
        float xPos = (imageWidth / 2.0f) - 0.5f;
        float yPos = (imageHeight / 2.0f) - ((paint.descent() + paint.ascent()) / 2);

        canvas.drawText(text, xPos, yPos, paint);
        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    @Override
    public void onResume(){
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    /**
     * Records whether the load came from a swipe and zeroes the totals. With a network, it shows
     * the progress bar and starts a new download thread, replacing downloadThread. Without one, it
     * shows an error dialog that cannot be cancelled and whose OK button dismisses it.
     */
    void loadData(boolean refresh) {
        NumberAnalysisFragment.refreshRequested = refresh;

        for (int i = 0; i < 5; i++) {
            rangeTotals[i] = 0;
        }

        if(app.isNetworkAvailable()) {
            //show progress bar
            progressBar.setVisibility(View.VISIBLE);

            // Initialize the background execution code
            downloadThread = new Thread(new XmlDownloadTask("https://apps.lotto-data.example/android/ozlotto/xml/hotcool_100.xml"));

            // start downloading and parsing the XML file
            downloadThread.start();
        } else {
            // Any exception while building or showing the dialog is logged rather than rethrown.
            try {
                AlertDialog.Builder reminderDialogBldr = new AlertDialog.Builder(activity);
                reminderDialogBldr.setTitle(R.string.error_title);
                reminderDialogBldr.setMessage(getString(R.string.err_no_internet));
                reminderDialogBldr.setIcon(R.drawable.ic_error_icon);
                reminderDialogBldr.setCancelable(false);

                reminderDialogBldr.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog reminderDialog = reminderDialogBldr.create();
                reminderDialog.show();
            } catch (Exception ex) {
                Log.e(TAG, "Show Dialog: " + ex.getMessage());
            }
        }
    }

    /**
     * Shows a short message, as a Snackbar on API level 30 and later and as a Toast before that.
     * It does nothing while the fragment has no activity or no view.
     */
    public void showMessage(String message)
    {
        if (activity == null || rootView == null) {
            // activity or the view may have gone away
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            //use Toast for older devices
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires pull-to-refresh, tints the progress bar and starts the first load. It runs after
     * onCreateView, so the views, sizes and colours that loading uses are already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //pull down to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This method performs the actual data-refresh operation.
                // The method calls setRefreshing(false) when it's finished.

                loadData(true);
                // Runs as soon as loadData returns, when the download has only been started. The
                // swipe spinner therefore stops at once, and progressBar shows the download
                // instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.progressBarColor),
                        PorterDuff.Mode.MULTIPLY);

        // Passes false so the first load shows no refresh-done message.
        loadData(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The handler, showMessage and loadAd treat a null activity as meaning the fragment has
        // detached.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        app = MyApp.getInstance();
    }

    /**
     * Inflates the view and reads every size, colour and message that populateTables and
     * createBallDrawable need. Any earlier AdView is destroyed before a new one is made. loadAd is
     * posted to the container, so it runs on the main thread after this method returns, not during
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_analysis_number, container, false);
        this.container = container;
        progressBar = rootView.findViewById(R.id.progressBar);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);

        //get scale factor from resources
        int scale = getResources().getInteger(R.integer.BallScaleFactor_HotCool);
        int adjBallCount = app.adjustBallCount(scale);

        redColor = getResources().getColor(R.color.redTextColor);
        blueColor = getResources().getColor(R.color.blueTextColor);
        textColor = getResources().getColor(R.color.textColor);

        ballSize = app.getBallWidth(adjBallCount, false);
        ballFontSize = (int) getResources().getDimension(R.dimen.BallFontSize);
        cellMargin = (int) getResources().getDimension(R.dimen.AnalysisMargin);
        currentBallColor = getResources().getColor(R.color.curBallColor);

        //defines "refresh done" message
        refreshDoneMessage = getString(R.string.msg_refreshdone);
        noDataMessage = getString(R.string.msg_no_data_found);

        this.inflater = getLayoutInflater();

        adContainer = rootView.findViewById(R.id.ad_view_container);

        // Destroying the old AdView first lets a rebuilt view release the ad it replaces.
        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.AdMob_Unit_ID));
        adContainer.addView(adView);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });

        return rootView;
    }

    /**
     * Destroys the ad and, if a download was ever started, removes queued handler messages so no
     * late result reaches the tables. A thread that is still running is interrupted and dropped.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (downloadThread != null) {
            handler.removeCallbacksAndMessages(null);
            if (downloadThread.isAlive()) {
                downloadThread.interrupt();
                downloadThread = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Nulling rootView makes the handler and showMessage drop anything that arrives before the
     * view is rebuilt. The ad container is emptied and released.
     */
    @Override
    public void onDestroyView() {
        if (rootView != null)
            rootView = null;

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after detach so pending callbacks see the fragment as gone.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null)
            adView.pause();
    }

    /**
     * Downloads and parses the statistics XML off the main thread and reports the result to the handler.
     */
    private class XmlDownloadTask implements Runnable
    {
        private final String url;

        public XmlDownloadTask(String url) {
            this.url = url;
        }

        /**
         * Opens the URL through the Firebase Performance wrapper and parses the stream with
         * StatParser. It sends what 1 with the list, or what 0 when the list is null or empty or
         * an exception occurs. The stream is closed in finally, and an error from closing it is
         * ignored.
         */
        public void run()
        {
            // Obtained before any network work so the catch block can still send it.
            Message message = handler.obtainMessage();
            InputStream stream = null;
            try{
                // create the required objects
                URL xmlUrl = new URL(url);
                stream = FirebasePerfUrlConnection.openStream(xmlUrl);

                InputSource xml = new InputSource(stream);
                List<StatData> lottoResult = StatParser.parse(xml);

                if (lottoResult == null || lottoResult.isEmpty()) {
                    message.what = 0;
                    message.sendToTarget();
                } else {
                    message.what = 1;
                    message.obj = lottoResult;
                    message.sendToTarget();
                }
            } catch (Exception e){
                message.what = 0;
                message.sendToTarget();
                Log.e(TAG, "DownloadXMLTask:" + e.toString());
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
