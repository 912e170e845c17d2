/*
 * Checks the browser's page-facing dialogs under Robolectric, mostly on both the X5 and the system
 * WebView: JavaScript alert and confirm, the geolocation prompt, page permission requests, the
 * file chooser's upload results, the notice dialog, Back on the first page and the startup
 * permission request. Callbacks add what they receive to got, and the tests compare got with the
 * expected sequence. Dialog buttons are pressed through click(), which idles the main looper so
 * the posted results arrive. reset() restores the static AppConfig flags, the forced WebView and
 * the FileProvider roots these tests change.
 */
package app.webview2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import alert.AppAlertDialog;
import app.action.BooleanCallback;
import app.browser.BrowserActivity;
import app.browser.R;
import app.config.AppConfig;
import app.dialog.DialogUtil;
import app.download.DownloadsTest;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Shared by every callback in a test, in arrival order; the loops over both WebView kinds
     * clear it at the start of each round.
     */
    final List<Object> got = new ArrayList<>();

    @After
    public void reset() throws Exception {
        // The camera upload builds its photo URI with FileProvider, so its cached roots must be
        // cleared just as in the download tests.
        DownloadsTest.forgetFileRoots();
        QbSdk.unForceSysWebView();
        AppConfig.confirmExit = false;
        AppConfig.noticeEnabled = false;
        AppConfig.umengAppKey = "";
        BrowserActivity.startTime = 0; // a later Back in this JVM must not take the second-press exit
    }

    static void idle() {
        // Advances the clock by 50 ms while running the looper, so work posted with a short delay
        // also runs, which a plain idle() would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static BrowserActivity start(boolean system) {
        // Forcing is process-wide, so the X5 case has to undo it explicitly.
        if (system) QbSdk.forceSysWebView(); else QbSdk.unForceSysWebView();
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle();
        return a;
    }

    static WebView view(BrowserActivity a) {
        // The system view is used when it exists; otherwise the view behind the X5 wrapper.
        return a.systemWebView != null ? a.systemWebView : (WebView) a.x5WebView.getView();
    }

    static WebChromeClient chrome(BrowserActivity a) {
        return shadowOf(view(a)).getWebChromeClient();
    }

    // confirm() reaches the receiver; Robolectric's ShadowJsResult records cancel()
    final List<JsResult> results = new ArrayList<>();

    JsResult result() {
        // When confirmed, the JsResult passes itself to the receiver, which adds it to got.
        JsResult r = new JsResult(done -> got.add(done));
        results.add(r);
        return r;
    }

    List<String> outcomes() {
        List<String> out = new ArrayList<>();
        // A cancelled result counts as cancel, a confirmed one as confirm, and one never settled
        // as open.
        for (JsResult r : results) out.add(shadowOf(r).wasCancelled() ? "cancel" : got.contains(r) ? "confirm" : "open");
        return out;
    }

    static void click(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void alertAndConfirmSettleTheJsResultOnBothViews() {
        for (boolean system : new boolean[]{false, true}) {
            got.clear();
            results.clear();
            BrowserActivity a = start(system);
            WebChromeClient c = chrome(a);
            c.onJsAlert(view(a), "u", "hello", result());
            assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            click(DialogInterface.BUTTON_POSITIVE);
            c.onJsAlert(view(a), "u", "hello", result());
            click(DialogInterface.BUTTON_NEGATIVE);
            c.onJsConfirm(view(a), "u", "sure?", result());
            assertEquals(a.getString(R.string.confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            click(DialogInterface.BUTTON_POSITIVE);
            c.onJsConfirm(view(a), "u", "sure?", result());
            click(DialogInterface.BUTTON_NEGATIVE);
            // Closing an alert with its negative button cancels the result, just as a declined
            // confirm does.
            assertEquals("system=" + system, List.of("confirm", "cancel", "confirm", "cancel"), outcomes());
        }
    }

    @Test
    public void geolocationAllowInvokesTheCallback() {
        BrowserActivity a = start(false);
        chrome(a).onGeolocationPermissionsShowPrompt("https://maps.test", (origin, allow, retain) -> got.add(origin + allow));
        // the prompt names the asking origin, not the page's own host
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("maps.test"));
        got.clear();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://maps.test" + true), got);
    }

    @Test
    public void pagePermissionRequestIsGrantedOnBothViews() {
        for (boolean system : new boolean[]{false, true}) {
            got.clear();
            BrowserActivity a = start(system);
            String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            PermissionRequest request = new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse("https://cam.test"); }
                public String[] getResources() { return wanted; }
                public void grant(String[] r) { got.add(List.of(r)); }
                public void deny() { got.add("deny"); }
            };
            chrome(a).onPermissionRequest(request);
            idle();
            assertEquals("system=" + system, List.of(List.of(wanted)), got);
            // The Android permission checks below run only in the system WebView round.
            if (!system) continue;
            // an Android permission behind the request: missing, it is asked and the page denied; held, granted
            got.clear();
            // CAMERA is not held yet, so the permission is requested from the system and the page
            // request is denied at once.
            DialogUtil.requestPermissionsWithCallback(a, new BooleanCallback(18, request), Manifest.permission.CAMERA);
            assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions));
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // one permission missing is enough to answer false
            assertFalse(DialogUtil.hasPermissions(a, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}));
            DialogUtil.requestPermissionsWithCallback(a, new BooleanCallback(18, request), Manifest.permission.CAMERA);
            // The first call denied the request and the second, with CAMERA granted, granted both
            // resources.
            assertEquals(List.of("deny", List.of(wanted)), got);
        }
    }

    AppAlertDialog chooseFile(BrowserActivity a, WebChromeClient c) {
        // The callback records null for a null answer and otherwise the URIs as a list, so a null
        // result and an empty list can be told apart.
        c.onShowFileChooser(view(a), (ValueCallback<Uri[]>) v -> got.add(v == null ? null : List.of(v)), null);
        idle();
        return (AppAlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    Intent pick(BrowserActivity a, AppAlertDialog menu, int item) {
        // Menu items are clicked by position: 0 is the camera, 1 images and 2 files.
        menu.controller.listView.performItemClick(null, item, item);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void uploadResultsReachThePageAndCancelClearsIt() {
        for (boolean system : new boolean[]{false, true}) {
            got.clear();
            BrowserActivity a = start(system);
            WebChromeClient c = chrome(a);
            Uri picked = Uri.parse("content://media/1");
            // image chooser: the picked uri reaches the page
            Intent sent = pick(a, chooseFile(a, c), 1);
            shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(picked));
            // file chooser, result with no data: the page gets null
            sent = pick(a, chooseFile(a, c), 2);
            shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
            // camera: the photo's FileProvider uri, then a cancelled camera
            sent = pick(a, chooseFile(a, c), 0);
            shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
            // Read right after the successful camera result, before the next camera pick can
            // replace it.
            Uri photo = a.pendingPhotoUri;
            sent = pick(a, chooseFile(a, c), 0);
            shadowOf(a).receiveResult(sent, Activity.RESULT_CANCELED, null);
            // the menu cancelled: null
            chooseFile(a, c).cancel();
            idle();
            assertEquals("content", photo.getScheme());
            assertEquals(a.getPackageName(), photo.getAuthority());
            // The expected order: the picked image, null for the file result without data, the
            // photo, null for the cancelled camera, and null for the cancelled menu.
            List<Object> want = new ArrayList<>(List.of(List.of(picked)));
            want.add(null);
            want.add(List.of(photo));
            want.add(null);
            want.add(null);
            assertEquals("system=" + system, want, got);
        }
    }

    @Test
    public void noticeLinkStartsAViewIntent() {
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "notice text";
        AppConfig.noticeUrl = "https://notice.test/page";
        BrowserActivity a = start(false);
        shadowOf(a).clearNextStartedActivities();
        // The notice dialog may not be the latest one shown at startup, so every shown dialog is
        // searched by its message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "notice text".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("https://notice.test/page"), i.getData());
    }

    @Test
    public void backOnFirstPageAsksToExitOrToasts() {
        AppConfig.confirmExit = true;
        BrowserActivity a = start(false);
        a.onBackPressed();
        // With confirmExit on, Back shows an exit dialog, and its positive button finishes the
        // activity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        AppConfig.confirmExit = false;
        // Clearing startTime makes b's Back count as a first press, which shows the double-press
        // toast instead of exiting.
        BrowserActivity.startTime = 0;
        BrowserActivity b = start(true);
        b.onBackPressed();
        assertEquals(b.getString(R.string.double_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
    }

    @Test
    public void startUpInitialisesAnalyticsAndAsksPermissions() {
        AppConfig.umengAppKey = "key";
        BrowserActivity a = start(false);
        assertTrue(UMConfigure.initialized);
        // storage (2), camera, location, phone and wifi: the four permission flags are on
        assertEquals(6, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
        ShadowEnvironment.addExternalDir("sdcard");
        // MODE_ERRORED means the app is not treated as an external storage manager, so
        // ensureStoragePermission has to ask.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(a).clearNextStartedActivities();
        // It answers false and shows a dialog; the positive button then starts the settings screen
        // that grants access.
        assertFalse(a.ensureStoragePermission());
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(a).getNextStartedActivity());
    }
}
