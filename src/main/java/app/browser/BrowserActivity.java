/*
 * Runs a browser shell that shows web pages in one of two views: an X5-based TouchWebView or a
 * system GestureWebView. The choice depends on whether currentContainer is a DecodingWebView, and
 * almost every navigation and upload method branches on that same test. onCreate applies window
 * options from AppConfig, may request runtime permissions, and inflates the layout. It then wires
 * toolbar and popup buttons to numbered ActionClickListener actions, may show notice, update and
 * date-check dialogs, and prepares the offline layer before starting a CountdownAction. Page loads
 * go through loadUrl. Pending file-upload callbacks are completed or cancelled in onActivityResult
 * and cleared after each delivery, so a callback receives at most one value. EventBus registration
 * happens in onCreate and is undone in onDestroy, and events arrive on the main thread through
 * message.
 */
package app.browser;



import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import app.browser.view.DecodingWebView;
import app.touch.GestureWebView;
import app.touch.TouchWebView;

import app.config.AppConfig;
import app.base.DelayHandler;

import alert.AlertParams;
import alert.AppAlertDialog;

import app.webview.ActionClickListener;
import app.webview.ActionDialogListener;
import app.webview.CancelListener;
import app.webview.ChoiceClickListener;
import app.webview.CountdownAction;
import app.webview.AlertDialogBuilder;
import app.webview.SearchKeyListener;
import app.webview.TitleFocusListener;
import app.webview.TextChangeWatcher;
import app.webview.TouchConsumer;
import app.webview.DownloadDialogTask;
import app.webview.VisibilityClickListener;

import app.webview2.DialogClickListener;

import app.flags.AppFlags;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.dialog.UpdateClickListener;
import app.dialog.DialogUtil;
import app.dialog.CancelableClickListener;
import app.dialog.MessageEvent;
import app.dialog.SettingsStore;
import app.dialog.UpdateChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.action.ActionRunner;
import app.check.PermissionChecker;
import app.request.PermissionRequester;

public class BrowserActivity extends Activity {
    /**
     * Time of the last counted back press, used by handleExit for double-back exit. It starts at
     * class-load time and is static, so it is shared by all instances of this activity in the
     * process.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * Two labels built once during class initialisation by passing decodeText output through
     * StringDecoder.decodeUrl.
     */
    public static final String[] labels = {
            StringDecoder.decodeUrl(decodeText("")),
            StringDecoder.decodeUrl(decodeText(""))
    };
    public TextView statusText;
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    public View bottomBar;
    public AppAlertDialog permissionDialog;
    /**
     * Set to this in onCreate; handleExit and setFullscreen call through it, so both require
     * onCreate to have run first.
     */
    public BrowserActivity host;
    /**
     * Single-Uri upload callback for the X5 view; onActivityResult delivers to it only when
     * uploadCallback is null.
     */
    public ValueCallback fileCallback;
    /**
     * Multi-Uri upload callback for the X5 view; filled either by handleFileChooserResult (request
     * 10000) or with pendingPhotoUri (request 11).
     */
    public ValueCallback uploadCallback;
    /**
     * System WebView counterpart of uploadCallback, completed through the same request codes 10000
     * and 11.
     */
    public android.webkit.ValueCallback legacyUploadCallback;
    public TextView titleView;
    public FrameLayout offlineLayer;
    public WebView webView;
    public FrameLayout overlayLayer;
    public LinearLayout toolbarLayout;
    public ViewGroup contentLayer;
    public PopupWindow menuPopup;
    /**
     * Uri handed to the upload callbacks when request code 11 returns RESULT_OK.
     */
    public Uri pendingPhotoUri;
    /**
     * Decides which engine is used: a DecodingWebView selects x5WebView, and anything else selects
     * systemWebView. While it is null, loadUrl does nothing and onNewIntent ignores intents.
     */
    public ViewGroup currentContainer;
    public TouchWebView x5WebView;
    public GestureWebView systemWebView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton menuButton;
    public ImageView logoView;
    public EditText addressBar;
    /**
     * Parsed from the launching intent's data in onCreate; loadHomeUrl loads it in preference to
     * the generated homeUrl when it is non-null.
     */
    public URL launchUrl;
    public final Handler mainHandler = AppInit.mainHandler;
    public String homeUrl;
    public ProgressBar progressBar;
    /**
     * Reset and set by ensureStoragePermission, and overwritten by onRequestPermissionsResult for
     * request code 1.
     */
    public boolean permissionGranted;

    /**
     * Created in the constructor rather than in onCreate, so onDestroy can always clear it, even
     * when onCreate returned early.
     */
    public final DelayHandler delayHandler;

    /**
     * homeUrl starts empty and is only filled by loadHomeUrl; progressBar stays null until
     * initProgressBar runs after setContentView.
     */
    public BrowserActivity() {
        this.homeUrl = "";
        this.progressBar = null;
        this.permissionGranted = false;
        delayHandler = new DelayHandler(this);
    }

    // True when the url starts with one of the known prefixes
    public static boolean hasKnownPrefix(BrowserActivity activity, String url) {
        // Each decoded prefix is tested with startsWith, so matching is case-sensitive and
        // anchored at index 0. A null url throws NullPointerException at the first test.
        return url.startsWith(StringDecoder.decodeUrl(decodeText("")))
                || url.startsWith(StringDecoder.decodeUrl(decodeText("")))
                || url.startsWith(StringDecoder.decodeUrl(decodeText("")))
                || url.startsWith(StringDecoder.decodeUrl(decodeText("")));
    }

