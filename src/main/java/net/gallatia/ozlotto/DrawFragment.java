/*
 * Simulates a lotto draw by picking seven distinct numbers from 1 to 45, plus two extra numbers
 * distinct from those. Each number is shown as a ball image with the number painted on it. The
 * fragment also hosts a banner ad and, when the "draw" preference is set, a native ad.
 * onActivityCreated prerenders 45 regular and 45 special ball drawables, and every later step
 * indexes them by number minus one. A toggle starts looping three-frame animations on the nine
 * ball views; turning it off, or a swipe refresh, stops them, blanks the views and paints a fresh
 * sorted draw. Ad loads are posted from onCreateView and return early once the activity (and, for
 * the native ad, the view) is gone.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Fragment that simulates a lotto draw with animated random balls.
 */
public class DrawFragment extends Fragment {

    /**
     * Number of regular balls per draw; showBalls fills the views named imDrawBall1 up to this
     * count.
     */
    private final static int BALL_DRAW_COUNT = 7;
    /**
     * Ball numbers run from 1 to this value, and each drawable list holds exactly this many
     * entries.
     */
    private final static int BALL_ALL_COUNT = 45;

    private ViewGroup container;
    private FrameLayout adContainer;
    private FrameLayout nativeAdContainer;

    private AdView adView;
    private UnifiedNativeAd nativeAd;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private MyApp app;

    private Activity activity;

    /**
     * Font size in pixels for the painted numbers; a negative value makes createBallDrawable
     * derive the size from the bitmap instead.
     */
    private int ballFontSize;
    private int ballSize;

    /**
     * Ball views collected by createBallAnimation, so clearBalls only reaches views registered
     * since the last addBallAnimations.
     */
    private final ArrayList<ImageView> ballViews = new ArrayList<>();
    /**
     * Entry n-1 holds the ball labelled n, so ball 45 sits at index 44.
     */
    private final ArrayList<BitmapDrawable> ballDrawables = new ArrayList<>();
    private final ArrayList<BitmapDrawable> specBallDrawables = new ArrayList<>();
    private final ArrayList<AnimationDrawable> ballAnimations = new ArrayList<>();


    /**
     * With true the nine animations are rebuilt with new random frames and started. With false
     * they are stopped and a new draw replaces them.
     */
    private void setAnimating(boolean animating, ArrayList<AnimationDrawable>ballAnimations) {
        if (animating) {
            addBallAnimations(ballAnimations);
            for (AnimationDrawable anim : ballAnimations) {
                anim.start();
            }
        }
        else {
            for (AnimationDrawable anim : ballAnimations) {
                anim.stop();
            }

            // Backgrounds must be removed here, or the stopped animation frames would stay visible
            // behind the painted result.
            clearBalls();

            List<Integer> alist = drawNumbers(BALL_DRAW_COUNT, BALL_ALL_COUNT);
            // The two special numbers are drawn after the regular ones, so they can exclude them;
            // with 7 of 45 taken, 38 numbers remain for the two picks.
            showBalls(alist, drawNumbersExcluding(2, BALL_ALL_COUNT, alist));
        }
    }

    /**
     * Each call also re-registers the nine ball views, which clearBalls relies on to find what to
     * blank.
     */
    private void addBallAnimations(ArrayList<AnimationDrawable> ballAnimations) {
        // The earlier round's animations and views are dropped, so each round holds nine.
        ballAnimations.clear();
        ballViews.clear();
        ballAnimations.add(createBallAnimation(R.id.imDrawBall1, false));
        ballAnimations.add(createBallAnimation(R.id.imDrawBall2, false));
        ballAnimations.add(createBallAnimation(R.id.imDrawBall3, false));
        ballAnimations.add(createBallAnimation(R.id.imDrawBall4, false));
        ballAnimations.add(createBallAnimation(R.id.imDrawBall5, false));
        ballAnimations.add(createBallAnimation(R.id.imDrawBall6, false));
        ballAnimations.add(createBallAnimation(R.id.imDrawBall7, false));

        ballAnimations.add(createBallAnimation(R.id.imDrawSpecBall1, true));
        ballAnimations.add(createBallAnimation(R.id.imDrawSpecBall2, true));
    }

