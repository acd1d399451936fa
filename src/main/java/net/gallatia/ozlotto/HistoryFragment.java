/*
 * Downloads a list of past lottery draws on a background thread and shows each draw as a table row
 * of numbered ball images, with an ad banner below. The fragment lifecycle sets things up in
 * order: onAttach keeps the activity, onCreate gets MyApp, onCreateView finds the views and reads
 * sizes, and onActivityCreated builds the ball images and starts the first load. loadDraws starts
 * a DownloadTask thread, which parses the data and posts the result to uiHandler on the main
 * thread; uiHandler then calls displayDraws and hides the progress bar. Swipe-to-refresh calls
 * loadDraws again with the refreshing flag set.
 */
package net.gallatia.ozlotto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import java.util.List;

import org.xml.sax.InputSource;

public class HistoryFragment extends Fragment {

    private TableLayout historyTable;
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Set in onAttach and cleared in onDetach; the handler, loadAd and showMessage check it for
     * null to tell whether the fragment is still attached.
     */
    private Activity activity;
    private Thread loaderThread;
    private ProgressBar progressBar;
    private View rootView;
    private AdView adView;
    /**
     * Counts rows added since onCreateView set it to 1; addDrawRow uses its parity to shade every
     * other row.
     */
    private int rowCounter;
    private String refreshDoneMessage;
    private String noDataMessage;
    private SwipeRefreshLayout refreshLayout;
    private int textColor;
    private int ballImageSize;
    private MyApp myApp;
    private FrameLayout adContainer;
    // font size of the balls in draw history table
    private int ballFontSize;
    private int rowMargin;

    private final String logTag = HistoryFragment.class.getName();

    /**
     * Static, so every instance shares one flag; loadDraws writes it and displayDraws reads it
     * later on the UI thread to decide whether to show the refresh-done message.
     */
    private static boolean isRefreshing;

    // BitmapDrawable objects for displaying balls in a draw history row.
    private final ArrayList<BitmapDrawable> mainBallDrawables = new ArrayList<>();

    // BitmapDrawable objects for displaying bonus balls in a draw history row.
    private final ArrayList<BitmapDrawable> bonusBallDrawables = new ArrayList<>();

    /* A separate thread handles XML downloading and parsing.
       Once downloading and parsing are finished, it returns values to the main UI thread's message queue.
    */

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread because the handler is bound to the main looper, so it may touch
        // views that the download thread must not touch.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // No data found.

                    if (activity != null)
                        showMessage(noDataMessage);
                    break;

                case 1: // Display draw history.

                    // The activity check skips drawing when the fragment was detached while the
                    // download ran.
                    if ((msg.obj != null) && (activity != null)) {
                        @SuppressWarnings("unchecked")
                        List<HistoryData> drawHistory = (List<HistoryData>) msg.obj;
                        displayDraws(drawHistory);
                    }
                    break;

