package net.gallatia.ozlotto;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as Android would, against the feed server stand-in, which each test class starts
 * and stops. Each test starts from the shipped draws, Remote Config server values of none and a
 * new Picasso.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static FeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new FeedServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void resetFeedAndConfig() throws Exception {
        Files.copy(Path.of("stubs/feed-server/draws.csv"), server.draws, StandardCopyOption.REPLACE_EXISTING);
        remoteConfig(Collections.emptyMap());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // Each test begins as a new process would: Robolectric keeps static fields between tests
        // and ends the loopers of a test's threads with it, Picasso's dispatcher and the Snackbar
        // queue's timeouts among them.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        ReflectionHelpers.setStaticField(HistoryFragment.class, "isRefreshing", false);
        ReflectionHelpers.setStaticField(AnalysisHotCoolFragment.class, "refreshPending", false);
        ReflectionHelpers.setStaticField(OddEvenFragment.class, "refreshRequested", false);
        ReflectionHelpers.setStaticField(NumberAnalysisFragment.class, "refreshRequested", false);
    }

    static void remoteConfig(Map<String, String> serverValues) {
        FirebaseRemoteConfig.setServerValues(serverValues);
    }

    /** The newest draw of the feed's draws file, split into its fields. */
    static String[] newestDraw() throws Exception {
        List<String> lines = Files.readAllLines(server.draws);
        return lines.get(lines.size() - 1).split(";");
    }

    /**
     * Does what Android does for the app: creates the manifest's lifecycle provider, then starts
     * the activity that the launcher intent names.
     */
    static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                context.getPackageName() + ".lifecycle-process");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Runs the main looper until the condition holds, for 30 seconds at the most. The clock
     * moves on with real time, so delayed work (Picasso's batches, a Snackbar's timeout) runs.
     */
    static void loopUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Selects a tab of the activity's main TabLayout and waits for its fragment. */
    static <T extends Fragment> T selectTab(FragmentActivity activity, int position, Class<T> type)
            throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        loopUntil(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type);
    }

    /** The first fragment of the type, searched through child fragment managers too. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.getHost() != null) {
                T child = find(f.getChildFragmentManager().getFragments(), type);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** Pulls the first SwipeRefreshLayout under the view, as a swipe down does. */
    static void pullToRefresh(View root) {
        SwipeRefreshLayout layout = views(root, SwipeRefreshLayout.class).get(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) texts.add(view.getText().toString());
        return texts;
    }

    /** Runs the action and waits until a Snackbar with the text has shown since. */
    static void awaitMessage(FragmentActivity activity, int textId, Runnable action) throws Exception {
        String text = activity.getString(textId);
        boolean[] shown = {false};
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        shown[0] |= texts(child).contains(text);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        action.run();
        loopUntil(() -> shown[0]);
    }
}
