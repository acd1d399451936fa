/*
 * Downloads odd/even combination statistics as XML on a background thread, then draws one row of
 * odd and even balls plus four label rows per combination in a TableLayout. refresh starts the
 * download, DownloadTask parses the stream and posts a message to the main-thread handler, and the
 * handler either fills the table or shows a no-data message, then hides the progress bar. Views,
 * sizes and colours are set up in onCreateView and must exist before refresh runs;
 * onActivityCreated makes the first, silent load. A banner ad is created with the view and is
 * paused, resumed and destroyed along with the fragment.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.xml.sax.InputSource;

public class OddEvenFragment extends Fragment {

    public final String TAG = OddEvenFragment.class.getName();
    private Activity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private TableLayout table;
    private String noDataMessage;
    private String refreshDoneMessage;
    /**
     * Static, so it is shared by every instance; the latest refresh call decides whether
     * populateTable announces completion.
     */
    private static boolean refreshRequested;

    /**
     * Set in onCreateView from the app's ball width and from resource dimensions; read while
     * building rows.
     */
    private int ballSize;
    private int margin;
    private int fontSize;
    private int textColor;
    private int curBallColor;
    /**
     * Used only as the parent that gives inflated labels their layout params; nothing is attached
     * to it.
     */
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Holds only the most recent download thread; earlier ones keep running to their end and still
     * post their results.
     */
    private Thread downloadThread;
    private MyApp app;

    private AdView adView;
    private FrameLayout adContainer;


    /**
     * Bound to the main looper, so table and message work happens on the UI thread whatever thread
     * sends. what 0 means no data or a failure, and 1 carries the parsed list; the progress bar is
     * hidden after every message, unknown ones included.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    if (activity != null) {
                        showMessage(noDataMessage);
                    }
                    break;
                case 1:
                    // Only DownloadTask sends what 1, and only with a non-empty List<OddEvenData>,
                    // which keeps the unchecked cast sound. activity is null after onDetach, and then
                    // the result is dropped.
                    if (msg.obj != null && activity != null) {
                        List<OddEvenData> list = (List<OddEvenData>) msg.obj;
                        populateTable(list);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    private void populateTable(List<OddEvenData> dataList) {
        // Cleared here too, so a second download that ends after one clear does not add its rows
        // below the first one's.
        table.removeAllViews();
        for (OddEvenData oddEvenData : dataList) {
            // A combination whose last-occurrence value is exactly "0" gets the highlight colour;
            // any other value, "-1" included, gets the grey background.
            boolean highlight = oddEvenData.getLastOccur().equals("0");

            // the ball row
            addBallRow(table, oddEvenData.getComb(), highlight);

            addLabelRow(table, getString(R.string.lblOddEvenDrawProp), oddEvenData.getStatProp());
            addLabelRow(table, getString(R.string.lblOddEvenDrawFreq), oddEvenData.getStatDraws());
            addLabelRow(table, getString(R.string.lblOddEvenDrawActualFreq), oddEvenData.getActualDraws());
            addLabelRow(table, getString(R.string.lblOddEvenLastOccur), oddEvenData.getLastOccur());
        }

        // The done message shows only for refresh(true), as from a swipe, and not for the initial
        // refresh(false).
        if (refreshRequested) {
            showMessage(refreshDoneMessage);
        }
    }

    /**
     * Expects oddeven as two counts split on the first bar, odd first: "4|2" gives four
     * odd-labelled balls and then two even-labelled ones, all in one row. A count of zero or less
     * adds no ball of that kind.
     */
    private void addBallRow(TableLayout table, String oddeven, boolean highlight) {

        TableRow row = new TableRow(activity);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
        String[] array = oddeven.split("\\|", 2);

        int oddBallDrawable = AppSettings.getInstance().getBallResId("A", "1");
        if (Integer.parseInt(array[0]) > 0) {
            for (int i = 0; i < Integer.parseInt(array[0]); i++) {
                TableRow.LayoutParams lp = new TableRow.LayoutParams(ballSize, ballSize);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, margin, 0, margin);
                ImageView ballImage = new ImageView(activity);
                ballImage.setLayoutParams(lp);
                ballImage.setImageDrawable(createBallDrawable(oddBallDrawable, getString(R.string.oddShortForm)));
                ballImage.setAdjustViewBounds(true);
                row.addView(ballImage);
            }
        }

        int evenBallDrawable = AppSettings.getInstance().getBallResId("B", "1");
        if (Integer.parseInt(array[1]) > 0) {
            for (int i = 0; i < Integer.parseInt(array[1]); i++) {
                TableRow.LayoutParams lp = new TableRow.LayoutParams(ballSize, ballSize);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, margin, 0, margin);
                ImageView ballImage = new ImageView(activity);
                ballImage.setLayoutParams(lp);
                ballImage.setImageDrawable(createBallDrawable(evenBallDrawable, getString(R.string.evenShortForm)));
                ballImage.setAdjustViewBounds(true);
                row.addView(ballImage);
            }
        }

        row.setBackgroundColor(highlight ? curBallColor : getResources().getColor(R.color.AnalysisGrey));

        table.addView(row);
    }

    /**
     * A value of "-1" is shown as the never-drawn text, and anything else is shown as given. The
     * label spans three columns and the value two.
     */
    private void addLabelRow(TableLayout table, String lblLabel, String lblText) {

        TableRow row = new TableRow(activity);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

        row.addView(createLabel(lblLabel, 3));
        if (lblText.equals("-1")) {
            row.addView(createLabel(getString(R.string.OddEvenNeverDraw), 2));
        } else {
            row.addView(createLabel(lblText, 2));
        }

        row.setLayoutParams(lp);

        table.addView(row);
    }

    private TextView createLabel(String text, int colSpan) {
        // Inflated against container for its layout params but not attached; the params set below
        // then replace them with weight 1 and the given span.
        TextView lblText = (TextView) inflater.inflate(R.layout.label_medium, container, false);
        lblText.setText(text);

        lblText.setGravity(Gravity.CENTER);

        lblText.setTextColor(textColor);
        lblText.setTypeface(Typeface.DEFAULT);

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        params.span = colSpan; // number of columns the TextView spans
        lblText.setLayoutParams(params);
        return lblText;
    }

    /**
     * Posted from onCreateView, so it runs on a later main-thread pass after onCreateView has
     * returned. The container is emptied first so this adView is its only child.
     */
    private void loadAd() {
        // The posted call can run after onDetach has cleared activity.
        if (activity == null) {
            return;
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = app.getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    static OddEvenFragment newInstance() {
        return new OddEvenFragment();
    }


    /**
     * Runs on downloadThread. The message is obtained before the try, so both the success path and
     * the exception path send one message to the handler.
     */
    private class DownloadTask implements Runnable {

        private final String url;
        public DownloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();

            try {
                URL url = new URL(this.url);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(url);
                InputSource inputSource = new InputSource(inputStream);

                List<OddEvenData> objects = OddEvenParser.parse(inputSource);
                // A null or empty parse result is treated like a failure, what 0, so the handler
                // never gets an empty list.
                if (objects != null && !objects.isEmpty()) {
                    msg.what = 1;
                    msg.obj = objects;
                } else {
                    msg.what = 0;
                }
                msg.sendToTarget();
            } catch (Exception e) {
                msg.what = 0;
                msg.sendToTarget();
                Log.e(TAG, "DownloadXMLTask:" + e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad pause and resume follow the fragment's own pause and resume.
        if (adView != null) {
            adView.pause();
        }

    }

    /**
     * Needs app and progressBar, so it only works after onCreate and onCreateView. Each call with
     * a network starts a new thread; without one it shows an error dialog and starts nothing.
     */
    public void refresh(boolean refresh) {
        refreshRequested = refresh;

        if (app.isNetworkAvailable()) {
            if (table != null) {
                // Old rows are cleared before a new download starts, so the table is empty while it
                // runs.
                table.removeAllViews();
            }
            progressBar.setVisibility(View.VISIBLE);

            String refreshURL = "https://lotto-data.example/android/ozlotto/xml/oddeven_100.xml";
            downloadThread = new Thread(new DownloadTask(refreshURL));
            downloadThread.start();
        } else {
            // Any failure while building or showing the dialog is logged and not rethrown.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.error_title)
                        .setMessage(getString(R.string.err_no_internet))
                        .setIcon(R.drawable.ic_error_icon)
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                (dialog, id) -> dialog.dismiss());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Show Dialog: " + e.getMessage());
            }
        }
    }

    public void showMessage(String msg) {
        // rootView is null while the view is destroyed, and then there is nothing to show it on.
        if (activity == null || rootView == null) {
            return;
        }
        // Uses a Snackbar on API 30 and above, and a Toast on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Draws short_label in bold black, centred on a copy of the ball bitmap. The copy is ARGB_8888
     * and mutable because a Canvas can only draw into a mutable bitmap.
     */
    public BitmapDrawable createBallDrawable(int ball_id, String short_label) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ball_id).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // A negative fontSize falls back to half the smaller side: an 80 by 60 bitmap gets 30.
        paint.setTextSize(fontSize < 0 ? (Math.min(w, h) / 2) : fontSize);

        Canvas canvas = new Canvas(bitmap);
        // The baseline is the centre minus half of (descent + ascent). Ascent is negative, so with
        // h 80, ascent -30 and descent 8 it is 40 + 11 = 51, and the 0.5 offsets then nudge it.
        canvas.drawText(short_label, (w / 2.0F) - 0.5F,
                (canvas.getHeight() / 2.0F) - ((paint.descent() + paint.ascent()) / 2.0F) + 0.5F, paint);

        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set progressbar color
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBarColor), PorterDuff.Mode.MULTIPLY);

        // set on refresh listener
        swipeRefresh.setOnRefreshListener(() -> {
            // stop the refreshing indicator
            refresh(true);
            // The swipe spinner stops at once; progressBar shows the download instead.
            swipeRefresh.setRefreshing(false);
        });

        refresh(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MyApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_analysis_oddeven, container, false);
        this.container = container;
        swipeRefresh = rootView.findViewById(R.id.historyRefreshlayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        table = rootView.findViewById(R.id.oddevenTable);

        // Sizes and colours are read once per view creation and reused for every row.
        int ballFactor = getResources().getInteger(R.integer.BallScaleFactor_OddEven);
        int ballCount = app.adjustBallCount(ballFactor);
        ballSize = app.getBallWidth(ballCount, false);
        fontSize = (int) getResources().getDimension(R.dimen.BallFontSize);

        margin = (int) getResources().getDimension(R.dimen.AnalysisMargin);
        refreshDoneMessage = getString(R.string.msg_refreshdone);
        noDataMessage = getString(R.string.msg_no_data_found);

        textColor = getResources().getColor(R.color.textColor);
        curBallColor = getResources().getColor(R.color.curBallColor);
        this.inflater = getLayoutInflater();

        // Add ads
        adContainer = rootView.findViewById(R.id.ad_view_container);
        // An adView left from an earlier view creation goes to destroy() before a new one replaces it.
        if (adView != null) {
            adView.destroy();
        }

        // Built against activity, so this needs onAttach to have run.
        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.AdMob_Unit_ID));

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
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (downloadThread != null) {
            // Once any download has been started, pending handler messages are dropped so no
            // result reaches a destroyed fragment; a thread still running is interrupted and
            // forgotten.
            handler.removeCallbacksAndMessages(null);
            if (downloadThread.isAlive()) {
                downloadThread.interrupt();
                downloadThread = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // With rootView null, showMessage returns early for any result that arrives after this
        // point.
        if (rootView != null) {
            rootView = null;
        }

        // Emptying the container detaches the adView; the adView itself lives on until onDestroy
        // or the next onCreateView.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null activity makes the handler and loadAd skip their work.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }
}