                default:
                    // Whatever the message, the code after the switch hides the progress bar, so
                    // it never stays visible after a load ends.
                    super.handleMessage(msg);
                    break;
            }

            // Hide progress bar.
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    private void displayDraws(List<HistoryData> drawHistory) {

        // Cleared here too, so a second download that ends after one clear does not add its rows
        // below the first one's.
        historyTable.removeAllViews();

        // Each draw adds one row, in list order, so the table shows draws in the order the parser
        // returned them.
        for (HistoryData draw : drawHistory)
            addDrawRow(draw, historyTable);

        if (isRefreshing)
            showMessage(refreshDoneMessage);
    }

    // Display draw history of last 100 draws.
    private class DownloadTask implements Runnable {

        private final String url;

        // Public constructor
        public DownloadTask(String url) {
            this.url = url;
        }

        // This method is invoked when the thread is started
        @Override
        public void run() {

            InputStream inputStream = null;
            // Obtained before the try so the success path and the exception path can both send
            // this same message to uiHandler.
            Message message = uiHandler.obtainMessage();

            try {

                URL historyFileContent = new URL(url);

                inputStream = FirebasePerfUrlConnection.openStream(historyFileContent);

                // The parser reads straight from the network stream; the finally block below
                // closes that stream whether parsing succeeds or throws.
                List<HistoryData> drawHistory = HistoryXmlParser.parse(new InputSource(inputStream));

                // A null list and an empty list both lead to the same no-data message as a
                // failure.
                if ((drawHistory == null) || (drawHistory.isEmpty())) {

                    message.what = 0; // No data found.

                } else {

                    message.what = 1; // Return downloaded draw history.
                    message.obj = drawHistory;
                }

                message.sendToTarget();

            } catch (Exception e) {

                // Any exception, from the URL, the connection or the parser, ends in code 0, so
                // the UI shows the no-data message and the progress bar is still hidden.
                message.what = 0; // No data found.
                message.sendToTarget();

                Log.e(logTag, "DownloadXMLTask:" + e.toString());
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void addBallImage(TableRow row, BitmapDrawable drawable) {

        // Width and height are both ballImageSize, so each ball gets a square cell whatever the
        // size of its bitmap.
        TableRow.LayoutParams ballImageParam = new TableRow.LayoutParams(ballImageSize, ballImageSize);
        ballImageParam.gravity = Gravity.CENTER;

        ImageView mainBall = new ImageView(activity);
        mainBall.setLayoutParams(ballImageParam);
        mainBall.setImageDrawable(drawable);
        mainBall.setAdjustViewBounds(true);

        row.addView(mainBall);
    }

    // Add a row for one draw to the history table.
    @SuppressLint("DefaultLocale")
    private void addDrawRow(HistoryData draw,
                            TableLayout historyTable) {

        // Create new row and add it to table
        TableRow tableRow = new TableRow(activity);

        // Alternative row color
        if ((rowCounter % 2) == 0)
            tableRow.setBackgroundResource(R.color.rowAltColor);

        // With rowCounter starting at 1, the first row stays plain, the second gets rowAltColor,
        // the third stays plain, and so on.
        rowCounter++;

        TableLayout.LayoutParams tableRowParam = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        tableRowParam.gravity = Gravity.CENTER;
        tableRow.setLayoutParams(tableRowParam);

        // A width of 0 with weight 0.2, together with the ball table's 0.8 below, splits the row
        // about 20 to 80 between the label and the balls.
        TableRow.LayoutParams drawDateNumberLabelParam = new TableRow.LayoutParams(
                0,
                TableLayout.LayoutParams.WRAP_CONTENT, 0.2f);

        drawDateNumberLabelParam.gravity = Gravity.CENTER;
        drawDateNumberLabelParam.setMargins(0, rowMargin, 0, rowMargin);

        // Draw date and draw number
        TextView labelSmall =
                (TextView) inflater.inflate(R.layout.label_small, container, false);

        labelSmall.setText(String.format(getString(R.string.HistoryDateDrawNo), draw.getDrawNo(), draw.getDrawDate()));
        labelSmall.setGravity(Gravity.CENTER);
        labelSmall.setLayoutParams(drawDateNumberLabelParam);
        labelSmall.setTextColor(textColor);

        tableRow.addView(labelSmall);

        // Add main balls to table
        TableLayout mainBallTable = new TableLayout(activity);
        mainBallTable.setStretchAllColumns(true);

        TableRow.LayoutParams mainBallTableParam = new TableRow.LayoutParams(
                0,
                TableLayout.LayoutParams.WRAP_CONTENT, 0.8f);

        mainBallTableParam.gravity = Gravity.CENTER;
        mainBallTableParam.setMargins(0, rowMargin, 0, rowMargin);
        mainBallTable.setLayoutParams(mainBallTableParam);

        // *S* Ball table row
        TableRow mainBallTableRow = new TableRow(activity);
        mainBallTableRow.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // Ball numbers arrive as strings and map to list index number minus one: "7" parses to 7
        // and selects index 6, the drawable labelled 7. Each number must parse as an integer from
        // 1 to 45, the size of both drawable lists.
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo1()) - 1));
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo2()) - 1));
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo3()) - 1));
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo4()) - 1));
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo5()) - 1));
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo6()) - 1));
        addBallImage(mainBallTableRow, mainBallDrawables.get(Integer.parseInt(draw.getNo7()) - 1));

        // The two bonus numbers use the second drawable set, which is built from the "B"
        // background rather than the "A" one.
        addBallImage(mainBallTableRow, bonusBallDrawables.get(Integer.parseInt(draw.getSpec1()) - 1));
        addBallImage(mainBallTableRow, bonusBallDrawables.get(Integer.parseInt(draw.getSpec2()) - 1));

        mainBallTable.addView(mainBallTableRow);
        // *E* Ball table row

        tableRow.addView(mainBallTable);

        historyTable.addView(tableRow);
    }

    private void loadAd() {

        if (activity == null)
            return;

        // Emptying the container first means the AdView is never added twice to it, and adding it
        // again after onCreateView makes a new container is allowed.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest =
                new AdRequest.Builder().build();

        // The ad size comes from MyApp and is set before loadAd, since the size must be known when
        // the request is made.
        AdSize adSize = myApp.getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    private BitmapDrawable createBallDrawable(int resId, String number) {

        // Decoded resource bitmaps are not mutable, so a mutable ARGB_8888 copy is made for the
        // Canvas to draw the number onto.
        final Bitmap ballBitmap = BitmapFactory.decodeResource(getResources(), resId);
        final Bitmap mutableBitmap = ballBitmap.copy(Bitmap.Config.ARGB_8888, true);

        final Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setFakeBoldText(true);
        p.setStyle(Style.FILL);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextAlign(Align.CENTER);
        p.setStrokeWidth(50f);

        final Canvas canvas = new Canvas(mutableBitmap);

        final int imgWidth = mutableBitmap.getWidth();
        final int imgHeight = mutableBitmap.getHeight();

        // If font size is not specified, adjust it based on the image's size.
        if (ballFontSize < 0) {
            // A negative ballFontSize makes the text half the smaller side of the image: a 120 by
            // 100 bitmap gets a text size of 50.
            p.setTextSize(Math.min(imgWidth, imgHeight) / 2);
        } else {
            p.setTextSize(ballFontSize);
        }

        // ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically: with ascent -40 and descent 10 the baseline sits 15 pixels below the middle.
        canvas.drawText(number,
                imgWidth / 2f - 0.5f,
                imgHeight / 2f - (p.descent() + p.ascent()) / 2,
                p);

        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Resume any paused ads.
        if (adView != null)
            adView.resume();
    }

    public void loadDraws(boolean isRefreshing) {

        // Stored before the thread starts so displayDraws, which runs later on the UI thread, can
        // read it.
        HistoryFragment.isRefreshing = isRefreshing;
        // Clear old records before reloading history.
        historyTable.removeAllViews();

        // A new thread is started on each call; a load already running is not stopped here, and
        // the table was just cleared so the next result fills it from empty.
        if (myApp.isNetworkAvailable()) {
            // Show progress bar.
            progressBar.setVisibility(View.VISIBLE);

            loaderThread = new Thread(new DownloadTask("https://lotto-data.example/android/ozlotto/xml/history100.xml"));
            loaderThread.start();

        } else {

            try {
                // Without a network, no download starts and the progress bar is not shown; a
                // dialog that must be closed with its button reports the error.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(R.string.error_title);
                dialog.setMessage(getString(R.string.err_no_internet));
                dialog.setIcon(R.drawable.ic_error_icon);
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = dialog.create();
                alert.show();

            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void showMessage(String message) {

        // rootView is null while the view is destroyed, and then there is nothing to show it on.
        if (activity == null || rootView == null)
            return;

        // On API level 30 and above a Snackbar anchored to rootView is used; earlier levels get a
        // Toast on the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize SwipeRefreshLayout.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDraws(true);
                refreshLayout.setRefreshing(false);
            }
        });

        // MULTIPLY blends the progress colour with the drawable's own colours, tinting the spinner
        // rather than painting it flat.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.progressBarColor), PorterDuff.Mode.MULTIPLY);

        // Cleared so that running this method again rebuilds exactly 45 drawables per list instead
        // of appending more.
        if (!mainBallDrawables.isEmpty())
            mainBallDrawables.clear();

        // Create balls for Lotto draw results.
        int backgroundId = AppSettings.getInstance().getBallResId("A", "1");

        // Numbers 1 to 45 produce list indexes 0 to 44, matching the minus-one lookup in
        // addDrawRow.
        for (int count = 1; count <= 45; count++)
            mainBallDrawables.add(createBallDrawable(backgroundId, Integer.toString(count)));

        if (!bonusBallDrawables.isEmpty())
            bonusBallDrawables.clear();

        // Create balls for Lotto bonus results.
        backgroundId = AppSettings.getInstance().getBallResId("B", "1");

        for (int count = 1; count <= 45; count++)
            bonusBallDrawables.add(createBallDrawable(backgroundId, Integer.toString(count)));


        // Called last, because displayDraws needs both drawable lists filled and the views from
        // onCreateView found.
        loadDraws(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MyApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Sizes, colours and messages are read here, before onActivityCreated builds the balls and
        // starts the first load that uses them.
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // The container and inflater are kept for addDrawRow, which inflates a label for each row.
        this.container = container;

        final int historyBallScale =
                myApp.adjustBallCount(getResources().getInteger(R.integer.BallScaleFactor_History));

        textColor = getResources().getColor(R.color.textColor);

        ballImageSize = myApp.getBallWidth(historyBallScale, false);
        ballFontSize = (int) getResources().getDimension(R.dimen.BallFontSize);

        rowMargin = (int) getResources().getDimension(R.dimen.HistoryTableRowMargin);

        refreshDoneMessage = getString(R.string.msg_refreshdone);
        noDataMessage = getString(R.string.msg_no_data_found);

        this.inflater = inflater;
        rowCounter = 1;

        refreshLayout = rootView.findViewById(R.id.historyRefreshlayout);
        progressBar = rootView.findViewById(R.id.progressBar);

        historyTable = rootView.findViewById(R.id.historyTable);

        // Initialize ads.
        adContainer = rootView.findViewById(R.id.ad_view_container);

        // The fragment can create its view again while adView, which lives until onDestroy, still
        // exists, so the old AdView is destroyed before a new one replaces it.
        if (adView != null)
            adView.destroy();

        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.AdMob_Unit_ID));

        // Posted to the container's queue so loadAd runs after this method has returned the view;
        // loadAd checks activity in case the fragment detached before then.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {

        // Removes any message already posted by the download thread, so handleMessage does not run
        // after the fragment is destroyed.
        uiHandler.removeCallbacksAndMessages(null);

        // Interrupts a download still running and drops the reference; any result it still sends
        // after this point is not removed by the line above.
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();
            loaderThread = null;
        }

        // Destroy AdView only in Fragment.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // With rootView null, showMessage returns early, so a late message shows nothing once the
        // view is gone.
        if (rootView != null) {
            rootView = null;
        }

        // Takes the AdView out of the container being destroyed; the AdView itself is kept until
        // onDestroy.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on the handler's cases, loadAd and showMessage skip their work because
        // activity is null.
        activity = null;
    }

    @Override
    public void onPause() {

        super.onPause();

        // Pause the ad.
        if (adView != null)
            adView.pause();
    }
}
