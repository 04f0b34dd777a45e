package net.cytenix.alphacomm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.cytenix.alphacomm.basic.TabRootFragment;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as on a phone: Robolectric creates the application from the manifest and starts its
 * launcher activity, which talks to the server replacement of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
// The server replacement runs in this JVM, and Conscrypt, once installed as the first security
// provider, breaks the JDK's TLS server; the app's client then uses the JDK's TLS too.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowTextToast.class)
public abstract class AppTestCase {

    private static final long TIMEOUT_MILLIS = 20000;

    protected ActivityController<? extends MainActivity> mController;
    protected MainActivity mActivity;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Starts the launcher activity of the manifest, as the phone's launcher does. */
    protected MainActivity launch() {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected MainActivity launch(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            Class<? extends MainActivity> activityClass = (Class<? extends MainActivity>) Class.forName(
                    intent.resolveActivity(context.getPackageManager()).getClassName());
            mController = Robolectric.buildActivity(activityClass, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        mActivity = mController.get();
        idle();
        return mActivity;
    }

    /** Runs what is due on the main thread, including the answers that arrived from the server. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread's clock. */
    protected void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Idles the main thread until the condition holds; the server answers on other threads. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    protected TabRootFragment currentTab() {
        return (TabRootFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.real_tab_content);
    }

    /** The screen the current tab shows. */
    protected Fragment shownScreen() {
        TabRootFragment tab = currentTab();
        return tab.getChildFragmentManager().findFragmentById(tab.getChildFragmentContainerId());
    }

    /** Waits until the current tab shows a screen of the given class, and returns it. */
    protected <T extends Fragment> T waitForScreen(final Class<T> screen) {
        waitUntil(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(shownScreen()) && shownScreen().isResumed();
            }
        });
        return screen.cast(shownScreen());
    }

    protected <T extends View> T view(Fragment fragment, int id) {
        T view = (T) fragment.getView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(id) + " on " + fragment.getClass().getSimpleName());
        }
        return view;
    }

    /** The shown texts of all views with the given id under the root, in layout order. */
    protected List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /**
     * The browser's part: opens a page of the server replacement and returns the address it
     * redirects to, or null when it shows a page.
     */
    protected String openPage(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return location;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The person's and the WebView's part for the page the app loaded into its web view: opens it
     * with the given query appended (the person's choice on the page), follows its redirects and
     * hands each address to the app's WebViewClient, as a WebView does.
     */
    protected void browse(WebView webView, String query) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl() + query;
        while (url != null) {
            client.onPageStarted(webView, url, null);
            idle();
            String next = url.startsWith("https://") ? openPage(url) : null;
            client.onPageFinished(webView, url);
            idle();
            url = next;
        }
    }

    protected void click(Fragment fragment, int id) {
        View view = view(fragment, id);
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the click");
        }
        idle();
    }

    protected void type(Fragment fragment, int id, String text) {
        EditText editText = view(fragment, id);
        editText.setText(text);
        idle();
    }
}
