/*
 * Exercises the browser's download paths under Robolectric against a local HTTP server: link
 * downloads from the WebView's download listener, data URLs saved through the JavaScript bridge,
 * the image long-press menu's view, share and save items, and the progress text of a DownloadTask.
 * serve() starts a fresh server on a free loopback port before each test. stop() shuts it down and
 * resets the process-wide state the tests touch: the FileProvider root cache, the download switch
 * and the forced system WebView. Tests build the activity with start() and wait for background
 * work with waitFor(), which keeps the main looper running. savedPath() reads a saved file's
 * location back from the latest alert dialog.
 */
package app.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import app.action.BooleanCallback;
import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.dialog.DialogUtil;
import app.webview.DownloadDialogTask;
import app.webview.TextActionListener;
import app.webview2.JsBridge2;
import app.webview2.WebViewController;
import message.StatusMessage;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    // a 1x1 PNG
    static final String PNG64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Decoded once when the class loads; the server's .png answers and every saved-image check
     * compare against these exact bytes.
     */
    static final byte[] PNG = android.util.Base64.decode(PNG64, 0);
    /**
     * 500 copies of a 14-byte line give a 7000-byte body, which the link test compares byte for
     * byte with the file on disk.
     */
    static final byte[] BODY = "download body\n".repeat(500).getBytes();
    HttpServer server;
    String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // A single handler answers every path: /img.png gets the PNG bytes, and
            // /files/notes.txt or any other path without the .png ending gets BODY.
            byte[] body = x.getRequestURI().getPath().endsWith(".png") ? PNG : BODY;
            boolean missing = x.getRequestURI().getPath().startsWith("/missing");
            // A /missing path still sends its full body but with status 404, so the client has to
            // go by the status to report the failure. The length header always matches the body.
            x.sendResponseHeaders(missing ? 404 : 200, body.length);
            x.getResponseBody().write(body);
            // Closing ends the exchange; without it the client would keep waiting for the response
            // to finish.
            x.close();
        });
        server.start();
        // The port is only known once the server is bound, so base is built here and every test
        // composes its URLs from it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() throws Exception {
        // Stops at once, without waiting for open exchanges to drain.
        server.stop(0);
        forgetFileRoots();
        // One test turns downloads off mid-way; restoring the static flag here keeps a failed
        // assertion from leaking that setting into later tests.
        AppConfig.downloadEnabled = true;
        // Forcing the system WebView is process-wide, so it is undone after every test, whichever
        // kind the test built.
        QbSdk.unForceSysWebView();
    }

    // the real FileProvider keeps its roots for the process, but each test has a files folder of its own
    public static void forgetFileRoots() throws ReflectiveOperationException {
        // Reads the private static map by reflection. If the field is renamed, the
        // NoSuchFieldException fails the @After instead of leaving stale roots behind.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * With system true the activity builds the system WebView, and its systemWebView field is the
     * one to use; otherwise the test uses x5WebView. setup() runs create, start, resume and
     * visible, and the idle afterwards runs whatever those steps posted.
     */
    static BrowserActivity start(boolean system) {
        if (system) QbSdk.forceSysWebView();
        // storage access (ensureStoragePermission on API 30+ asks Environment.isExternalStorageManager)
        Application app = RuntimeEnvironment.getApplication();
        // Gives Robolectric an external storage folder, so the public Downloads and Pictures
        // folders resolve to writable paths.
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    // background work: keep the main looper running until the condition holds
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 10-second limit. Each round checks the condition, asserts the limit, runs the main
        // looper and sleeps 20 ms, so a test waits for at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The failure message carries the latest toast, which is where the code under test
            // shows its errors.
            assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            // Background threads post their results to the main looper. Robolectric runs that
            // looper only when asked, so without this call the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the text after the saved_to prefix when the latest dialog is showing and its message
     * starts with that prefix, otherwise null. The prefix is the resource formatted with an empty
     * argument, so a message of prefix + "/x/pic.png" yields "/x/pic.png".
     */
    static String savedPath(BrowserActivity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog yet the message is "", which can't start with a non-empty prefix, so the
        // method returns null instead of throwing.
        String msg = d == null ? "" : shadowOf(d).getMessage().toString();
        String prefix = a.getString(R.string.saved_to, "");
        return d != null && d.isShowing() && msg.startsWith(prefix) ? msg.substring(prefix.length()) : null;
    }

    @Test
    public void linkDownloadEndsWithFileAndCompletionText() throws Exception {
        BrowserActivity a = start(true);
        WebView web = a.systemWebView;
        String url = base + "/files/notes.txt";
        // onDownloadStart runs openDownloadUrl off the main thread; its hidden prefix is "" as the code stands,
        // so every link takes that branch: the deny toast and the command load
        DialogUtil.toast = null; // a fresh app: the first toast is made off the main thread
        // The arguments are the URL, user agent, content disposition, MIME type and length.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "text/plain", BODY.length);
        // The wait ends when the WebView's last loaded URL is the link written twice in a row.
        waitFor(() -> (url + url).equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(a.getString(R.string.user_deny), ShadowToast.getTextOfLatestToast());
        // downloads off: the toast, and the link goes to the app that views it (MainThreadTask 11)
        AppConfig.downloadEnabled = false;
        // Clears the activities started at startup, so the next check finds the intent this
        // download starts.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "text/plain", BODY.length);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] viewed = new Intent[1];
        waitFor(() -> (viewed[0] = shadowOf(a).getNextStartedActivity()) != null);
        AppConfig.downloadEnabled = true;
        assertEquals(a.getString(R.string.download_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, viewed[0].getAction());
        assertEquals(url, viewed[0].getDataString());
        // the panel openDownloadUrl shows after its header check; its left button downloads
        new DownloadDialogTask(a, a, url).run();
        assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
        a.leftButton.performClick();
        // While the transfer runs the left button stays disabled and the center button enabled;
        // the left button coming back on marks the end of the download.
        assertFalse(a.leftButton.isEnabled());
        assertTrue(a.centerButton.isEnabled());
        waitFor(() -> a.leftButton.isEnabled());
        // The file is named after the URL's last path segment and goes to the public Downloads
        // folder.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(a.getString(R.string.download_complete, file.getPath()), ShadowToast.getTextOfLatestToast());
        // The right button closes the panel once the download is done.
        a.rightButton.performClick();
        assertEquals(View.GONE, a.bottomBar.getVisibility());
    }

    @Test
    public void pageDataIsSavedAndBadNamesRefused() throws Exception {
        BrowserActivity a = start(false);
        WebView web = (WebView) a.x5WebView.getView();
        // Looks the bridge up by the name it was registered under on the WebView; the cast fails
        // if some other object holds that name.
        JsBridge2 bridge = (JsBridge2) shadowOf(web).getJavascriptInterface(StringDecoder.decodeUrl(WebViewController.decodeText("")));
        // The arguments are a data URL carrying the same PNG and the file name to save it under.
        bridge.down("data:image/png;base64," + PNG64, "pic.png");
        waitFor(() -> savedPath(a) != null);
        File file = new File(savedPath(a));
        // The saved file is deleted even if an assertion fails, so it can't linger in the save
        // folder for later checks.
        try {
            assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
            assertEquals(a.getString(R.string.dialog_downimg, file.getPath()), ShadowToast.getTextOfLatestToast());
            // "Open" views the saved file
            shadowOf(a).clearNextStartedActivities();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(file.getName(), view.getData().getLastPathSegment());
        } finally {
            file.delete();
        }
        // no extension, or a name leaving the save folder: the invalid-name toast, nothing written
        for (String bad : new String[]{"noext", "../up.png", "sub/in.png"}) {
            // Resetting makes the null check below see only dialogs from this round.
            ShadowAlertDialog.reset();
            int toasts = ShadowToast.shownToastCount();
            bridge.down("data:image/png;base64," + PNG64, bad);
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one new toast per bad name; the name is the assertion message, so a failure
            // shows which case broke.
            assertEquals(bad, toasts + 1, ShadowToast.shownToastCount());
            assertNull(bad, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    // long-presses an image at the path and picks the menu item
    static AlertDialog longPress(WebView view, String url, int item) {
        // The fake hit-test result makes the long-click handler see an image at the URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // True means the long click was consumed and its menu shown.
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The item is clicked by position: 0 views, 1 shares and 2 saves.
        shadowOf(menu).clickOnItem(item);
        return menu;
    }

    @Test
    public void longPressViewShareSaveOnBothViews() throws Exception {
        for (boolean system : new boolean[]{true, false}) {
            BrowserActivity a = start(system);
            WebView view = system ? a.systemWebView : (WebView) a.x5WebView.getView();
            // view and share: the image's content:// address from the FileProvider, readable through the resolver
            for (int item = 0; item < 2; item++) {
                shadowOf(a).clearNextStartedActivities();
                longPress(view, base + "/img.png", item);
                Intent[] started = new Intent[1];
                waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
                // Share is wrapped in a chooser, and the ACTION_SEND intent sits in the chooser's
                // EXTRA_INTENT.
                Intent intent = item == 0 ? started[0] : (Intent) started[0].getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(item == 0 ? Intent.ACTION_VIEW : Intent.ACTION_SEND, intent.getAction());
                Uri uri = item == 0 ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                assertEquals("content://" + a.getPackageName() + "/files/images/", uri.toString().replaceAll("[^/]*$", ""));
                // Reading back through the content resolver shows the FileProvider serves the
                // image, which depends on the roots having been cleared between tests.
                try (InputStream in = a.getContentResolver().openInputStream(uri)) {
                    assertArrayEquals(PNG, in.readAllBytes());
                }
            }
            // save: the public Pictures folder
            AlertDialog menu = longPress(view, base + "/img.png", 2);
            assertEquals(a.getString(R.string.page_menu_other), shadowOf(menu).getTitle().toString());
            waitFor(() -> savedPath(a) != null);
            File file = new File(savedPath(a));
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
            assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // a missing image: its error, and no file left behind
            int files = file.getParentFile().list().length;
            // The toast record is cleared, so the wait below ends on this failure's toast and not
            // on an earlier one.
            ShadowToast.reset();
            longPress(view, base + "/missing.png", 2);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The 404 surfaces as the exception name inside the toast text.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
            assertEquals(files, file.getParentFile().list().length);
            // The first round forced the system WebView; start(false) doesn't undo that, so it is
            // undone here before the X5 round.
            QbSdk.unForceSysWebView();
        }
    }

    /**
     * Builds a DownloadTask around a request for a fixed URL named f.bin, with a listener and
     * callback tied to the activity. One TaskDispatcher serves as dispatcher and message source
     * for both the request and the task. Nothing here opens a connection; progress is driven only
     * by enqueued messages.
     */
    static DownloadTask task(BrowserActivity a) {
        DialogParams p = new DialogParams("http://127.0.0.1/f.bin");
        p.fileName = "f.bin";
        p.listener = new TextActionListener(a, p.url, 0);
        BooleanCallback callback = new BooleanCallback(16, p.listener);
        callback.activity = a;
        p.listener.callback = callback;
        p.dispatcher = p.messageSource = new TaskDispatcher(p);
        DownloadTask t = new DownloadTask();
        t.request = p;
        t.queue = new LinkedBlockingQueue();
        // Sharing the request's dispatcher means the totalBytes the test sets through t.dispatcher
        // is the value the progress text divides by.
        t.dispatcher = p.dispatcher;
        return t;
    }

    /**
     * A status message with status byte 3 carrying only the downloaded byte count; the test below
     * reads it as progress.
     */
    static StatusMessage progress(int done) {
        StatusMessage m = new StatusMessage(1, (byte) 3);
        m.downloadedBytes = done;
        return m;
    }

    @Test
    public void progressTextAndFinishedTaskRules() {
        BrowserActivity a = start(true);
        DownloadTask t = task(a);
        // integer percentage of the total; a total beyond int range is capped at Integer.MAX_VALUE
        t.dispatcher.totalBytes = 2048;
        // 512 of 2048 bytes: 512 * 100 / 2048 = 25, which is the percentage the text must show.
        t.enqueue(progress(512));
        String text = a.statusText.getText().toString();
        assertTrue(text, text.startsWith("f.bin\n" + DialogUtil.formatSize(512) + "/" + DialogUtil.formatSize(2048) + " "));
        assertTrue(text, text.contains(" 25"));
        // 3,000,000,000 exceeds int range, so the total shown is 2,147,483,647. Then 1,073,741,824
        // (1 << 30) * 100 / 2,147,483,647 is just over 50, and the integer percentage is 50.
        t.dispatcher.totalBytes = 3_000_000_000L;
        t.enqueue(progress(1 << 30));
        text = a.statusText.getText().toString();
        assertTrue(text, text.contains("/" + DialogUtil.formatSize(Integer.MAX_VALUE) + " ") && text.contains(" 50"));
        // no total: no division, the fixed text
        t.dispatcher.totalBytes = 0;
        t.enqueue(progress(10));
        assertTrue(a.statusText.getText().toString().startsWith("f.bin\n" + DialogUtil.formatSize(10) + "/" + DialogUtil.formatSize(0) + " "));
        // a finishing status clears the request: later messages are dropped, and handling one is an error
        StatusMessage error = new StatusMessage(1, (byte) -1);
        error.error = new java.io.IOException();
        // A status of -1 with an error finishes the task, and enqueue sets the request to null.
        t.enqueue(error);
        assertNull(t.request);
        t.enqueue(progress(20));
        // The later progress message was dropped without being queued.
        assertTrue(t.queue.isEmpty());
        // offer bypasses enqueue's check and fills the queue directly, so handleMessage meets
        // messages after the request is gone and must throw; only the tail of its message is
        // checked.
        t.queue.offer(progress(30));
        t.queue.offer(progress(40));
        try {
            t.handleMessage();
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("1]"));
        }
    }
}
