/*
 * Shows one chart image in a zoomable view with a banner ad beneath it, for the tab name given to
 * newInstance. onCreate reads that tab name. onCreateView binds the views, reads the screen width
 * and creates a new AdView whose load is posted to run later. onActivityCreated wires
 * pull-to-refresh and starts the first refreshChart(false). refreshChart builds the chart URL from
 * the tab name and passes it to loadChart, or shows an error dialog when there is no network.
 * loadChart gives Picasso a Target that puts the bitmap into the view; onDestroy cancels that
 * request and releases the bitmap, and onDetach clears activity so later callbacks return early.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChartFragment extends Fragment {

    /**
     * Fully qualified class name, used as the log tag when the offline dialog fails.
     */
    private final String logTag = ChartFragment.class.getName();
    /**
     * Each chart page has its own, so another page's first load does not reset a manual refresh.
     */
    private boolean refreshRequested = false;

    private View rootView;
    private Activity activity;
    private MyApp app;

    private FrameLayout adContainer;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    private TouchImageView chartImage;
    /**
     * Screen width in pixels, read in onCreateView; loadChart makes no request unless it is
     * positive.
     */
    private int imageSize;
    /**
     * Held in a field so onDestroy can cancel the request and release its bitmap; each loadChart
     * call replaces it.
     */
    private Target chartTarget;
    private String refreshDoneMessage;
    private String tabName;

    private AdView adView;

    /**
     * Clears the container, adds the AdView, then sets the app-wide ad size before requesting a
     * default ad.
     */
    private void loadAd() {
        // activity is cleared in onDetach, and this runs later from adContainer.post, so a fragment
        // detached by then skips the ad.
        if (activity == null) return;

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdSize adSize = app.getAdSize();

        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    public ChartFragment() {
        // Required empty public constructor
    }

    /**
     * Each call makes a new target and a fresh request, and shows the progress bar until the
     * target reports success or failure.
     */
    private void loadChart(final String url) {
        progressBar.setVisibility(View.VISIBLE);

        chartTarget = new Target() {
            // The last bitmap delivered to this target, kept so releaseBitmap can recycle it.
            Bitmap bitmap;

            // Repeated calls do nothing: the null and isRecycled checks stop a second recycle.
            private void releaseBitmap() {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.INVISIBLE);
                releaseBitmap();
            }

            @Override
            public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                // A null or recycled bitmap is ignored, so the previous image and the progress bar
                // stay as they are.
                if (resource == null || resource.isRecycled()) return;
                bitmap = resource;
                chartImage.setImageBitmap(resource);
                progressBar.setVisibility(View.INVISIBLE);

                // Only manual refreshes report completion; the first load from onActivityCreated passes false and
                // stays silent.
                if(refreshRequested) {
                    showMessage(refreshDoneMessage);
                }
            }
        };

        if(imageSize > 0) {
            RequestCreator request = Picasso.with(activity).load(url);

            // NO_CACHE skips reading and NO_STORE skips writing, for both the memory and the HTTP
            // cache, so each refresh downloads the image again.
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
            // A height of 0 lets Picasso keep the aspect ratio: on a 1080-pixel-wide screen the
            // chart is decoded 1080 wide and its height scales to match.
            request.resize(imageSize, 0);
            request.into(chartTarget);

        }
    }

    private void showMessage(String message) {
        // rootView is null while the view is destroyed, and then there is nothing to show it on.
        if (activity == null || rootView == null) return;

        // Android 11 (API 30) and later get a Snackbar on the root view; older versions get a
        // Toast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided tab name.
     *
     * @return A new instance of fragment ChartFragment.
     */
    public static ChartFragment newInstance(String tabName) {
        // The tab name travels in the arguments bundle under "tab", which onCreate reads back;
        // arguments are kept when the fragment is recreated.
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString("tab", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume; adView is null after onDestroy.
        if(adView != null) adView.pause();
    }

    /**
     * The file name is "chart", then the tab name, then "_en.png", so tab "20" requests
     * chart20_en.png.
     */
    public void refreshChart(boolean manual) {
        // Must be set before loadChart so the target's onBitmapLoaded callback sees the right flag.
        refreshRequested = manual;

        if(app.isNetworkAvailable()) {
            String url = "https://apps.lottery.example/android/ozlotto/xml/chart" + tabName + "_en.png";
            loadChart(url);
        } else {
            try {
                // Any exception while building or showing the dialog is logged under logTag
                // instead of being thrown.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setTitle(R.string.error_title);
                alertDialogBuilder.setMessage(getString(R.string.err_no_internet));
                alertDialogBuilder.setIcon(R.drawable.ic_error_icon);
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                alertDialogBuilder.create().show();

            } catch (Exception e) {
                Log.e(logTag, "Show Dialog: " + e.getMessage());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tints the progress spinner with the app colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBarColor), PorterDuff.Mode.MULTIPLY);

        //Setup pull to refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshChart(true);
                // The swipe indicator is cleared at once; the progress bar and the completion
                // message report the download instead.
                refreshLayout.setRefreshing(false);
            }
        });

        refreshChart(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cleared again in onDetach, which loadAd and showMessage check.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MyApp.getInstance();

        if (getArguments() != null) {
            // newInstance always sets this argument, so a fragment made through it has a tab name.
            tabName = getArguments().getString("tab");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        refreshLayout = rootView.findViewById(R.id.historyRefreshlayout);

        chartImage = rootView.findViewById(R.id.imgStatChart);

        //Get screen width
        imageSize = app.getScreenWidth();

        refreshDoneMessage = getString(R.string.msg_refreshdone);

        adContainer = rootView.findViewById(R.id.ad_view_container);

        // An AdView from an earlier onCreateView gets destroy() before the reference is overwritten.
        if (adView != null) {
            adView.destroy();
        }

        // A new AdView for each view creation; its ad loads in a runnable posted to the container,
        // which runs after the current UI work.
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

        if (chartImage != null) {
            // Clears drawable, resource and background so the view no longer points at the chart
            // bitmap before the target recycles it below.
            chartImage.setImageDrawable(null);
            chartImage.setImageResource(0);
            chartImage.setBackground(null);
        }

        if (chartTarget != null) {
            // Reuses the target's onBitmapFailed callback to hide the progress bar and recycle the held bitmap.
            chartTarget.onBitmapFailed(null);
            // Cancels any pending download so a late result does not reach this target after the
            // fragment is destroyed.
            Picasso.with(activity).cancelRequest(chartTarget);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // References are dropped so the old view tree is not kept past onDestroyView.
        if (rootView != null) rootView = null;

        // Detaches the AdView from the container; the AdView itself lives until onDestroy or the
        // next onCreateView.
        if(adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // activity is not reset until the next onAttach.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad paused in onPause.
        if (adView != null) adView.resume();
    }
}