    /**
     * Draws count distinct numbers in 1..max by redrawing on repeats. count must not exceed max,
     * or the loop never finds a new number.
     */
    private List<Integer> drawNumbers(int count, int max) {
        List<Integer> numbers = new ArrayList<>();
        Random randomGenerator = new Random();
        for (int i = 0; i < count; i++) {
            int rand;
            do {
                rand = randomGenerator.nextInt(max) + 1;
            }
            while (numbers.contains(rand));

            numbers.add(rand);
        }

        // The result is ascending, so draws of 31, 4 and 17 come back as [4, 17, 31].
        Collections.sort(numbers);
        return numbers;
    }

    /**
     * Works like drawNumbers but also rejects anything in exclude. count plus the distinct
     * in-range excluded values must stay within max for the loop to end.
     */
    private List<Integer> drawNumbersExcluding(int count, int max, List<Integer> exclude) {
        List<Integer> numbers = new ArrayList<>();
        Random randomGenerator = new Random();
        for (int i = 0; i < count; i++) {
            int rand;
            do {
                rand = randomGenerator.nextInt(max) + 1;
            }
            while (numbers.contains(rand) || exclude.contains(rand));

            numbers.add(rand);
        }

        Collections.sort(numbers);
        return numbers;
    }

    /**
     * Runs from a posted runnable, so the activity may already be detached; it then returns
     * without touching the views.
     */
    private void loadBannerAd() {
        if (activity == null) {
            return;
        }

        // Clearing first keeps the container from holding the same AdView twice when this runs
        // again.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = app.getAdSize();

        // The size is set before loadAd, since an AdView needs its size before its first load.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Posted from onCreateView; if onDestroyView has already run, container is null and no load
     * starts.
     */
    private void loadNativeAd() {
        if (container == null || activity == null) {
            return;
        }

        // Looked up again from rootView because the field may have been cleared or set for an
        // older view.
        nativeAdContainer = rootView.findViewById(R.id.nativeAd_view_container);

        AdLoader.Builder builder = new AdLoader.Builder(activity, getString(R.string.AdMob_Native_ID));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The previous ad is destroyed before being replaced, so only the latest one stays
                // alive.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                // The ad may arrive after the fragment has lost its view or activity. It is then
                // destroyed and neither stored nor shown.
                if (container == null || activity == null) {
                    ad.destroy();
                    return;
                }

                nativeAd = ad;
                LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    // Inflated with the container as parent but not attached, so it gets matching
                    // layout params and is added explicitly below.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) layoutInflater.inflate(R.layout.ads_native_draw_layout, container, false);
                    populateNativeAdView(ad, adView);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                }
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video ads begin without sound.
        videoOptionsBuilder.setStartMuted(true);

        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = nativeAdOptionsBuilder.build();
        builder.withNativeAdOptions(adOptions);

        AdListener adListener = new AdListener() {
            @Override
            public void V() {
                super.V();
            }
        };

        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a looping animation of three random ball images at 100 ms each, so every ball cycles
     * through its frames every 300 ms.
     */
    private AnimationDrawable createBallAnimation(int imageViewID, boolean isSpecBall) {
        AnimationDrawable frameAnimation = new AnimationDrawable();

        ImageView view = rootView.findViewById(imageViewID);
        // The foreground image is removed so that the background animation is what shows.
        view.setImageDrawable(null);
        view.setImageResource(0);

        final int FRAMES = 3;
        for (int i = 0; i < FRAMES; i++) {
            // randomNumber gives 1..45, and subtracting one maps it onto list indexes 0..44.
            int index = randomNumber(BALL_ALL_COUNT);
            BitmapDrawable drawable = isSpecBall ?
                    specBallDrawables.get(index - 1) :
                    ballDrawables.get(index - 1);

            frameAnimation.addFrame(drawable, 100);
        }
        view.setBackground(frameAnimation);
        ballViews.add(view);

        frameAnimation.setOneShot(false);

        return frameAnimation;
    }

    static DrawFragment newInstance() {
        return new DrawFragment();
    }

    /**
     * Registers each asset view with the ad view and fills it. A missing asset hides its view: the
     * body becomes INVISIBLE and keeps its space, while the others become GONE.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Images added by the media view keep their aspect ratio when scaled.
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        }
        else {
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
        }
        else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        }
        else {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            adView.getPriceView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        }
        else {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            adView.getStoreView().setVisibility(View.VISIBLE);
        }

        // Attached only after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);

        MediaContent vc = nativeAd.getMediaContent();
        // Without media content the media view is hidden rather than left empty.
        if (vc != null) {
            adView.getMediaView().setMediaContent(vc);

            VideoController videoController = vc.getVideoController();

            if (videoController.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        }
        else {
            adView.getMediaView().setVisibility(View.GONE);
        }
    }

    /**
     * Clears both image and background of every registered view, leaving the balls blank until
     * showBalls paints them.
     */
    private void clearBalls() {
        for (ImageView imageView : ballViews) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(0);

            imageView.setBackground(null);
        }
    }