    // Starts an intent: url, falling back to a plain view intent when nothing handles it
    public static void openIntentUri(BrowserActivity activity, String url) {
        // Any exception, such as a URISyntaxException from parseUri or an
        // ActivityNotFoundException from startActivity, is logged and swallowed. The caller gets
        // no failure signal.
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Clearing the component and the selector throws away any explicit target carried in
            // the URI, so the system chooses the receiving activity from the action, data and
            // BROWSABLE category.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Masks out the four URI-grant flags with flags & ~mask, so the launched activity
            // receives no URI permission through this intent.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // resolveActivity returning null means no installed activity accepts the parsed
            // intent. In that case the intent is rebuilt around the raw url as data.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                // Both branches build a new intent with a decoded action and Uri.parse(url) as its
                // data; the substring test only picks which constructor form is used.
                if (url.contains(StringDecoder.decodeUrl(decodeText("")))) {
                    intent = new Intent(StringDecoder.decodeUrl(decodeText("")));
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(StringDecoder.decodeUrl(decodeText("")), Uri.parse(url));
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("==", e.getMessage());
        }
    }

    /**
     * Base64-decodes the input with the platform default charset, splits it, and keeps element 1,
     * then undoes escaped single quotes. Any exception returns the input unchanged rather than
     * null. That includes invalid Base64, and a split result with fewer than two elements, which
     * fails with ArrayIndexOutOfBoundsException.
     */
    public static String decodeText(String value) {
        String part;
        try {
            String decoded = new String(Base64.decode(value, Base64.DEFAULT));
            String[] parts = decoded.split("");
            part = parts[1];
        } catch (Exception e) {
            return value;
        }
        return part.replace("\\'", "'").replace("", "\n").replace("", "");
    }

    public static String emptyString() {
        return "";
    }

