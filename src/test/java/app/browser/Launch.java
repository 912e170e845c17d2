/*
 * Runs one of the app's activities as it would launch, then prints what its screen shows. A local
 * HTTP server on a free port serves a small home page, and urlOptions points at it; the webview
 * property can force the system view. The activity named by the property is found among the
 * package's manifest activities and driven through create, start, postCreate, resume and visible,
 * with the scanner activity needing ScanDevice calls around resume. After the looper has run, it
 * prints the visible view tree, any showing dialog, the last toast, the next started intent and
 * the finishing state, and the server is always stopped in finally.
 */
package app.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.config.AppConfig;
import app.flash.ScanDevice;
import app.flash.activity.FlashlightActivity;

// The start, not a test: mvn -q test -Dtest=Launch -Dactivity=BrowserActivity [-Dwebview=system]
// starts the activity from its manifest entry and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "BrowserActivity");
        // Port 0 lets the OS choose a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><head><title>Home</title></head><body>Home page</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The length is the byte count of the UTF-8 body rather than the string's character
            // count, so the declared length matches what is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is read after start, so the address the activity loads is the one the server
        // really listens on.
        AppConfig.urlOptions = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        if ("system".equals(System.getProperty("webview"))) QbSdk.forceSysWebView();
        try {
            ActivityInfo info = null;
            for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo("app.browser", PackageManager.GET_ACTIVITIES).activities) {
                // Matching on '.' plus the name lets a simple class name select the fully
                // qualified entry; if several match the last one wins, and if none match info
                // stays null and the next line throws.
                if (a.name.endsWith("." + name)) info = a;
            }
            System.out.println("activity: " + info.name);
            Intent intent = new Intent().setClassName(info.packageName, info.name);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create().start();
            Activity activity = controller.get();
            boolean scanner = activity instanceof FlashlightActivity;
            // The scanner needs beforeResume before resume and afterResume after it, in that
            // order.
            if (scanner) ScanDevice.beforeResume(activity);
            controller.postCreate(null).resume().visible();
            if (scanner) {
                // the camera stand-in shows a QR code holding the home address
                ScanDevice.afterResume(activity);
                // Scans the home address, so the scanner activity has a code to act on.
                ScanDevice.scan(AppConfig.urlOptions);
            }
            // Twenty rounds of 100 ms looper time, each with a 50 ms real sleep, let posted UI
            // work run and give the server thread time to answer the page request.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            // Only the latest alert dialog is inspected, and only while it is still showing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: title=" + shadowOf(dialog).getTitle() + " message=" + shadowOf(dialog).getMessage());
                // Missing or hidden buttons are skipped, so only the choices the dialog offers are
                // printed.
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    Button b = dialog.getButton(which);
                    if (b != null && b.getVisibility() == View.VISIBLE) System.out.println("  button: " + b.getText());
                }
                print(dialog.getWindow().getDecorView(), "  ");
            }
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // peek reads the intent without removing it from the queue.
            Intent started = shadowOf(activity).peekNextStartedActivity();
            System.out.println("started intent: " + started);
            System.out.println("finishing: " + activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Prints the visible view tree depth first, one line per view with its class, id name, text
     * and, for a web view, the last loaded URL.
     */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as a generated one, throws here and is left
                // off the line.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.webkit.WebView) {
            line.append(" url=").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        // A ViewGroup without an id only adds nesting, so it is not printed and its children keep
        // the parent's indent.
        boolean plainGroup = view instanceof ViewGroup && view.getId() == View.NO_ID && !(view instanceof android.webkit.WebView);
        if (!plainGroup) System.out.println(line);
        // A WebView is a ViewGroup, but its children are not walked, so it prints as a single line
        // with its URL.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), plainGroup ? indent : indent + "  ");
        }
    }
}