    /**
     * Returns a value from 1 to maxNumber inclusive; maxNumber must be positive.
     */
    private int randomNumber(int maxNumber) {
        Random random = new Random();
        return random.nextInt(maxNumber) + 1;
    }

    /**
     * Paints each number into the view with the matching name. With regular numbers [3, 9, ...],
     * imDrawBall1 gets ballDrawables.get(2) and imDrawBall2 gets ballDrawables.get(8).
     */
    private void showBalls(List<Integer> ballNumbers, List<Integer> specBallNumbers) {
        int margin = (int) getResources().getDimension(R.dimen.BallSpacing);

        // One square layout, ballSize on each side with BallSpacing on the left and right, is
        // shared by all nine views.
        TableRow.LayoutParams ballParams = new TableRow.LayoutParams(ballSize, ballSize);
        ballParams.setMargins(margin, 0, margin, 0);

        int drawNumberIndex = 1;
        // Needs an attached activity, because view ids are resolved by name within the app's
        // package.
        String packageName = activity.getPackageName();
        for (int number : ballNumbers) {
            int id = getResources().getIdentifier("imDrawBall" + drawNumberIndex, "id", packageName);
            ImageView imageView = rootView.findViewById(id);
            imageView.setImageDrawable(ballDrawables.get(number - 1));
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(ballParams);

            drawNumberIndex++;
        }

        drawNumberIndex = 1;
        for (int number : specBallNumbers) {
            int id = getResources().getIdentifier("imDrawSpecBall" + drawNumberIndex, "id", packageName);
            ImageView imageView = rootView.findViewById(id);
            imageView.setImageDrawable(specBallDrawables.get(number - 1));
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(ballParams);

            drawNumberIndex++;
        }
    }
    /* Override lifecycle methods. */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    // Shuffle the balls and show a new random draw.
    public void shuffleBalls() {
        // The animations are rebuilt first so that ballViews is filled before setAnimating(false)
        // clears those views and paints the draw.
        addBallAnimations(ballAnimations);
        setAnimating(false, ballAnimations);
    }