    // Opens the url in a matching installed browser, otherwise through a chooser
    public static void openInBrowser(Activity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();
        Intent query = new Intent(StringDecoder.decodeUrl(decodeText("")), null);
        query.addCategory(StringDecoder.decodeUrl(decodeText("")));
        List<ResolveInfo> list = packageManager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY);
        String action = StringDecoder.decodeUrl(decodeText(""));
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                if (!label.contains(StringDecoder.decodeUrl(decodeText("")))
                        && !label.contains(StringDecoder.decodeUrl(decodeText("")))
                        && !label.contains(StringDecoder.decodeUrl(decodeText("")))) {
                    // Apps whose label matches none of the three substrings are skipped. The loop
                    // returns right after starting the first match, so only one browser is ever
                    // launched.
                    continue;
                }
                Intent browserIntent = new Intent();
                browserIntent.setAction(action);
                browserIntent.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                browserIntent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(browserIntent);
                return;
            }
        }
        // Reached when no labelled match was found or the query returned nothing. The chooser is
        // shown only if some activity resolves the plain intent; otherwise nothing is started and
        // no error is raised.
        Intent fallback = new Intent();
        fallback.setAction(action);
        fallback.setData(Uri.parse(url));
        if (fallback.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(fallback, activity.getString(R.string.open_with)));
        }
    }

    public static void doNothing(String s1, String s2) {}

    /**
     * Alpha values are on the 0..255 ImageView scale, so 255 is fully opaque and 120 dims a button
     * to about 47% when that direction has no history.
     */
    public final void updateNavButtons() {
        if (currentContainer instanceof DecodingWebView) {
            if (x5WebView.canGoBack()) backButton.setAlpha(255); else backButton.setAlpha(120);
            if (x5WebView.canGoForward()) forwardButton.setAlpha(255); else forwardButton.setAlpha(120);
        } else {
            if (systemWebView.canGoBack()) backButton.setAlpha(255); else backButton.setAlpha(120);
            if (systemWebView.canGoForward()) forwardButton.setAlpha(255); else forwardButton.setAlpha(120);
        }
    }

    /**
     * Returns true only when access is already held. When a request dialog is shown it returns
     * false immediately, and any later grant arrives through the dialog listener or
     * onRequestPermissionsResult.
     */
    public final boolean ensureStoragePermission() {
        // Cleared first so a stale true from an earlier call can never be returned by a path that
        // shows the dialog.
        permissionGranted = false;
        // Android 11 and later check all-files access with Environment.isExternalStorageManager.
        // API levels above M up to R check a runtime permission instead, and API 23 and below fall
        // to the last branch and count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // Any earlier permission dialog is dismissed and dropped first, so repeated calls
                // never stack two dialogs.
                if (permissionDialog != null) { permissionDialog.dismiss(); permissionDialog = null; }
                alert.AlertDialogBuilder builder = new alert.AlertDialogBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.permission_title);
                params.message = params.context.getText(R.string.permission_msg);
                // The numeric arguments pick the behaviour inside ChoiceClickListener and
                // ActionDialogListener. The runtime-permission branch below uses grant action 1
                // and offers no negative button.
                ChoiceClickListener manualListener = new ChoiceClickListener(0);
                params.negativeText = params.context.getText(R.string.action_manual);
                params.negativeListener = manualListener;
                ActionDialogListener grantListener = new ActionDialogListener(this, 0);
                params.positiveText = params.context.getText(R.string.action_grant);
                params.positiveListener = grantListener;
                permissionDialog = builder.create();
                permissionDialog.show();
            } else permissionGranted = true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, StringDecoder.decodeUrl(decodeText(""))) != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) { permissionDialog.dismiss(); permissionDialog = null; }
                alert.AlertDialogBuilder builder = new alert.AlertDialogBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.permission_title);
                params.message = params.context.getText(R.string.permission_msg);
                ActionDialogListener grantListener = new ActionDialogListener(this, 1);
                params.positiveText = params.context.getText(R.string.action_grant);
                params.positiveListener = grantListener;
                permissionDialog = builder.create();
                permissionDialog.show();
            } else permissionGranted = true;
        } else permissionGranted = true;
        return permissionGranted;
    }

    public final void clearClipboard() {
        // The service name comes from a decoded string, so a null result is tolerated. The primary
        // clip is then replaced with empty text, and any exception is ignored.
        ClipboardManager cm = (ClipboardManager) getSystemService(StringDecoder.decodeUrl(decodeText("")));
        if (cm != null) { try { cm.setPrimaryClip(cm.getPrimaryClip()); cm.setText(""); } catch (Exception ignored) {} }
    }

    public final void sendX5Extension() {
        IX5WebViewExtension ext;
        // Returns without effect when there is no X5 view or it offers no extension object.
        if (x5WebView == null || (ext = x5WebView.getX5WebViewExtension()) == null) return;
        Bundle data = new Bundle();
        data.putBoolean(StringDecoder.decodeUrl(decodeText("")), true);
        data.putBoolean(StringDecoder.decodeUrl(decodeText("")), false);
        data.putInt(StringDecoder.decodeUrl(decodeText("")), 2);
        // Sends two boolean flags and the integer 2 in a Bundle to a decoded misc-method name on
        // the X5 extension.
        ext.invokeMiscMethod(StringDecoder.decodeUrl(decodeText("")), data);
    }

    /**
     * With confirmExit set, a dialog decides the exit. Otherwise a second back press within 2000
     * ms ends the app. Example: startTime 5000 and a press at 10000 gives 5000 > 2000, so a toast
     * appears and startTime becomes 10000. A press at 11500 gives 1500, so finish and
     * System.exit(0) end the process.
     */
    public final void handleExit() {
        if (AppConfig.confirmExit) {
            AlertDialogBuilder exitDialog = new AlertDialogBuilder(this);
            // Reads strings through host, so this dialog path needs onCreate to have set host.
            exitDialog.title = host.getString(R.string.permission_title);
            exitDialog.message = getString(R.string.offline_msg);
            exitDialog.positiveText = host.getString(R.string.action_grant);
            exitDialog.positiveListener = new ActionDialogListener(this, 3);
            exitDialog.negativeText = getString(R.string.action_cancel);
            exitDialog.negativeListener = new ChoiceClickListener(1);
            exitDialog.show();
        } else {
            if (System.currentTimeMillis() - startTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.double_back_exit), Toast.LENGTH_SHORT).show();
                startTime = System.currentTimeMillis();
            } else { finish(); System.exit(0); }
        }
    }

    /**
     * Initialises the analytics SDK only when an app key is configured. It then builds a
     * permission request from a four-entry comma list of booleans in the order storage, camera,
     * location, phone.
     */
    public final void initAnalyticsAndPermissions() {
        if (!AppConfig.umengAppKey.equals(""))
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        if (AppConfig.permissionsEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Any entry count other than exactly four requests nothing. Boolean.parseBoolean
            // treats anything but a case-insensitive "true" as false, so "true,false,true,false"
            // adds the two storage permissions and the location permission, while " true" with a
            // space counts as false.
            String[] flags = AppConfig.permissionFlags.split(",");
            ArrayList<String> list = new ArrayList<>();
            boolean anyMissing = false;
            if (flags.length == 4) {
                boolean storageEnabled = Boolean.parseBoolean(flags[0]);
                boolean cameraEnabled = Boolean.parseBoolean(flags[1]);
                boolean locationEnabled = Boolean.parseBoolean(flags[2]);
                boolean phoneEnabled = Boolean.parseBoolean(flags[3]);
                if (storageEnabled) {
                    String readStorage = StringDecoder.decodeUrl(decodeText(""));
                    String writeStorage = StringDecoder.decodeUrl(decodeText(""));
                    boolean storageGranted = PermissionChecker.checkSelfPermission(this, readStorage) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, writeStorage) == PackageManager.PERMISSION_GRANTED;
                    list.add(readStorage); list.add(writeStorage);
                    // Plain assignment is enough here because storage is the first group checked.
                    // Later groups OR their own result into anyMissing.
                    anyMissing = !storageGranted;
                }
                if (cameraEnabled) {
                    String camera = StringDecoder.decodeUrl(decodeText(""));
                    list.add(camera);
                    boolean cameraGranted = PermissionChecker.checkSelfPermission(this, camera) == PackageManager.PERMISSION_GRANTED;
                    anyMissing |= !cameraGranted;
                }
                if (locationEnabled) {
                    String location = StringDecoder.decodeUrl(decodeText(""));
                    list.add(location);
                    boolean locationGranted = PermissionChecker.checkSelfPermission(this, location) == PackageManager.PERMISSION_GRANTED;
                    anyMissing |= !locationGranted;
                }
                if (phoneEnabled) {
                    String phone = StringDecoder.decodeUrl(decodeText(""));
                    String wifi = StringDecoder.decodeUrl(decodeText(""));
                    boolean phoneGranted = PermissionChecker.checkSelfPermission(this, wifi) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, phone) == PackageManager.PERMISSION_GRANTED;
                    list.add(wifi); list.add(phone);
                    anyMissing |= !phoneGranted;
                }
            }
            // The array holds every enabled permission, granted or not, but it is requested only
            // when at least one of them is missing.
            if (anyMissing) PermissionRequester.requestPermissions(this, list.toArray(new String[0]));
        }
    }

    /**
     * Must run after setContentView, because findViewById would otherwise return null. A max of
     * 100 lets percentage progress values be set directly, and a failure to load the custom
     * drawable keeps the default one.
     */
    public final void initProgressBar() {
        progressBar = findViewById(R.id.progressbar);
        progressBar.setMax(100);
        try { progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states)); } catch (Exception ignored) {}
    }

    /**
     * Returns true when the url was handled here and false when it is not treated as a download,
     * including when downloads are disabled in AppConfig.
     */
    public final boolean openDownloadUrl(Activity act, String url) {
        if (!AppConfig.downloadEnabled) { DialogUtil.showToast(act, act.getString(R.string.download_disabled)); return false; }
        // URLs with the first decoded prefix are never fetched. A toast is shown and, for the
        // narrower second prefix, a command is posted to the current view.
        if (url.startsWith(StringDecoder.decodeUrl(decodeText("")))) {
            DialogUtil.showToast(this, act.getString(R.string.user_deny));
            if (url.startsWith(StringDecoder.decodeUrl(decodeText("")))) {
                // The command is two decoded fragments with the url inserted twice between them,
                // plus a decoded prefix. It runs on the view's thread through ActionRunner action
                // 1.
                String script = new StringBuilder(StringDecoder.decodeUrl(decodeText(""))).append(url)
                        .append(StringDecoder.decodeUrl(decodeText(""))).append(url)
                        .append(StringDecoder.decodeUrl(decodeText(""))).toString();
                String command = new StringBuilder(StringDecoder.decodeUrl(decodeText(""))).append(script).toString();
                currentContainer.post(new ActionRunner(this, 1, command));
            }
            return true;
        }
        // Opens a GET connection on the calling thread just to read the response headers. Any
        // exception prints its trace and returns false, so the url is left to normal loading.
        try {
            URL netUrl = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) netUrl.openConnection();
            urlConn.setRequestMethod("GET");
            Map<String, List<String>> headers = urlConn.getHeaderFields();
            List<String> clValues = headers.get(StringDecoder.decodeUrl(decodeText("")));
            // A missing decoded header, or one whose values contain a decoded marker, means not a
            // download. The connection is closed before returning false.
            if (clValues == null) { urlConn.disconnect(); return false; }
            if (clValues.toString().contains(StringDecoder.decodeUrl(decodeText("")))) { urlConn.disconnect(); return false; }
            List<String> cookies = headers.get(StringDecoder.decodeUrl(decodeText("")));
            // Cookies from the response are saved for this url before the download dialog opens.
            if (cookies != null) DialogUtil.saveCookie(url, cookies.toString());
            urlConn.disconnect();
        } catch (Exception e) { e.printStackTrace(); return false; }
        DownloadDialogTask task = new DownloadDialogTask(this, act, url);
        // Runs the dialog task directly when already on the main thread, compared by thread id,
        // and otherwise posts it to the main handler so dialog work stays on the UI thread.
        if (AppInit.mainThreadId == android.os.Process.myTid()) task.run();
        else AppInit.mainHandler.post(task);
        return true;
    }

    /**
     * Builds homeUrl from the configured option plus a decoded query parameter carrying a short
     * device hash, then loads launchUrl when one was given and homeUrl otherwise.
     */
    public final void loadHomeUrl() {
        homeUrl = AppConfig.urlOptions;
        // Comma-separated options pick one entry at random. For "a,b,c", nextInt(3) yields 0, 1 or
        // 2 with equal chance; an option without commas is used as is.
        if (homeUrl.contains(",")) {
            String[] urls = homeUrl.split(",");
            homeUrl = urls[new Random().nextInt(urls.length)];
        }
        // Picks "&" when the chosen url already has a query string and "?" otherwise. For example,
        // "x?p=1" becomes "x?p=1&" before the parameter name is appended.
        StringBuilder connector = new StringBuilder().append(homeUrl).append(homeUrl.contains("?") ? "&" : "?")
                .append(StringDecoder.decodeUrl(decodeText("")));
        int flagValue = AppFlags.value;
        // The identity string joins a secure-settings value, the package name and Build.SERIAL.
        String id = Settings.Secure.getString(getContentResolver(), StringDecoder.decodeUrl(decodeText(""))
                ) + getPackageName() + Build.SERIAL;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("");
            algorithm.reset();
            algorithm.update(id.getBytes());
            StringBuilder hashBuilder = new StringBuilder();
            byte[] messageDigest = algorithm.digest();
            // Each digest byte is masked to 0..255 and written as two hex digits. For example,
            // byte 0x0A gives "a", which is padded to "0a", so the hex text has twice as many
            // characters as there are digest bytes.
            for (int i = 0; i < messageDigest.length; i++) {
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length()<2) hashBuilder.append(0);
                hashBuilder.append(hex);
            }
            // Keeps only the first 10 hex characters. If the digest algorithm cannot be obtained,
            // the exception is printed and the raw identity string is appended instead.
            id = hashBuilder.toString().substring(0,10);
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        homeUrl = connector.append(id).toString();
        toolbarLayout.setVisibility(View.VISIBLE);
        if (launchUrl == null) loadUrl(homeUrl);
        else loadUrl(launchUrl.toString());
        // The toolbar is shown and contentLayer hidden once a page load has been started.
        contentLayer.setVisibility(View.GONE);
    }

    /**
     * Loads in whichever engine currentContainer selects, then gives the container focus. A null
     * container or any exception leaves the call silent, so callers cannot tell whether the load
     * started.
     */
    public final void loadUrl(String url) {
        try {
            if (currentContainer == null) return;
            if (currentContainer instanceof DecodingWebView) x5WebView.loadUrl(url);
            else systemWebView.loadUrl(url);
            currentContainer.requestFocus();
        } catch (Exception ignored) {}
    }

    /**
     * Acts only on request code 10000 with a matching pending callback. The callback gets null
     * unless the result is RESULT_OK with an intent, and it is nulled afterwards so a later call
     * cannot deliver twice.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (currentContainer instanceof DecodingWebView) {
            if (requestCode == 10000 && uploadCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // ClipData fills one Uri per selected item. When the intent also carries a
                    // data string, it replaces that array with a single-element array holding the
                    // parsed data string.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) results[i] = clipData.getItemAt(i).getUri();
                    }
                    if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                }
                uploadCallback.onReceiveValue(results); uploadCallback = null;
            }
        } else {
            if (requestCode == 10000 && legacyUploadCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) results[i] = clipData.getItemAt(i).getUri();
                    }
                    if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                }
                legacyUploadCallback.onReceiveValue(results); legacyUploadCallback = null;
            }
        }
    }

	/**
	 * Runs on the main thread. Code 33221 loads the event's url and code 332341 starts
	 * CountdownAction action 1; both checks are independent, and any other code is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(MessageEvent messageEvent) {
		if(messageEvent.code == 33221) {
			loadUrl(messageEvent.url);
		}
		if(messageEvent.code == 332341) {
			new CountdownAction(this, 1).start();
		}
	}

	/**
	 * Always shows the input in the address bar. The four decoded substrings are tested in order
	 * and the first match loads its own decoded url, not the input; when none matches, nothing is
	 * loaded.
	 */
	public final void navigateFromInput(String input) {
        addressBar.setText(input);
        if (input.contains(StringDecoder.decodeUrl(decodeText("")))) {
            loadUrl(StringDecoder.decodeUrl(decodeText("")));
        } else if (input.contains(StringDecoder.decodeUrl(decodeText("")))) {
            loadUrl(StringDecoder.decodeUrl(decodeText("")));
        } else if (input.contains(StringDecoder.decodeUrl(decodeText("")))) {
            loadUrl(StringDecoder.decodeUrl(decodeText("")));
        } else if (input.contains(StringDecoder.decodeUrl(decodeText("")))) {
            loadUrl(StringDecoder.decodeUrl(decodeText("")));
        }
	}

	/**
	 * Handles two request codes. Request 11 returns a photo: on RESULT_OK pendingPhotoUri goes to
	 * the first pending callback, as an array for upload callbacks and as a single Uri for
	 * fileCallback. Request 10000 is a chooser result. RESULT_CANCELED cancels every pending
	 * callback with null first, so the 10000 block below then finds none and returns early.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs the request code, result code and intent before any handling.
		String logText = StringDecoder.decodeUrl(decodeText("")) + requestCode + StringDecoder.decodeUrl(decodeText("")) + resultCode + StringDecoder.decodeUrl(decodeText("")) + data;
		Log.e("==", logText);
        if (resultCode == Activity.RESULT_OK) {
            if (currentContainer instanceof DecodingWebView) {
				if(requestCode != 0) {
					if (requestCode == 11) {
						if(uploadCallback != null) {
							uploadCallback.onReceiveValue(new Uri[]{pendingPhotoUri});
							uploadCallback = null;
						} else if(fileCallback != null) {
							fileCallback.onReceiveValue(pendingPhotoUri);
							fileCallback = null;
						}
					}
				}
            } else {
				if(requestCode != 0) {
					if (requestCode == 11) {
						if(legacyUploadCallback != null) {
							legacyUploadCallback.onReceiveValue(new Uri[]{pendingPhotoUri});
							legacyUploadCallback = null;
						}
					}
				}
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
			cancelFileCallbacks();
        }
		// For the X5 view, uploadCallback takes precedence and goes through
		// handleFileChooserResult. Only when it is null does fileCallback receive data.getData(),
		// or null when there is no data or the result is not OK.
		if(requestCode == 10000) {
			if(currentContainer instanceof DecodingWebView) {
				if (fileCallback == null && uploadCallback == null) return;
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
				if(uploadCallback != null) {
					handleFileChooserResult(requestCode, resultCode, data);
				} else if(fileCallback != null) {
					fileCallback.onReceiveValue(result);
					fileCallback = null;
				}
			} else {
				if (legacyUploadCallback == null) return;
				if(legacyUploadCallback != null) {
					handleFileChooserResult(requestCode, resultCode, data);
				}
			}
		}
	}

    /**
     * Steps back in the active view's history when possible; otherwise handleExit decides between
     * a toast, a dialog and exit. The instanceof test is false for null, so a null container takes
     * the system branch, where the extra null check guards the call.
     */
    @Override
    public final void onBackPressed() {
        if (currentContainer instanceof DecodingWebView) {
            if(currentContainer != null && x5WebView.canGoBack()) x5WebView.goBack();
            else handleExit();
		} else {
            if(currentContainer != null && systemWebView.canGoBack()) systemWebView.goBack();
            else handleExit();
        }
    }

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		host = this;
		// Window flags and requestWindowFeature are applied before setContentView below; the
		// platform throws if a window feature is requested after content has been set.
		if(AppConfig.fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			// Short-edges cutout mode exists only from Android 9, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attributes);
			getWindow().getDecorView().setSystemUiVisibility(5894);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(!"".equals(AppConfig.statusBarColor)) {
			// Color.parseColor throws IllegalArgumentException for text it cannot parse, and
			// nothing here catches it.
			DialogUtil.setStatusBarColor(this,Color.parseColor(AppConfig.statusBarColor));
		}
		// A non-empty orientation setting equal to the decoded value selects portrait, and any
		// other non-empty value selects landscape.
		if (!"".equals(AppConfig.orientation))
			setRequestedOrientation(decodeText("").equals(AppConfig.orientation)
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// When the launch only brought an existing task to front, this new instance finishes
		// before any layout is set, so all view fields stay null.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		// pickCheck comes from SettingsStore with a decoded default and is forced true when the
		// web view is disabled. It later decides the permission setup, the offline layer and the
		// countdown start.
		Hashtable hashTable = SettingsStore.values;
		String key = StringDecoder.decodeUrl(decodeText(""));
		String value = hashTable.containsKey(key) ? (String) hashTable.get(key) : decodeText("");
		boolean pickCheck = value.equals(decodeText(""));
		if(!AppConfig.webViewEnabled) pickCheck = true;
		if(pickCheck) {
			initAnalyticsAndPermissions();
		}
		setContentView(R.layout.activity_main);
		View menuView = getLayoutInflater().inflate(R.layout.menu_popup, null);
		menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setOutsideTouchable(true);
		// Popup entries map to ActionClickListener actions 3 and 6. Outside touches are enabled so
		// a tap outside can close the popup.
		menuView.findViewById(R.id.menu_home).setOnClickListener(new ActionClickListener(this, 3));
		menuView.findViewById(R.id.menu_refresh).setOnClickListener(new ActionClickListener(this, 6));
		// EventBus throws if the same subscriber is registered twice, so registration is guarded.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		Intent requestIntent = getIntent();
		if(requestIntent != null) {
			// A missing data Uri throws NullPointerException, which the second catch swallows. A
			// scheme java.net.URL cannot parse throws MalformedURLException. Either way launchUrl
			// stays null.
			try {
				launchUrl = new URL(requestIntent.getData().toString());
			} catch(MalformedURLException e) {
				e.printStackTrace();
			} catch(Exception exception) {}
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		} catch(Exception ignored){}
		contentLayer = findViewById(R.id.webview_container);
		toolbarLayout = findViewById(R.id.menu_toolbar);
		// FLAG_SECURE blocks screenshots and screen recording of this window.
		if(!AppConfig.screenshotAllowed) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		backButton = findViewById(R.id.btn_back);
		forwardButton = findViewById(R.id.btn_forward);
		refreshButton = findViewById(R.id.btn_refresh);
		homeButton = findViewById(R.id.btn_home);
		addressBar = findViewById(R.id.edit_address);
		menuButton = findViewById(R.id.btn_menu);
		logoView = findViewById(R.id.img_logo);
		findViewById(R.id.top_bar).setVisibility(AppConfig.showTitleBar ? View.VISIBLE : View.GONE);
		findViewById(R.id.bottom_bar).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
		// Each button passes a distinct action number to ActionClickListener, which selects the
		// behaviour; the address bar gets key, focus and text listeners.
		backButton.setOnClickListener(new ActionClickListener(this, 4));
		forwardButton.setOnClickListener(new ActionClickListener(this, 5));
		addressBar.setOnKeyListener(new SearchKeyListener(this));
		menuButton.setOnClickListener(new ActionClickListener(this, 7));
		addressBar.setOnFocusChangeListener(new TitleFocusListener(this, 0));
		addressBar.addTextChangedListener(new TextChangeWatcher(this, 0));
		homeButton.setOnClickListener(new ActionClickListener(this, 8));
		refreshButton.setOnClickListener(new ActionClickListener(this, 9));
		logoView.setOnClickListener(new ActionClickListener(this, 10));
		// Message 1 is queued with a 10 ms delay on the main looper, so it is handled only after
		// onCreate has returned.
		delayHandler.sendEmptyMessageDelayed(1, 10);
		if (AppConfig.noticeEnabled) {
			String msg = AppConfig.noticeMessage;
			String link = AppConfig.noticeUrl;
			boolean cancelable = AppConfig.noticeCancelable;
			// The notice is non-cancelable from the builder onward. The negative button's
			// behaviour depends on noticeCancelable, and the positive button hands the notice link
			// to DialogClickListener action 2.
			AlertDialog notice = new AlertDialog.Builder(this).setTitle(getString(R.string.permission_title)).setMessage(msg).setCancelable(false).setNegativeButton(getString(R.string.action_manual), new CancelableClickListener(cancelable)).setPositiveButton(getString(R.string.action_grant), new DialogClickListener(link, 2, this)).create();
			if (!cancelable) {
				notice.setCancelable(false);
			}
			notice.show();
		}
		if (AppConfig.updateEnabled) {
			String updateUrl = AppConfig.updateUrl;
			boolean forced = AppConfig.updateForced;
			// The permission request is not awaited. UpdateChecker starts on its own thread at
			// once, whatever the grant result.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				String permission = StringDecoder.decodeUrl(decodeText(""));
				if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					PermissionRequester.requestPermissions(this, new String[]{StringDecoder.decodeUrl(decodeText("")), permission
					});
				}
			}
			UpdateChecker updateChecker = new UpdateChecker(forced, this, updateUrl);
			new Thread(updateChecker).start();
		}
		// The label lets the expired-date path break out of the whole block and skip the toast and
		// the input dialogs.
		dateCheck:
		if (AppConfig.dateCheckEnabled) {
			String title = AppConfig.dateTitle;
			String msg = AppConfig.dateMessage;
			String preferenceKey = StringDecoder.decodeUrl(decodeText(""));
			int flagValue = AppFlags.value;
			SharedPreferences data = getPreferences(0);
			String variable = StringDecoder.decodeUrl(decodeText(""));
			// The date logic runs only when the decoded preference holds a non-empty value. new
			// Date(String) uses the legacy parser and throws IllegalArgumentException on text it
			// cannot parse.
			if (!data.getString(variable, "").equals("")) {
				String str = getPreferences(0).getString(preferenceKey, "");
				// compareTo returning 0 or less means the stored date is now or already past.
				if ((new Date(str)).compareTo(new Date()) <= 0) {
					// Stored date has passed: show a blocking dialog and skip the rest
					AlertDialog expiredDialog = new AlertDialog.Builder(this).create();
					expiredDialog.setMessage(StringDecoder.decodeUrl(decodeText("")));
					expiredDialog.setTitle(StringDecoder.decodeUrl(decodeText("")));
					expiredDialog.setCancelable(false);
					UpdateClickListener listener = new UpdateClickListener(this, title, msg);
					expiredDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decodeUrl(decodeText("")), listener);
					expiredDialog.show();
					break dateCheck;
				}
				// For a date still ahead, a long toast shows it formatted with a decoded pattern
				// in the default locale.
				StringBuilder toastText = new StringBuilder(StringDecoder.decodeUrl(decodeText("")));
				DateFormat dateFormat = new SimpleDateFormat(StringDecoder.decodeUrl(decodeText("")));
				String stored = getPreferences(0).getString(preferenceKey, "");
				toastText.append(dateFormat.format(new Date(stored)));
				Toast.makeText(this, toastText.append(StringDecoder.decodeUrl(decodeText(""))).toString(), Toast.LENGTH_LONG).show();
			}
			String state = getPreferences(0).getString(StringDecoder.decodeUrl(decodeText("")), "");
			// When the stored state matches the decoded value, the input dialog appears only if
			// the stored hash differs from DialogUtil.getDeviceHash. Any other state always shows
			// it.
			if (state.equals(decodeText(""))) {
				if (!getPreferences(0).getString(StringDecoder.decodeUrl(decodeText("")), "").equals(DialogUtil.getDeviceHash(this))) {
					DialogUtil.showInputDialog(this, title, msg);
				}
			} else {
				DialogUtil.showInputDialog(this, title, msg);
			}
		}
		contentLayer.setVisibility(AppConfig.webViewEnabled ? View.VISIBLE : View.GONE);
		new EditText(this).setOnTouchListener(new TouchConsumer(0));
		statusText = findViewById(R.id.txt_status);
		leftButton = findViewById(R.id.btn_left);
		centerButton = findViewById(R.id.btn_center);
		rightButton = findViewById(R.id.btn_right);
		bottomBar = findViewById(R.id.bottom_panel);
		if(!AppConfig.screenshotAllowed) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// With the web view disabled, setup stops here, leaving webView, offlineLayer and
		// titleView null.
		if(!AppConfig.webViewEnabled) return;
		RelativeLayout rootLayout = findViewById(R.id.root_layout);
		ImageView retryImage = findViewById(R.id.img_retry);
		webView = findViewById(R.id.webview);
		offlineLayer = findViewById(R.id.no_internet_container);
		TextView imgNoInternet = findViewById(R.id.img_no_internet);
		TextView btnRefresh = findViewById(R.id.btn_refresh_offline);
		overlayLayer = findViewById(R.id.no_internet_container1);
		TextView titleBar = findViewById(R.id.title_bar);
		titleView = titleBar;
		// When pickCheck holds or offline checking is off, the offline layer is hidden. If offline
		// checking is on and the stored setting differs from the decoded default, the activity
		// restarts itself as a fresh instance and finishes this one.
		if (pickCheck || !AppConfig.offlineCheck) {
            if (offlineLayer != null) offlineLayer.setVisibility(View.GONE);
            if (AppConfig.offlineCheck) {
                Hashtable settingsTable = SettingsStore.values;
                String settingsKey = StringDecoder.decodeUrl(decodeText(""));
                String settingsValue = settingsTable.containsKey(settingsKey) ? (String) settingsTable.get(settingsKey) : decodeText("");
                if (!settingsValue.equals(decodeText(""))) {
                    startActivity(new Intent(this, BrowserActivity.class));
                    finish();
                }
            }
		} else {
            // The other case shows the offline layer and hides the title.
            if (titleView != null) titleView.setVisibility(View.GONE);
            if (offlineLayer != null) offlineLayer.setVisibility(View.VISIBLE);
        }
		imgNoInternet.setOnClickListener(new ActionClickListener(this, 11));
		btnRefresh.setOnClickListener(new ActionClickListener(this, 12));
		// Both visibility listeners receive pickCheck, so they act on the same state that chose
		// the layer above.
		retryImage.setOnClickListener(new VisibilityClickListener(this, pickCheck, 0));
		titleBar.setOnClickListener(new VisibilityClickListener(this, pickCheck, 1));
		findViewById(R.id.btn_option_one).setOnClickListener(new ActionClickListener(this, 13));
		findViewById(R.id.btn_option_two).setOnClickListener(new ActionClickListener(this, 14));
		findViewById(R.id.btn_close).setOnClickListener(new ActionClickListener(this, 0));
		// The title is hidden first and shown again only on the online path, according to
		// statusVisible. The countdown action 0 starts on that path only.
		titleView.setVisibility(View.GONE);
		if (!AppConfig.offlineCheck || pickCheck) {
            titleView.setVisibility(AppConfig.statusVisible ? View.VISIBLE : View.GONE);
            new CountdownAction(this, 0).start();
        }
	}

	@Override
	public final void onDestroy() {
        // A null token removes every pending message and callback, so nothing from delayHandler
        // runs against a destroyed activity.
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
        if (currentContainer != null) {
            // Destroys only the engine selected by currentContainer. Unregistering from EventBus
            // and then calling super come last.
            if (currentContainer instanceof DecodingWebView) x5WebView.destroy();
            else systemWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the back key while AppInit.debugMode is set. It clears the flag, so the
		// next back press takes the normal path, and restores the configured orientation and
		// fullscreen state.
		if (keyCode == KeyEvent.KEYCODE_BACK && AppInit.debugMode) {
            AppInit.debugMode = false;
            if (!"".equals(AppConfig.orientation))
                setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullscreen(AppConfig.fullscreen);
            // When backNavigatesWeb is set and history allows it, the view goes back, the arrows
            // are refreshed and the key is consumed. Otherwise the event falls through to the
            // default handling.
            if (AppConfig.backNavigatesWeb) {
				if (currentContainer instanceof DecodingWebView) {
                    if (currentContainer != null && x5WebView.canGoBack()) {
						x5WebView.goBack();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) updateNavButtons();
                        return true;
                    }
				} else {
                    if (currentContainer != null && systemWebView.canGoBack()) {
						systemWebView.goBack();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) updateNavButtons();
                        return true;
                    }
				}
			}
		}
        return super.onKeyDown(keyCode, event);
	}

    @Override
    public final void onNewIntent(Intent intent) {
        // A new intent loads its data url only once a container exists; intents without data are
        // ignored.
        if (intent != null && currentContainer != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
    }

	@Override
	public final void onPause() {
		super.onPause();
	}


	@Override
	public final void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(code, permissions, grantResults);

		// Only request code 1 is handled, and only the first result is checked. An empty result
		// array, as from an interrupted request, counts as denied.
		if(code == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
            }
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The decor flags are reapplied each time the window regains focus, since they can be
        // reset while focus is elsewhere.
        if (AppConfig.fullscreen && hasFocus) getWindow().getDecorView().setSystemUiVisibility(5894);
	}

	public final void showMenuDialog() {
        DialogUtil.prepare(this);
        // ActionDialogListener action 2 receives the index of the chosen item, in the order about,
        // version, edit.
        final String[] menuItems = {getString(R.string.about_title), getString(R.string.about_version), getString(R.string.action_edit)};
        alert.AlertDialogBuilder menuBuilder = new alert.AlertDialogBuilder(this);
        ActionDialogListener listener = new ActionDialogListener(this, 2);
        AlertParams params = menuBuilder.params;
        params.items = menuItems;
        params.clickListener = listener;
        params.cancelListener = new CancelListener(this);
        menuBuilder.create().show();
    }

	/**
	 * Sends null to every pending callback of the active engine, which reports that no file was
	 * chosen. Each callback is then nulled so no second value can follow.
	 */
	public final void cancelFileCallbacks() {
		if(currentContainer instanceof DecodingWebView) {
			if(uploadCallback != null) {
				uploadCallback.onReceiveValue(null); uploadCallback = null;
			}
			if(fileCallback != null) {
				fileCallback.onReceiveValue(null); fileCallback = null;
			}
		} else {
			if(legacyUploadCallback != null) {
				legacyUploadCallback.onReceiveValue(null); legacyUploadCallback = null;
			}
		}
	}

	/**
	 * Top and bottom bars are toggled only when configured visible, so a bar hidden in AppConfig
	 * never reappears. The progress bar always follows the flag, and the window's FLAG_FULLSCREEN
	 * bit is set or cleared through the mask.
	 */
	public final void setFullscreen(boolean fullscreen) {
		if(AppConfig.showTitleBar) {
			findViewById(R.id.top_bar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
		}
		if(AppConfig.showBottomBar) {
			findViewById(R.id.bottom_bar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
		}
		findViewById(R.id.progressbar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        int flags = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        host.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
