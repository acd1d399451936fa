/*
 * Shows the latest draw results in a fragment. fetchLatest starts a background DownloadXmlTask
 * that downloads and parses the XML, and the task posts its result to a main-looper Handler. For
 * each returned draw, the handler calls displayDraw, which fills in the date, draw number and
 * prize table and paints the numbers onto ball bitmaps. The lifecycle callbacks set and clear the
 * shared fields in order: onAttach sets activity, onCreateView sets rootView, the sizes and the
 * ads, onActivityCreated wires up refresh and starts the first fetch, onDestroyView clears
 * rootView and onDetach clears activity. The handler and the ad callbacks check those fields
 * before touching any view.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.URL;
import java.util.List;

import org.xml.sax.InputSource;

public class LatestFragment extends Fragment {

    /**
     * Used as the log tag when the download task reports an exception.
     */
    private static final String TAG = LatestFragment.class.getName();
    /**
     * Set in onAttach and cleared in onDetach; the handler, showMessage and both ad loaders check
     * it and do nothing while it is null.
     */
    private Activity activity;
    private MyApp app;

    /**
     * Kept from onCreateView so that createLabel and createBallRow can inflate label layouts after
     * onCreateView has returned.
     */
    private LayoutInflater inflater;
    /**
     * Stays null until onCreateView runs, and the native-ad callback relies on that to drop an ad
     * that arrives too early.
     */
    private ViewGroup container;
    private UnifiedNativeAdView nativeAdView;

    private View rootView;
    private FrameLayout adViewContainer;
    private FrameLayout nativeAdContainer;
    private AdView adView;
    /**
     * The native ad now on screen; when a new ad arrives it is destroyed before being replaced,
     * and onDestroy destroys whichever ad is left.
     */
    private UnifiedNativeAd nativeAd;

    private ProgressBar progressBar;

    /**
     * Holds the most recent download thread; each fetchLatest call replaces it, so onDestroy can
     * interrupt only the latest one.
     */
    private Thread thread;
    private SwipeRefreshLayout refreshLayout;

    private String refreshMessage;
    private String noDataMessage;
    private int textColor;
    /**
     * Pixel sizes worked out in onCreateView. ballSize is the edge of each drawn ball,
     * ballFontSize is the text size on a ball, where a negative value means it is derived from the
     * bitmap, and margin is the padding inside table labels.
     */
    private int ballSize;
    private int ballFontSize;
    private int margin;

    /**
     * Set on every fetchLatest call; when it is true, displayDraw shows refreshMessage after each
     * draw it draws.
     */
    private boolean showToastOnDone = false;
    /**
     * Bound to the main looper so that view updates made from the download thread's result run on
     * the UI thread. what 0 means no data or a failure, and what 1 means obj holds a
     * List<LatestDraw>.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // The spinner is hidden for every message, whether the download succeeded or failed.
            progressBar.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                case 0:
                    if (activity != null)
                        showMessage(noDataMessage);
                    break;
                case 1:
                    // rootView is null while the view is destroyed; the result is dropped then too.
                    if (msg.obj != null && activity != null && rootView != null) {
                        // DownloadXmlTask sets obj to the List<LatestDraw> returned by the parser
                        // whenever it sends what 1, which is what this unchecked cast depends on.
                        List<LatestDraw> draws = (List<LatestDraw>) msg.obj;
                        if (!draws.isEmpty()) {
                            // Each draw writes to the same views, and the prize table is cleared
                            // each time, so when there are several draws the last one is what
                            // stays on screen.
                            for (LatestDraw draw : draws) {
                                displayDraw(draw);
                            }
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * @param typeface  Typeface
     * @param caption   caption to be displayed
     * @param textColor text color
     * @param weight    weight
     */
    private TextView createLabel(Typeface typeface, String caption, int textColor, float weight) {
        // Inflated with attachToRoot false; the caller adds the label to its row.
        TextView label = (TextView) inflater.inflate(R.layout.label_medium, container, false);
        label.setText(caption);
        label.setGravity(Gravity.CENTER);
        label.setTypeface(typeface);
        label.setTextColor(textColor);
        label.setPadding(margin, margin, margin, margin);
        // Width 0 together with a weight makes the columns share the row width by weight, so 0.35,
        // 0.35 and 0.3 give 35%, 35% and 30%.
        TableRow.LayoutParams param =
                new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, weight);
        param.gravity = Gravity.CENTER_VERTICAL;
        label.setLayoutParams(param);
        return label;
    }

    /**
     * @param orangeBallCount Orange Ball Count
     * @param greenBallCount  Green Ball Count
     * @return Linear Layout that contains all balls
     */
    private LinearLayout createBallRow(int orangeBallCount, int greenBallCount) {

        final int LegendSpacing = (int) getResources().getDimension(R.dimen.LatestLegendSpacing);
        // Legend balls are a third of a full ball, rounded up, so a ballSize of 100 gives 34-pixel
        // balls.
        int size = (int) Math.ceil(ballSize / 3d);

        // Linear Layout contains all balls
        LinearLayout llBalls = new LinearLayout(activity);
        // The weight of 0.35 matches the class column in the header row, which keeps the balls
        // lined up under it.
        TableRow.LayoutParams tlpLLBalls =
                new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.35f);
        tlpLLBalls.gravity = Gravity.CENTER;
        llBalls.setLayoutParams(tlpLLBalls);
        llBalls.setOrientation(LinearLayout.HORIZONTAL);
        llBalls.setGravity(Gravity.CENTER);

        // Add Orange Balls
        for (int i = 0; i < orangeBallCount; i++) {
            LinearLayout.LayoutParams llpIV = new LinearLayout.LayoutParams(size, size);
            llpIV.setMargins(LegendSpacing, 0, 0, 0);
            // The empty text gives a plain coloured disc with no number on it.
            BitmapDrawable d = createBallDrawable(R.drawable.ball_orange, "");
            ImageView ivBall = new ImageView(activity);
            ivBall.setLayoutParams(llpIV);
            ivBall.setImageDrawable(d);
            ivBall.setAdjustViewBounds(true);
            llBalls.addView(ivBall);
        }

        // The "+" goes between the orange and green balls only when there is at least one green
        // ball, so (6,1) shows six orange balls, "+" and one green ball, while (7,0) shows seven
        // orange balls and no "+".
        if (greenBallCount > 0) {
            TextView label = (TextView) inflater.inflate(R.layout.label_small, container, false);
            LinearLayout.LayoutParams llpIV =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llpIV.setMargins(LegendSpacing, 0, 0, 0);
            label.setText("+");
            label.setLayoutParams(llpIV);
            label.setTypeface(Typeface.DEFAULT_BOLD);
            llBalls.addView(label);
        }

        // Add Green Balls
        for (int i = 0; i < greenBallCount; i++) {
            LinearLayout.LayoutParams llpIV = new LinearLayout.LayoutParams(size, size);
            llpIV.setMargins(LegendSpacing, 0, 0, 0);
            BitmapDrawable d = createBallDrawable(R.drawable.ball_darkgreen, "");
            ImageView ivBall = new ImageView(activity);
            ivBall.setLayoutParams(llpIV);
            ivBall.setImageDrawable(d);
            ivBall.setAdjustViewBounds(true);
            llBalls.addView(ivBall);
        }

        return llBalls;
    }

    /**
     * @param id    Ball ID
     * @param label Ball label
     * @param color ball color resource
     */
    private void setBallImage(int id, String label, int color) {
        BitmapDrawable d = createBallDrawable(color, label);
        // Expects the ImageView with this id to sit inside a TableRow in the layout, because its
        // layout params are cast to TableRow.LayoutParams below.
        ImageView ivBall = rootView.findViewById(id);
        ivBall.setImageDrawable(d);
        TableRow.LayoutParams tlpParams = (TableRow.LayoutParams) ivBall.getLayoutParams();
        // Every ball is resized to the same square edge, whatever the size of the source bitmap.
        tlpParams.width = ballSize;
        tlpParams.height = ballSize;
        ivBall.setLayoutParams(tlpParams);
    }

    /**
     * loading banner ads
     */
    private void loadBannerAd() {
        // The call is posted from onCreateView, so the fragment may have detached before it runs.
        if (activity == null)
            return;
        // Clearing the container first lets the AdView be added to it without still having another
        // parent.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size comes from the app object and has to be set before loadAd is called.
        AdSize adSize = app.getAdSize();
        // Set the adSize for the AdView programmatically.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * loading native ads
     */
    private void loadNativeAd() {

        if (activity == null)
            return;

        AdLoader.Builder builder = new AdLoader.Builder(activity, getString(R.string.AdMob_Native_ID));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The ad being replaced is released before this new one is either kept or dropped.
                if (nativeAd != null)
                    nativeAd.destroy();

                // An ad that arrives after detaching, or before the view is created, is destroyed
                // and neither stored nor shown.
                if (activity == null || container == null) {
                    unifiedNativeAd.destroy();
                    return;
                }

                nativeAd = unifiedNativeAd;
                // The inflater comes from the activity's system service here instead of from the
                // inflater field.
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    final UnifiedNativeAdView av =
                            (UnifiedNativeAdView) inflater.inflate(R.layout.ads_native_latest_layout, container, false);
                    populateNativeAdView(unifiedNativeAd, av);
                    // Clearing the container first means at most one native ad view is shown at a
                    // time.
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(av);
                }
            }

        });

        // Set Native Ads options
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        // Both overrides only call the superclass, so a failed load has no effect on the screen.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
            }

            @Override
            public void V() {
                super.V();
            }
        };
        builder.withAdListener(adListener);

        AdLoader adLoader = builder.build();
        // Loading runs asynchronously, and the result arrives in onUnifiedNativeAdLoaded.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    static LatestFragment newInstance() {
        return new LatestFragment();
    }

    /**
     * @param nativeAd       Native Ad content
     * @param adView Empty Native Ad View
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {

        // The child views are registered with the ad view first, so that the null checks and text
        // assignments below work on them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // An asset that is null hides its view. The other assets are filled in and made visible,
        // but the headline is only filled in and keeps the visibility it has in the layout.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            if (adView.getHeadlineView() != null)
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, once every asset view has been filled in, so that the ad is bound to a
        // complete view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * @param tfHeader       Header Typeface array
     * @param strClass       Class label
     * @param strWinner      Winner label
     * @param strPrice       Prize label
     * @param tlPriceTable   Prize Table
     * @param textColorScheme Text Color Scheme
     * @param rowColor       Row color
     */
    private void addHeaderRow(Typeface[] tfHeader, String strClass, String strWinner, String strPrice,
                              TableLayout tlPriceTable, int[] textColorScheme, int rowColor) {

        // The columns come out in the order class, prize, winner, with weights 0.35, 0.35 and 0.3.
        // Note that the prize label takes textColorScheme[2] and the winner label takes [1].
        TableRow tlHeader = new TableRow(activity);
        TableRow.LayoutParams tllpHeaderParams =
                new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tlHeader.setBackgroundColor(rowColor);
        tlHeader.setLayoutParams(tllpHeaderParams);
        tlHeader.addView(createLabel(tfHeader[0], strClass, textColorScheme[0], 0.35f));
        tlHeader.addView(createLabel(tfHeader[1], strPrice, textColorScheme[2], 0.35f));
        tlHeader.addView(createLabel(tfHeader[2], strWinner, textColorScheme[1], 0.3f));
        tlPriceTable.addView(tlHeader);
    }

    /**
     * @param cntOrange      Number of Orange Balls
     * @param cntGreen       Number of Green Balls
     * @param tfRow          Table Row Typeface array
     * @param strPrice       Prize label
     * @param strWinner      Winner label
     * @param tlPrizeTable   Prize Table
     * @param textColorScheme InTable Text Color scheme
     * @param rowColor       Row color
     * @param type           Row type; a positive value lets the prize label span the winner column
     */
    private void addPrizeRow(int cntOrange, int cntGreen, Typeface[] tfRow, String strPrice, String strWinner,
                             TableLayout tlPrizeTable, int[] textColorScheme, int rowColor, int type) {

        // Each row is a cell of legend balls followed by labels. When type is positive, the prize
        // label takes weight 0.65, filling both the prize and winner columns (0.35 + 0.3).
        // Otherwise the prize and winner labels get 0.35 and 0.3.
        TableRow tlRow = new TableRow(activity);
        tlRow.setBackgroundColor(rowColor);
        TableLayout.LayoutParams tllpRowParams =
                new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tlRow.setLayoutParams(tllpRowParams);
        tlRow.setBackgroundColor(rowColor);

        tlRow.addView(createBallRow(cntOrange, cntGreen));
        if (type > 0) {
            tlRow.addView(createLabel(tfRow[1], strPrice, textColorScheme[1], 0.65f));
        } else {
            tlRow.addView(createLabel(tfRow[1], strPrice, textColorScheme[1], 0.35f));
            tlRow.addView(createLabel(tfRow[2], strWinner, textColorScheme[2], 0.3f));
        }

        tlPrizeTable.addView(tlRow);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused here and resumed in onResume, following the fragment's pause and
        // resume.
        if (adView != null)
            adView.pause();
    }

    /**
     * Each call starts a new download thread without checking for a running one. The progress bar
     * it shows is hidden again by the handler when the result message arrives.
     */
    public void fetchLatest(boolean showMessage) {
        showToastOnDone = showMessage;
        if (app.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The download runs off the UI thread, and its only route back to the fragment is the
            // handler.
            thread = new Thread(new DownloadXmlTask("https://apps.lottoapp.example/android/ozlotto/xml/latest.xml"));
            thread.start();
        } else {
            // When there is no network, a modal error dialog appears in place of the download, and
            // any exception from building or showing it is ignored.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.error_title);
                builder.setMessage(getString(R.string.err_no_internet));
                builder.setIcon(R.drawable.ic_error_icon);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses a Snackbar anchored to rootView on Android 11 (API 30) and later, and a Toast on
     * earlier versions.
     */
    public void showMessage(String message) {
        // rootView is null while the view is destroyed, and then there is nothing to show it on.
        if (activity == null || rootView == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a non-null rootView; the handler checks that before calling this method.
     */
    public void displayDraw(LatestDraw draw) {

        final int rowColor = getResources().getColor(R.color.backgroundColor);
        final int altRowColor = getResources().getColor(R.color.rowAltColor);

        final Typeface[] tfRow = new Typeface[3];
        final int[] textColorScheme = new int[3];

        // The header row is drawn in bold white. The same arrays are then changed to regular
        // weight and textColor for the prize rows, so the header has to be added before they
        // change.
        tfRow[0] = tfRow[1] = tfRow[2] = Typeface.DEFAULT_BOLD;
        textColorScheme[0] = textColorScheme[1] = textColorScheme[2] = Color.WHITE;

        TextView tvDate = rootView.findViewById(R.id.tvDate);
        tvDate.setText(draw.getDrawDate());
        TextView tvDrawNo = rootView.findViewById(R.id.tvDrawNo);
        tvDrawNo.setText(draw.getDrawNo());

        // Fill the prize table if it exists
        TableLayout tlPrizeTable = rootView.findViewById(R.id.tlPrizeTable);
        if (tlPrizeTable != null) {

            // The table is emptied first so that calling this method again rebuilds it instead of
            // adding more rows.
            tlPrizeTable.removeAllViews();
            addHeaderRow(tfRow, getString(R.string.LatestClass), getString(R.string.LatestWinner), getString(R.string.LatestPrize),
                    tlPrizeTable, textColorScheme, getResources().getColor(R.color.latestPrizeHeaderColor));

            // Prizes
            tfRow[1] = tfRow[2] = Typeface.DEFAULT;
            textColorScheme[0] = textColorScheme[1] = textColorScheme[2] = textColor;

            // Data not available
            if (draw.getPrize4().equals("-") || draw.getPrize4().equals("$0")) {

                // The seven divisions are 7, 6+1, 6, 5+1, 5, 4 and 3+1 balls, and the rows
                // alternate between rowColor and altRowColor.
                addPrizeRow(7, 0, tfRow, "", "", tlPrizeTable, textColorScheme, rowColor, 0);
                addPrizeRow(6, 1, tfRow, getString(R.string.msg_notyetavailable), "",
                        tlPrizeTable, textColorScheme, altRowColor, 2);
                addPrizeRow(6, 0, tfRow, "", "", tlPrizeTable, textColorScheme, rowColor, 0);
                addPrizeRow(5, 1, tfRow, "", "", tlPrizeTable, textColorScheme, altRowColor, 0);
                addPrizeRow(5, 0, tfRow, "", "", tlPrizeTable, textColorScheme, rowColor, 0);
                addPrizeRow(4, 0, tfRow, "", "", tlPrizeTable, textColorScheme, altRowColor, 0);
                addPrizeRow(3, 1, tfRow, "", "", tlPrizeTable, textColorScheme, rowColor, 0);

            } else {

                // Prize N and winner N from the draw go into the Nth division row, using the same
                // ball patterns as the rows above.
                addPrizeRow(7, 0, tfRow, draw.getPrize1(), draw.getWinner1(), tlPrizeTable, textColorScheme, rowColor, 0);
                addPrizeRow(6, 1, tfRow, draw.getPrize2(), draw.getWinner2(), tlPrizeTable, textColorScheme, altRowColor, 0);
                addPrizeRow(6, 0, tfRow, draw.getPrize3(), draw.getWinner3(), tlPrizeTable, textColorScheme, rowColor, 0);
                addPrizeRow(5, 1, tfRow, draw.getPrize4(), draw.getWinner4(), tlPrizeTable, textColorScheme, altRowColor, 0);
                addPrizeRow(5, 0, tfRow, draw.getPrize5(), draw.getWinner5(), tlPrizeTable, textColorScheme, rowColor, 0);
                addPrizeRow(4, 0, tfRow, draw.getPrize6(), draw.getWinner6(), tlPrizeTable, textColorScheme, altRowColor, 0);
                addPrizeRow(3, 1, tfRow, draw.getPrize7(), draw.getWinner7(), tlPrizeTable, textColorScheme, rowColor, 0);
            }
        }

        // Regular balls
        int oDrawBall = AppSettings.getInstance().getBallResId("A", "1");
        setBallImage(R.id.ivBall01, draw.getNo1(), oDrawBall);
        setBallImage(R.id.ivBall02, draw.getNo2(), oDrawBall);
        setBallImage(R.id.ivBall03, draw.getNo3(), oDrawBall);
        setBallImage(R.id.ivBall04, draw.getNo4(), oDrawBall);
        setBallImage(R.id.ivBall05, draw.getNo5(), oDrawBall);
        setBallImage(R.id.ivBall06, draw.getNo6(), oDrawBall);
        setBallImage(R.id.ivBall07, draw.getNo7(), oDrawBall);

        // Special balls
        int oDrawSBall1 = AppSettings.getInstance().getBallResId("B", "1");
        setBallImage(R.id.ivBallSpec1, draw.getSpec1(), oDrawSBall1);
        setBallImage(R.id.ivBallSpec2, draw.getSpec2(), oDrawSBall1);

        if (showToastOnDone)
            showMessage(refreshMessage);
    }

    /**
     * @param resId Ball color resource ID
     * @param text  Ball Text
     * @return Ball
     */
    public BitmapDrawable createBallDrawable(int resId, String text) {
        // create a canvas and attach it to a bitmap image
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // The decoded bitmap is copied into a mutable ARGB_8888 bitmap, because a Canvas can only
        // draw into a mutable bitmap.
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), resId);
        Bitmap ballBitmap = originalBitmap.copy(conf, true);
        Canvas canvas = new Canvas(ballBitmap);
        // create a paint which will be used to draw the text
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        // use .FILL for usual drawText
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(50);
        int width = ballBitmap.getWidth();
        int height = ballBitmap.getHeight();
        // A negative ballFontSize switches to half of the bitmap's shorter side, so a 120x100
        // bitmap gets text 50 pixels high.
        if (ballFontSize < 0) {
            int fontSize = (Math.min(width, height) / 2);
            paint.setTextSize(fontSize);
        } else {
            paint.setTextSize(ballFontSize);
        }
        // With centre alignment, xPos is the horizontal middle of the text. The 0.5 shift moves it
        // half a pixel to the left.
        float xPos = (width / 2f) - 0.5f;
        // ascent is negative, so taking half of (descent + ascent) off the midpoint moves the
        // baseline down until the glyphs are centred. For example, with height 120, ascent -45 and
        // descent 12, yPos is 60 + 16.5 = 76.5.
        float yPos = (height / 2f) - ((paint.descent() + paint.ascent()) / 2);
        canvas.drawText(text, xPos, yPos, paint);
        return new BitmapDrawable(getResources(), ballBitmap);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses refreshLayout, progressBar and rootView, which are all set in onCreateView, so it
        // has to run after that method.
        super.onActivityCreated(savedInstanceState);

        textColor = getResources().getColor(R.color.textColor);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload xml
                fetchLatest(true);
                // The swipe spinner is stopped as soon as the fetch starts, and the progress bar
                // shows the download from then on.
                refreshLayout.setRefreshing(false);
            }
        });

        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.progressBarColor), PorterDuff.Mode.MULTIPLY);

        String version = app.getAppVersion();

        TextView textView = rootView.findViewById(R.id.tvNotices);
        textView.setGravity(Gravity.START);
        // The disclaimer string is a format that takes the app version.
        textView.setText(String.format(getString(R.string.msg_disclaimer), version));

        // Fetch Data
        fetchLatest(false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the host from getActivity instead of the context argument; onDetach sets it back
        // to null.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The native ad view inflated here is separate from the one that loadNativeAd builds and
        // shows, and it is only destroyed in onDestroy.
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        nativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.ads_native_latest_layout, container, false);
        this.container = container;
        this.inflater = inflater;

        // ballSize is worked out by the app object from the scale factor count in the resources.
        final int defaultBallCount = getResources().getInteger(R.integer.BallScaleFactor_Latest);
        ballSize = app.getBallWidth(app.adjustBallCount(defaultBallCount), false);
        ballFontSize = (int) getResources().getDimension(R.dimen.BallFontSize);
        margin = (int) getResources().getDimension(R.dimen.LatestMargin);

        refreshMessage = getString(R.string.msg_refreshdone);
        noDataMessage = getString(R.string.msg_no_data_found);
        refreshLayout = rootView.findViewById(R.id.Refreshlayout);
        progressBar = rootView.findViewById(R.id.progressBar);

        SharedPreferences pref = app.getPrefs();

        adViewContainer = rootView.findViewById(R.id.ad_view_container);
        // The fragment instance can outlive its view, so an AdView left from an earlier
        // onCreateView is destroyed before a new one is made.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.AdMob_Unit_ID));
        // Posting delays loading the banner until after onCreateView has returned and the
        // container is part of the view hierarchy.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        // Native Ad
        if (pref.getBoolean("latest", false)) {
            nativeAdContainer = rootView.findViewById(R.id.nativeAd_view_container);
            nativeAdContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadNativeAd();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending result messages are dropped so that none of them gets drawn after destruction. A
        // thread that finishes later can still send one, and the handler's null checks then drop
        // it.
        handler.removeCallbacksAndMessages(null);
        if ((thread != null) && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (nativeAdView != null)
            nativeAdView.destroy();
        if (nativeAd != null)
            nativeAd.destroy();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView makes the handler and showMessage skip all view work until a new view
        // is created.
        if (rootView != null) {
            rootView = null;
        }
        if (adViewContainer != null) {
            // The banner is detached from the old container along with the view.
            adViewContainer.removeAllViews();
            adViewContainer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing activity stops the handler, showMessage and the ad loaders from using the host
        // once it is gone.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    /**
     * Runs on the thread started by fetchLatest, and each run sends one message: what 1 with the
     * parsed list, or what 0 when the parser returns null, returns an empty list or throws.
     */
    private class DownloadXmlTask implements Runnable {

        String url;

        public DownloadXmlTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The message is obtained before the try block so that the catch branch can still send
            // it.
            Message msg = handler.obtainMessage();
            try {
                // The stream opens through Firebase Performance's URL wrapper, so the request is
                // also recorded as a network trace.
                InputSource is = new InputSource(FirebasePerfUrlConnection.openStream(new URL(url)));
                List<LatestDraw> draws = LatestDrawParser.parse(is);
                if (draws == null || draws.isEmpty()) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                    msg.obj = draws;
                }
                msg.sendToTarget();
            } catch (Exception e) {
                msg.what = 0;
                msg.sendToTarget();
                Log.e(TAG, "DownloadXMLTask:" + e.toString());
            }
        }

    }
}
