/*
 * Robolectric tests for BrowserActivity on both web view paths. QbSdk.forceSysWebView selects the
 * system WebView, and otherwise the X5 view is used; inner returns whichever android WebView is
 * live, so ShadowWebView can record loads, history calls and clients. Every test starts through
 * start, which builds and sets up the activity and then runs 20 ms of main-looper time. Tests
 * drive the UI with clicks, key events and direct client callbacks, then check views, loaded URLs
 * and started intents. reset puts the shared static configuration back after each test.
 */
package app.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.QbSdk;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.config.AppConfig;
import app.dialog.MessageEvent;
import app.dialog.SettingsStore;
import app.flash.activity.FlashlightActivity;
import app.touch.GestureWebView;
import app.touch.TouchWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Captures the default home list once, so reset can restore it after tests that overwrite
     * urlOptions.
     */
    static final String HOME = AppConfig.urlOptions;

    // QbSdk and AppConfig live in the sandbox's class loader, shared by all tests: put them back
    @After
    public void reset() {
        QbSdk.unForceSysWebView();
        AppConfig.urlOptions = HOME;
        AppConfig.blockedUrls = "";
        AppConfig.popupEnabled = false;
        AppConfig.statusVisible = false;
        AppConfig.offlineCheck = false;
        // Clearing the store removes the offline marker put by offlineAndStatusScreens; otherwise
        // later starts would show the offline layer.
        SettingsStore.values.clear();
    }

    static BrowserActivity start(boolean system) {
        // Both branches are needed because the forced flag is global: a false start has to unforce
        // it explicitly rather than inherit the last test's setting.
        if (system) QbSdk.forceSysWebView(); else QbSdk.unForceSysWebView();
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // 20 ms of looper time lets short delayed start-up messages run; longer ones, such as the
        // status title hide, wait for each test to advance the clock.
        idle(20);
        return a;
    }

    static void idle(long ms) {
        // idleFor advances the paused main looper's clock and runs every message due by then, so
        // all delays here are simulated time, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static WebView inner(BrowserActivity a) {
        // A non-null x5WebView means the X5 path, and its getView is cast to an android WebView;
        // otherwise the system WebView field is used.
        return a.x5WebView != null ? (WebView) a.x5WebView.getView() : a.systemWebView;
    }

    @Test
    public void startLoadsHomeWithDeviceIdOnBothPaths() {
        // Runs the same checks once on X5 (false) and once on the system WebView (true).
        for (boolean system : new boolean[]{false, true}) {
            BrowserActivity a = start(system);
            // The system path wraps the page in a GestureWebView and the X5 path in a
            // TouchWebView, and that container must be web_frame's first child.
            assertTrue(system ? a.currentContainer instanceof GestureWebView : a.currentContainer instanceof TouchWebView);
            assertSame(a.currentContainer, ((ViewGroup) a.findViewById(R.id.web_frame)).getChildAt(0));
            String url = shadowOf(inner(a)).getLastLoadedUrl();
            assertEquals(a.homeUrl, url);
            assertTrue(url, url.startsWith(HOME + "?") && url.length() > HOME.length() + 1);
            assertEquals(View.GONE, a.contentLayer.getVisibility());
            assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, inner(a).getSettings().getMixedContentMode());
            QbSdk.unForceSysWebView();
        }
    }

    @Test
    public void enterInAddressBarLoadsTypedUrl() {
        BrowserActivity a = start(false);
        a.addressBar.setText("http://localhost/typed");
        // Only the ACTION_DOWN Enter event is sent, so the address bar must load the URL on the
        // down event.
        a.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost/typed", shadowOf(inner(a)).getLastLoadedUrl());
    }

    @Test
    public void toolbarAndMenuButtons() {
        BrowserActivity a = start(false);
        ShadowWebView w = shadowOf(inner(a));
        // Two history entries give the view somewhere to go back to, which enables back and then
        // forward.
        w.pushEntryToHistory("http://localhost/1");
        w.pushEntryToHistory("http://localhost/2");
        a.backButton.performClick();
        assertEquals(1, w.getGoBackInvocations());
        // After one step back, the forward button must be at full alpha 255.
        assertEquals(255, a.forwardButton.getImageAlpha());
        a.forwardButton.performClick();
        assertEquals(1, w.getGoForwardInvocations());
        a.refreshButton.performClick();
        assertEquals(1, w.getReloadInvocations());
        // Loading another URL first makes the home click visible as a fresh load of homeUrl.
        a.loadUrl("http://localhost/other");
        a.homeButton.performClick();
        assertEquals(a.homeUrl, w.getLastLoadedUrl());
        a.menuButton.performClick();
        assertTrue(a.menuPopup.isShowing());
        // The menu's refresh item both closes the popup and reloads, which brings the reload count
        // to 2.
        a.menuPopup.getContentView().findViewById(R.id.menu_refresh).performClick();
        assertFalse(a.menuPopup.isShowing());
        assertEquals(2, w.getReloadInvocations());
        // Clearing the earlier started activities makes getNextStartedActivity return the intent
        // from the logo click.
        shadowOf(a).clearNextStartedActivities();
        a.logoView.performClick();
        assertEquals(FlashlightActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageEventsDriveProgressAndAddressBar() {
        for (boolean system : new boolean[]{false, true}) {
            BrowserActivity a = start(system);
            WebView v = inner(a);
            WebViewClient client = shadowOf(v).getWebViewClient();
            WebChromeClient chrome = shadowOf(v).getWebChromeClient();
            // Only the X5 pass checks the progress animation on a followed link; the system pass
            // goes straight to the title and finish events.
            if (!system) {
                // a followed link starts the bar's animation to 95; progress 100 completes and hides it
                assertFalse(client.shouldOverrideUrlLoading(v, "http://localhost/next"));
                idle(500);
                assertEquals(95, a.progressBar.getProgress());
                chrome.onProgressChanged(v, 100);
                idle(200);
                assertEquals(100, a.progressBar.getProgress());
                assertEquals(View.GONE, a.progressBar.getVisibility());
            }
            chrome.onReceivedTitle(v, "Page title");
            assertEquals("Page title", a.addressBar.getText().toString());
            // The finish event queues message 0 on delayHandler only on the system client, so
            // hasMessages equals the system flag.
            client.onPageFinished(v, "http://localhost/next");
            // the system client asks for the delayed message 0
            assertEquals(system, a.delayHandler.hasMessages(0));
            QbSdk.unForceSysWebView();
        }
    }

    @Test
    public void customViewTogglesFullScreenAndEventsReachMessage() {
        // With popupEnabled set, the menu popup is expected to be showing once the custom view
        // appears.
        AppConfig.popupEnabled = true;
        BrowserActivity a = start(false);
        WebChromeClient chrome = shadowOf(inner(a)).getWebChromeClient();
        View video = new View(a);
        // A one-element array lets the lambda record that the custom-view callback ran.
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, a.findViewById(R.id.top_bar).getVisibility());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotNull(video.getParent());
        assertTrue(a.menuPopup.isShowing());
        // 3100 ms of looper time covers both the countdown that switches to landscape and the
        // popup closing itself.
        idle(3100);
        // 332341 reached message: its countdown turned the video to landscape; the popup closed itself
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertFalse(a.menuPopup.isShowing());
        // Hiding must call the callback, detach the video, show the top bar again and clear the
        // fullscreen flag.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_bar).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Event code 33221 carries a URL that the browser loads directly into the page.
        MessageEvent scan = new MessageEvent(33221);
        scan.url = "http://localhost/scanned";
        EventBus.getDefault().post(scan);
        assertEquals("http://localhost/scanned", shadowOf(inner(a)).getLastLoadedUrl());
        // a destroyed browser no longer takes events
        BrowserActivity gone = Robolectric.buildActivity(BrowserActivity.class).setup().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(gone));
    }

    @Test
    public void offlineAndStatusScreens() {
        AppConfig.statusVisible = true;
        BrowserActivity a = start(false);
        assertEquals(View.VISIBLE, a.titleView.getVisibility());
        // 5000 ms of looper time passes the delay after which the status title is hidden.
        idle(5000);
        assertEquals(View.GONE, a.titleView.getVisibility());

        AppConfig.offlineCheck = true;
        // Storing "off" under the key the browser reads makes the next start show the offline
        // layer.
        SettingsStore.values.put(StringDecoder.decodeUrl(BrowserActivity.decodeText("")), "off");
        BrowserActivity b = start(false);
        assertEquals(View.VISIBLE, b.offlineLayer.getVisibility());
        // Retry alone leaves the layer up; only the refresh button hides it and reloads once, and
        // close finishes the activity.
        b.findViewById(R.id.img_retry).performClick();
        assertEquals(View.VISIBLE, b.offlineLayer.getVisibility());
        b.findViewById(R.id.btn_refresh_offline).performClick();
        assertEquals(View.GONE, b.offlineLayer.getVisibility());
        assertEquals(1, shadowOf(inner(b)).getReloadInvocations());
        b.findViewById(R.id.btn_close).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void severalHomeAddressesPickOne() {
        // A comma-separated list: the browser picks one entry and appends its query, so either
        // prefix is accepted.
        AppConfig.urlOptions = "http://localhost/a,http://localhost/b";
        BrowserActivity a = start(false);
        assertTrue(a.homeUrl, a.homeUrl.startsWith("http://localhost/a?") || a.homeUrl.startsWith("http://localhost/b?"));
        assertEquals(a.homeUrl, shadowOf(inner(a)).getLastLoadedUrl());
    }

    @Test
    public void blockedUrlsOverrideOnSystemClient() {
        BrowserActivity a = start(true);
        WebView v = inner(a);
        WebViewClient client = shadowOf(v).getWebViewClient();
        // With the list as reset, nothing is overridden.
        assertFalse(client.shouldOverrideUrlLoading(v, "http://other.test/"));
        // Matching ignores case: once the list names LOCALHOST, localhost URLs still load, while a
        // host not in the list is overridden.
        AppConfig.blockedUrls = "nothing.test,LOCALHOST";
        assertFalse(client.shouldOverrideUrlLoading(v, "http://localhost/page"));
        assertTrue(client.shouldOverrideUrlLoading(v, "http://other.test/"));
    }

    @Test
    public void openIntentUriFallsBackToViewAndSurvivesBadUri() {
        BrowserActivity a = start(false);
        String uri = "intent://item/1#Intent;scheme=demo;package=none.such;end";
        shadowOf(a).clearNextStartedActivities();
        // The named package is not installed, so the call falls back to a VIEW intent whose data
        // is the whole intent URI.
        BrowserActivity.openIntentUri(a, uri);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(uri, started.getDataString());
        // A malformed intent URI must be absorbed, with no exception and no activity started.
        BrowserActivity.openIntentUri(a, "intent:#Intent;bogus;end");
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
