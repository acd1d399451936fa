/*
 * Downloads per-ball statistics as XML on a background thread and lays them out as a table of
 * numbered ball images, seven per row, each with a red open count and a blue unopen count beneath
 * it. refreshData starts a DownloadXmlTask, whose result reaches handler on the main thread, which
 * then calls populateTable or shows a no-data message. onActivityCreated renders the 45 numbered
 * ball drawables before its first refreshData call, because populateTable looks them up by ball
 * number. A banner ad is created with each view and is paused, resumed and destroyed along with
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
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

public class AnalysisHotCoolFragment extends Fragment {
	/**
	 * Both strings are static, so they hold the text read by the latest onCreateView of any
	 * instance. refreshPending is true only for a refresh started by a swipe, and it makes
	 * populateTable show refreshDoneMessage when it finishes.
	 */
	private static String refreshDoneMessage, noDataMessage;
	private static boolean refreshPending = false;
    public final String logTag = AnalysisHotCoolFragment.class.getName();
	// Define variables
    private MyApp app;
	private Activity activity;
	private FrameLayout adContainer;
	private AdView adView;
	private TableLayout statTable;
	private SwipeRefreshLayout swipeRefresh;
	private ProgressBar progressBar;
	private View rootView;
	private int redTextColor, blueTextColor, currentBallColor;
	private int ballImageSize, ballFontSize, analysisMargin;
	private ViewGroup container;
	private LayoutInflater inflater;
	/**
	 * Index i holds the drawable for ball i + 1. It is filled once in onActivityCreated, and
	 * populateTable reads it with ballno - 1.
	 */
	private final ArrayList<BitmapDrawable> ballDrawables = new ArrayList<>();
	/**
	 * Holds the thread of the latest download, which onDestroy interrupts if it is still running.
	 */
	private Thread loadThread;

	/**
	 * Receives DownloadXmlTask results on the main thread. what 1 carries a non-empty
	 * List<StatData>; what 0 means no data or a failed download. The activity checks drop results
	 * that arrive after onDetach has cleared activity, and the rootView checks those that arrive
	 * while the view is destroyed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case 1:
					if ((msg.obj != null) && (activity != null) && (rootView != null)) {
						@SuppressWarnings("unchecked")
						List<StatData> sds = (List<StatData>) msg.obj;
						populateTable(sds);
					}
					break;
				case 0:
					if (activity != null)
						showMessage(noDataMessage);
					break;
				default:
					super.handleMessage(msg);
			}
			// This runs for every message, so the spinner that refreshData shows is hidden whether
			// or not data arrived.
			progressBar.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = MyApp.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_analysis_hotcool,
				container, false);
		this.container = container;
		progressBar = rootView.findViewById(R.id.progressBar);
        swipeRefresh = rootView.findViewById(R.id.historyRefreshlayout);
		statTable = rootView.findViewById(R.id.statTable);
		// Set shortcut to resources
		int ballWidthParam = getResources().getInteger(R.integer.BallScaleFactor_HotCool);
		ballWidthParam = app.adjustBallCount(ballWidthParam);
		redTextColor = getResources().getColor(R.color.redTextColor);
		blueTextColor = getResources().getColor(R.color.blueTextColor);
		// The result of getBallWidth becomes both the width and the height of each ball ImageView
		// in populateTable.
		ballImageSize = app.getBallWidth(ballWidthParam, false);
		// Read here, before onActivityCreated draws the ball numbers with it.
		ballFontSize = (int) getResources().getDimension(R.dimen.BallFontSize);
		analysisMargin = (int) getResources().getDimension(R.dimen.AnalysisMargin);
		currentBallColor =getResources().getColor(R.color.curBallColor);
		refreshDoneMessage = getString(R.string.msg_refreshdone);
		noDataMessage = getString(R.string.msg_no_data_found);
		this.inflater = getLayoutInflater();

		// Set AdMob banner parameters
		adContainer = rootView.findViewById(R.id.ad_view_container);
		// adView outlives onDestroyView, so the banner from an earlier view of this fragment is
		// destroyed before a new one is made.
		if (adView != null) adView.destroy();
		adView = new AdView(activity);
		adView.setAdUnitId(getString(R.string.AdMob_Unit_ID));
		adContainer.addView(adView);
		// Posted to run later on the main thread, after onCreateView returns. If the fragment has
		// been detached by then, loadAd does nothing.
		adContainer.post(new Runnable() {
			@Override

			public void run() {
				loadAd();
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Refresh data when the layout is swiped down
		swipeRefresh.setOnRefreshListener(() -> {
			refreshData(true);
			// The swipe indicator stops at once because progressBar, not swipeRefresh, tracks the
			// download. Passing true makes the finished load show refreshDoneMessage.
			swipeRefresh.setRefreshing(false);
		});
		// Assign progressbar color
		progressBar.getIndeterminateDrawable().setColorFilter(getResources()
				.getColor(R.color.progressBarColor), PorterDuff.Mode.MULTIPLY);
		// Generate BitmapDrawable for Ball 1-45
		String ballSource = "A";
		// A single ball image resource is looked up once, and all 45 drawables are copies of it
		// with their own number drawn on.
		int lottoBall = AppSettings.getInstance().getBallResId(ballSource, "1");
		for (int b = 1; b <= 45; b++) {
			String ballNum = Integer.toString(b);
			ballDrawables.add(createNumberDrawable(lottoBall, ballNum));
		}
		// Set table stretch
		statTable = rootView.findViewById(R.id.statTable);
		statTable.setStretchAllColumns(true);
		// Download stats and fill the table
		refreshData(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (adView != null) adView.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null) adView.resume();
	}

	@Override
	public void onDestroy()
	{
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		// Pending handler messages are dropped so that a download finishing after destruction
		// never reaches populateTable.
		if (loadThread != null) {
			handler.removeCallbacksAndMessages(null);
			if (loadThread.isAlive()) {
				loadThread.interrupt();
				loadThread = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		if (rootView != null) rootView = null;
		if (adContainer != null) {
			adContainer.removeAllViews();
			adContainer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// With activity cleared, handler, loadAd and showMessage ignore callbacks that arrive
		// late.
		activity = null;
	}

	/**
	 * Builds the table from the parsed list in list order, putting the entry at position p into
	 * column p % 7 of a ball row and a value row. A new pair of rows is created and added to
	 * statTable at p = 0, 7, 14 and so on, and later entries are appended to rows already in the
	 * table. So 45 entries give six full pairs and a last pair with three balls.
	 */
	private void populateTable(List<StatData> sds)
	{
		double[] openArray = new double[45];
		double[] unopArray = new double[45];
		double maxDouble = 0.0;
		int posCount = 0;
		int oTotal = 0;
		int uTotal = 0;
		TableLayout.LayoutParams loparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		loparams.setMargins(1, 1, 1, 1);
		loparams.gravity = Gravity.CENTER;
		TableRow ballRow = new TableRow(getActivity());
		ballRow.setLayoutParams(loparams);
		TableRow valueRow = new TableRow(getActivity());
		valueRow.setLayoutParams(loparams);
		// Cleared here too, so a second download that ends after one clear does not add its rows
		// below the first one's.
		statTable.removeAllViews();
		for (StatData thisData:sds) {
			int currentRow = posCount % 7;
			if (currentRow == 0) {
				ballRow = new TableRow(getActivity());
				ballRow.setLayoutParams(loparams);
				valueRow = new TableRow(getActivity());
				valueRow.setLayoutParams(loparams);
			}
			// Add Ball image
			ImageView ball = new ImageView(getActivity());
			TableRow.LayoutParams iparams = new TableRow.LayoutParams(ballImageSize, ballImageSize);
			iparams.setMargins(1, analysisMargin, 1, 0);
			ball.setLayoutParams(iparams);
			ball.setImageDrawable(ballDrawables
					.get(Integer.parseInt(thisData.getBallno()) - 1));
			ball.setAdjustViewBounds(true);
			ballRow.addView(ball);
			// Define current hit balls background color
			if (thisData.getUnopen().equalsIgnoreCase("0")) {
				ball.setBackgroundColor(currentBallColor);
			}
			// Add '+n' tableLayout
			TableLayout npo = new TableLayout(getActivity());
			TableRow nRow = new TableRow(getActivity());
			loparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			nRow.setLayoutParams(loparams);
			nRow.setGravity(Gravity.CENTER);
			// Add '+' TextView
			TextView ns = (TextView) inflater.inflate(
					R.layout.label_small, container, false);
			TableRow.LayoutParams sparams = new TableRow.LayoutParams(0,
					TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
			sparams.gravity = Gravity.CENTER_HORIZONTAL;
			ns.setLayoutParams(sparams);
			ns.setText(thisData.getOpen());
			ns.setTextColor(redTextColor);
			// A hotOpen flag of "Yes", in any letter case, inverts the label to white text on red.
			if (thisData.getHotOpen().equalsIgnoreCase("Yes")) {
				ns.setBackgroundColor(redTextColor);
				ns.setTextColor(Color.WHITE);
			}
			ns.setGravity(Gravity.CENTER);
			openArray[posCount] = Double
					.parseDouble(thisData.getOpen());
			// Add '-' TextView
			TextView mns = (TextView) inflater.inflate(
					R.layout.label_small, container, false);
			TableRow.LayoutParams mparams = new TableRow.LayoutParams(0,
					TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
			mparams.gravity = Gravity.CENTER_HORIZONTAL;
			mns.setLayoutParams(mparams);
			mns.setText(thisData.getUnopen());
			mns.setTextColor(blueTextColor);
			// A hotUnopen flag of "Yes" likewise gives white text on blue.
			if (thisData.getHotUnopen().equalsIgnoreCase("Yes")) {
				mns.setBackgroundColor(blueTextColor);
				mns.setTextColor(Color.WHITE);
			}
			mns.setGravity(Gravity.CENTER);
			unopArray[posCount] = Double
					.parseDouble(thisData.getUnopen());
			if (unopArray[posCount] > maxDouble) {
				maxDouble = unopArray[posCount];
			}
			if (openArray[posCount] > maxDouble) {
				maxDouble = openArray[posCount];
			}
			nRow.addView(ns);
			nRow.addView(mns);
			npo.addView(nRow);
			// Add value layout
			valueRow.addView(npo);
			// Add the new rows to the table
			if (currentRow == 0) {
				statTable.addView(ballRow);
				statTable.addView(valueRow);
			}
			// Increment count
			posCount++;
			// Calculate total
			oTotal += Integer.parseInt(thisData.getOpen());
			uTotal += Integer.parseInt(thisData.getUnopen());
		}
		// Show average frequency
		TextView tv = rootView.findViewById(R.id.tvAvgOpen);
		// Integer division by 45 drops the fraction, so open totals of both 1350 and 1359 show as
		// 30.
		tv.setText(String.format(getString(R.string.stat_avgopen),
				"100", oTotal / 45));
		tv = rootView.findViewById(R.id.tvAvgUnopen);
		tv.setText(String.format(getString(R.string.stat_avgunopen),
				"100", uTotal / 45));
		// Only a swipe refresh sets this flag, so the first load finishes without a message.
		if (refreshPending) {
			showMessage(refreshDoneMessage);
		}
	}

	/**
	 * When the app reports a network, this clears the table, shows the spinner and starts a new
	 * download thread. Otherwise it shows a non-cancelable error dialog with an OK button. pending
	 * is stored before that check, so it applies to whichever download finishes next.
	 */
	public void refreshData(boolean pending)
	{
		AnalysisHotCoolFragment.refreshPending = pending;
		if (app.isNetworkAvailable()) {
			if (statTable != null) statTable.removeAllViews();
			progressBar.setVisibility(View.VISIBLE);
			String xmlLink = "https://apps.lottodata.example/android/ozlotto/xml/hotcool_100.xml";
			// Each call starts a separate thread. loadThread keeps only the newest one, but every
			// thread still posts its result to handler.
			loadThread = new Thread(new DownloadXmlTask(xmlLink));
			loadThread.start();
		}
		else {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.error_title);
				builder.setMessage(getString(R.string.err_no_internet));
				builder.setIcon(R.drawable.ic_error_icon);
				builder.setCancelable(false);
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				Log.e(logTag, "Show Dialog: "+ e.getMessage());
			}
		}
	}

	private void loadAd()
	{
		if (activity == null)return;
		// The banner is removed and added back so that adView is the only child of the container
		// before its size is set and the request is sent.
		adContainer.removeAllViews();
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdSize adSize = app.getAdSize();
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);
	}

	public void showMessage(String msg)
	{
		if (activity == null || rootView == null) return;
		// Uses a Snackbar on API 30 (Android 11) and later, and a Toast on earlier versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns a drawable of the resource image with numberString drawn in bold black at its
	 * centre, scaled by ballFontSize.
	 */
	public BitmapDrawable createNumberDrawable(int resId, String numberString)
	{
		Bitmap ballBitmap = BitmapFactory.decodeResource(getResources(), resId);
		// A mutable ARGB_8888 copy is made because the Canvas below draws directly into the
		// bitmap.
		ballBitmap = ballBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Paint settings
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(0);
		int bw = ballBitmap.getWidth();
		int bh = ballBitmap.getHeight();
		// A negative ballFontSize falls back to half the smaller side, so a 96x80 bitmap gets text
		// size 40.
		paint.setTextSize(ballFontSize < 0 ? (Math.min(bw,bh) / 2) : ballFontSize);
		// Draw the number onto the bitmap
		Canvas canvas = new Canvas(ballBitmap);
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down and
		// centres the glyphs vertically. The half-pixel offsets nudge the text left and down.
		canvas.drawText(numberString, bw / 2f - 0.5f,
				bh / 2f - (paint.descent() + paint.ascent()) / 2f + 0.5f, paint);
		return new BitmapDrawable(getResources(), ballBitmap);

	}

	/**
	 * Runs on loadThread. It opens url through the Firebase Performance URL wrapper, parses the
	 * stream with StatParser, and posts exactly one message to handler: what 1 with the list, or
	 * what 0 for a null or empty result or any exception.
	 */
	private class DownloadXmlTask implements Runnable {
		private final String url;

		@Override
		public void run()
		{
			List<StatData> statDataList;
			// Obtained before the try so that the same message can be sent from either branch.
			// sendToTarget queues it to handler on the main thread.
			Message msg = handler.obtainMessage();
			try {
				statDataList=StatParser.parse(new InputSource(FirebasePerfUrlConnection.openStream(
						new URL(url))));
				if ((statDataList == null) || (statDataList.isEmpty())) msg.what = 0;
				else {
					msg.what = 1;
					msg.obj = statDataList;
				}
				msg.sendToTarget();
			} catch (Exception e) {
				msg.what = 0;
				msg.sendToTarget();
				Log.e(logTag, "DownloadXMLTask:"+e.toString());
			}
		}

		public DownloadXmlTask(String url)
		{
			this.url = url;
		}
	}

	static AnalysisHotCoolFragment newInstance()
	{
	    return new AnalysisHotCoolFragment();
	}
}