    /**
     * Decodes the ball image, paints text centred on it, and returns the result as a new drawable.
     */
    public BitmapDrawable createBallDrawable(int drawableID, String text) {
        Bitmap ballBitmap = BitmapFactory.decodeResource(getResources(), drawableID);

        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap.
        Bitmap baseBitmap = ballBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(baseBitmap);

        Paint myPaint = new Paint();
        myPaint.setColor(Color.BLACK);
        myPaint.setAntiAlias(true);
        myPaint.setFakeBoldText(true);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myPaint.setTextAlign(Paint.Align.CENTER);
        myPaint.setStrokeWidth(0);

        int canvasWidth = baseBitmap.getWidth();
        int canvasHeight = baseBitmap.getHeight();

        // Calculate number size based on ball image
        int calculatedFontSize = -1;

        // check if need to change the font size to a calculated one
        if(ballFontSize<0){
            // Half the shorter side; a 120 by 100 bitmap gives a 50 pixel font.
            calculatedFontSize = (Math.min(canvasWidth, canvasHeight))/2;
        }

        myPaint.setTextSize((ballFontSize < 0) ? calculatedFontSize : ballFontSize);

        // Center the text properly
        canvas.drawText(text,
                canvasWidth/2f-0.5f,
                canvasHeight/2f-(myPaint.descent() + myPaint.ascent()) / 2+0.5f,
                myPaint);

        return new BitmapDrawable(getResources(), baseBitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A swipe refresh makes a new draw and stops the spinner at once.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                shuffleBalls();

                refreshLayout.setRefreshing(false);
            }
        });

        // The list is emptied first so a re-created view does not append past 45 entries and break
        // the index-by-number rule.
        if (!ballDrawables.isEmpty()) {
            ballDrawables.clear();
        }

        int ballResId = AppSettings.getInstance().getBallResId("A", "1");
        // Labels run from "1" to "45", so index i-1 holds the ball showing i.
        for (int i = 1; i <= BALL_ALL_COUNT; i++) {
            ballDrawables.add(createBallDrawable(ballResId, Integer.toString(i)));
        }

        int specBallResId = AppSettings.getInstance().getBallResId("B", "1");

        if (!specBallDrawables.isEmpty()) {
            specBallDrawables.clear();
        }
        for (int i = 1; i <= BALL_ALL_COUNT; i++) {
            specBallDrawables.add(createBallDrawable(specBallResId, Integer.toString(i)));
        }

        // The toggle is unchecked before its listener is attached, so this reset does not start an
        // animation.
        final ToggleButton toggle = rootView.findViewById(R.id.btnToggle);

        toggle.setChecked(false);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Start or stop the ball animations.
                setAnimating(b, ballAnimations);
            }
        });

        // Shows an initial draw as soon as the drawables exist.
        shuffleBalls();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for ad creation and package-name lookups. It is cleared in onDetach, and posted loaders
        // test for null.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used in onCreateView for ball sizing, ad size and preferences, so it must be set before
        // the view is created.
        app = MyApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_draw, container, false);

        // Stored so that posted ad loaders can tell whether the view still exists.
        this.container = container;

        refreshLayout = rootView.findViewById(R.id.drawRefreshlayout);

        // Set the ball size and font size.
        int ballScale = getResources().getInteger(R.integer.BallScaleFactor_Draw);
        int ballsPerRow = app.adjustBallCount(ballScale);

        // Ball width comes from how many balls the app fits per row for this screen.
        ballSize = app.getBallWidth(ballsPerRow, false);
        ballFontSize = (int)getResources().getDimension(R.dimen.BallFontSize);

        adContainer = rootView.findViewById(R.id.ad_view_container);

        // A view re-created while the fragment lives would otherwise keep the old AdView alive.
        if (adView != null) {
            adView.destroy();
        }

        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.AdMob_Unit_ID));

        // Deferred to the view's message queue, so the load runs after this method has returned
        // the view.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        // The native ad is only requested when the "draw" preference is true; it defaults to
        // false.
        if (app.getPrefs().getBoolean("draw", false)) {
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
        // The banner is destroyed and cleared, so onPause and onResume skip it afterwards.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // After this, nothing that uses rootView may run. The native ad loader tests container
            // for that, so it goes too.
            rootView = null;
        }
        container = null;

        // Detaching the banner lets a new view's container take the same AdView without a parent
        // conflict.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        // ballDrawables is rebuilt in onActivityCreated whenever the view is created again.
        if (!ballDrawables.isEmpty()) {
            ballDrawables.clear();
        }

        if (nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that posted ad loads and the native ad listener stop once the fragment is
        // detached.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner resumes only if it still exists, which it does until onDestroy.
        if (adView != null) {
            adView.resume();
        }
    }
}
