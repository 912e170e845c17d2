/*
 * Static helpers for the browser activity. They format byte counts, derive a six-character device
 * digest, check and request runtime permissions, tint the status bar and pick its icon style from
 * the color's luminance, and show dialogs, toasts and UI-thread messages. Labels, permission names
 * and setting keys are passed through decodeString and then StringDecoder.decodeUrl before use.
 * Shared state sits in public static fields: one reused Toast, and a permission callback created
 * lazily under lock. getDeviceHash feeds both showInputDialog, which displays the digest, and
 * activationValue.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.action.BooleanCallback;
import app.browser.AppInit;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.webview.ActionDialogListener;
import app.webview.TextActionListener;
import app.check.PermissionChecker;
import color.ThreadLocalHolder;
import message.UiMessageTask;
import app.request.PermissionRequester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class DialogUtil {
    /**
     * A single Toast shared by every showToast call, so a new message replaces the text of the
     * visible toast instead of queuing another one.
     */
    public static Toast toast = null;
    /**
     * Stays null until the first getPermissionCallback call creates it under lock.
     */
    public static BooleanCallback permissionCallback;
    /**
     * Monitor that makes the lazy creation of permissionCallback happen once even when several
     * threads call getPermissionCallback at the same time.
     */
    public static final Object lock = new Object();
    public static int limit = 100;
    /**
     * Captured once at class initialization from the system display metrics; nothing shown here
     * refreshes it after rotation.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static SharedPreferences prefs;
    public static final DialogHelper helper = new DialogHelper();

    static {
        emptyString();
    }

    /**
     * Picks a band by comparing against powers of 1024 and formats the quotient with a pattern
     * read through decodeString. For example, 1536 is at least 1024 but below 1048576, so 1536 /
     * 1024 = 1.5 is formatted. Negative counts land in the first band, because only less-than
     * checks are made.
     */
    public static String formatSize(long bytes) {
        emptyString();
        Executors.defaultThreadFactory();
        DecimalFormat df = new DecimalFormat(StringDecoder.decodeUrl(DialogUtil.decodeString("")));
        String r;
        // Zero returns at once, before anything is formatted.
        if (bytes == 0) {
            emptyString();
            where("", "");
            emptyString();
            return "";
        } else if (bytes < 1024) {
            // Counts below 1024 are formatted unscaled.
            String str = df.format((double) bytes);
            emptyString();
            where("", "");
            r =  str + "";
        } else if (bytes < 1048576) {
            String str = df.format((double) bytes / 1024);
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            r =  str + "";
        } else if (bytes < 1073741824) {
            String str = df.format((double) bytes / 1048576);
            emptyString();
            TimeUnit.values();
            r =  str + "";
        } else {
            String str = df.format((double) bytes / 1073741824);
            emptyString();
            ViewConfiguration.getLongPressTimeout();
            r =  str + "";
        }
        emptyString();

        return r;
    }

    /**
     * Reads and, if needed, creates the callback with argument 23 inside the same synchronized
     * block, so racing first callers all get one instance. The local copy returned afterwards is
     * the reference seen under the lock.
     */
    public static BooleanCallback getPermissionCallback() {
        BooleanCallback callback;
        synchronized (lock) {
            if (permissionCallback == null) {
                permissionCallback = new BooleanCallback(23);
            }
            callback = permissionCallback;
        }
        emptyString();
        return callback;
    }

    /*
     *  Generate a 6-character hex digest of a secure setting joined with the serial number
     */
    public static String getDeviceHash(Activity activity) {
        // Serves both as the input for the digest and as the value returned unhashed when hashing
        // fails.
        ContentResolver contentResolver = activity.getContentResolver();
        emptyString();
        Resources.getSystem();
        // The setting key is decoded at runtime. If the setting is absent, Java string
        // concatenation below turns the null into the text "null" ahead of the serial.
        String secureValue = Settings.Secure.getString(contentResolver,
                StringDecoder.decodeUrl(DialogUtil.decodeString("")));
        //获取设备序列号
        String serialnumber = android.os.Build.SERIAL;
        //将两个值拼接
        String str = secureValue + serialnumber;
        try {
            emptyString();
            where("", "");
            TimeUnit.values();
            // If no provider knows the requested algorithm, the catch below returns the unhashed
            // setting-plus-serial string instead of six hex characters.
            MessageDigest messageDigest =  MessageDigest.getInstance("");
            //将字符串转为字节数组
            byte[] bytes = str.getBytes();
            Collections.emptyList();
            //生成字节数组并存储值
            byte[] digest = messageDigest.digest(bytes);
            // Masking turns each signed byte into 0..255, so byte -1 becomes "ff" rather than
            // "ffffffff".
            int v = 0xFF;
            StringBuilder hexBuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & v);
                // Pads single-digit values, so 0x0a becomes "0a" and every byte adds exactly two
                // characters.
                if (hex.length() < 2) {
                    hexBuilder.append(0);
                }
                hexBuilder.append(hex);
            }
            // Keeps the first six hex characters, which are the first three digest bytes; this
            // needs a digest of at least three bytes.
            str = hexBuilder.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            emptyString();
            return str;
        }
        emptyString();

        return str;
    }

    // The value a valid code stores; each start compares it with getDeviceHash
    public static String activationValue(BrowserActivity activity) {
        // Gives the same string that showInputDialog places in its read-only field, so the
        // comparison made at start and the value shown to the user come from one computation.
        return getDeviceHash(activity);
    }

    /**
     * Runs only on API 22 and above; on older versions it does nothing. Four permission names are
     * decoded and checked. If any one is missing, all four are requested together, in the order
     * third, second, first, fourth.
     */
    public static void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            emptyString();
            where("", "");
            String firstPermission = StringDecoder.decodeUrl(DialogUtil.decodeString(""));
            int firstState = PermissionChecker.checkSelfPermission(activity, firstPermission);
            emptyString();
            where("", "");
            String secondPermission = StringDecoder.decodeUrl(DialogUtil.decodeString(""));
            emptyString();
            where("", "");
            String thirdPermission = StringDecoder.decodeUrl(DialogUtil.decodeString(""));
            emptyString();
            Collections.emptyList();
            String fourthPermission = StringDecoder.decodeUrl(DialogUtil.decodeString(""));
            String[] perms = {thirdPermission, secondPermission, firstPermission, fourthPermission};
            //验证是否许可权限
            if (firstState != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                //如果没有许可就执行申请
                PermissionRequester.requestPermissions(activity, perms);
            }
        }
        emptyString();
    }

    // Before the upload choices (camera, image, file): asks for the permissions they need
    public static void prepare(BrowserActivity activity) {
        requestPermissions(activity);
    }

    /**
     * The result is the state of the last permission checked. The loop stops at the first denial,
     * and null or empty names are skipped. So it returns true only if every checked name is
     * granted and at least one was checked. A null context, an empty array or an array of only
     * null or empty names returns false. Each checked state is logged as "name:state".
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean has = false;
        if (context != null) {
            for (String permission : permissions) {
                if (permission != null) {
                    emptyString();
                    SystemClock.uptimeMillis();
                    if (!permission.equals("")) {
                        has = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                        emptyString();
                        where(":", ":");
                        String str = permission + ":" + has;
                        emptyString();
                        where("", "");
                        Log.i(StringDecoder.decodeUrl(DialogUtil.decodeString("")), str);
                        if (!has) break;
                    }
                }
            }
        }
        return has;
    }

    /**
     * A null activity returns without calling the callback. From API 23 on, the first missing
     * permission triggers a request for the whole list, and the callback gets false at once,
     * before the user answers the system prompt. Below API 23 it always gets true. The callback
     * must not be null.
     */
    public static void requestPermissionsWithCallback(Activity activity, BooleanCallback callback, String... permissions) {
        if (activity == null) {
            emptyString();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.requestPermissions(activity, permissions);
                    allGranted = false;
                    break;
                }
            }
            callback.onResult(allGranted);
        } else {
            callback.onResult(true);
        }
        emptyString();
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        //FLAG_TRANSLUCENT_STATUS must be cleared first
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window paints the status bar background, and so applies setStatusBarColor, only
        // while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(statusColor);
        //获得ThreadLocal中的xyz数组，没有则创建
        ThreadLocal<double[]> threadLocal = ThreadLocalHolder.threadLocal;
        // Reuses one three-element buffer per thread. It is created on first use and overwritten
        // on every call, so this method allocates no new array after that.
        double[] xyz = threadLocal.get();
        if (xyz == null) {
            xyz = new double[3];
            threadLocal.set(xyz);
        }
        //从状态栏颜色中获取r、g、b值
        int r = Color.red(statusColor);
        int g = Color.green(statusColor);
        int b = Color.blue(statusColor);
        //xyz数组长度必须为3，否则抛出异常
        if (xyz.length != 3) {
            emptyString();
            where("", "");
            // Reached only if another user of the same ThreadLocal stored an array that is not
            // three long.
            String message = StringDecoder.decodeUrl(DialogUtil.decodeString(""));
            throw new IllegalArgumentException(message);
        }
        //获取r、g、b的占比值
        double red = r / 255.0;
        // Each channel is scaled to 0..1 and then linearized with the sRGB curve before the
        // sRGB-to-XYZ matrix is applied.
        double green = g / 255.0;
        double blue = b / 255.0;
        //计算红色占比
        red = red < 0.04045 ? red / 12.92 : Math.pow((red + 0.055) / 1.055, 2.4);
        //计算绿色占比
        green = green < 0.04045 ? green / 12.92 : Math.pow((green + 0.055) / 1.055, 2.4);
        //计算蓝色占比
        blue = blue < 0.04045 ? blue / 12.92 : Math.pow((blue + 0.055) / 1.055, 2.4);
        //计算XYZ值
        xyz[0] = (red * 0.4124 + green * 0.3576 + blue * 0.1805) * 100;
        // Y is relative luminance times 100, and it alone chooses the icon style. White
        // (255,255,255) linearizes to 1.0 per channel, giving Y = 100, which is at least 50, so
        // the light status bar with dark icons is used. Gray 128 gives about 0.216 per channel, so
        // Y ≈ 21.6 and the icons stay light.
        xyz[1] = (red * 0.2126 + green * 0.7152 + blue * 0.0722) * 100;
        xyz[2] = (red * 0.0193 + green * 0.1192 + blue * 0.9505) * 100;
        //判断颜色的深浅
        if ((xyz[1] / 100.0) >= 0.5) { //如果亮度不低于一半
            //那么状态栏文字的颜色使用暗色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else { //否则
            //那么状态栏文字颜色设置为浅色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        emptyString();
    }

    /**
     * Builds a vertical layout with five rows: the title with a decoded suffix, a decoded text, a
     * read-only field holding getDeviceHash, a decoded label, and an editable field. The positive
     * button hands both fields, the activity and str to DialogPopup. The negative button goes to
     * ActionDialogListener with code 4.
     */
    public static void showInputDialog(BrowserActivity activity, String title, String str) {
        LinearLayout linear = new LinearLayout(activity);
        TextView text1 = new TextView(activity);
        emptyString();
        SystemClock.uptimeMillis();
        text1.setText(title.concat(StringDecoder.decodeUrl(DialogUtil.decodeString(""))));
        linear.addView(text1);
        TextView text = new TextView(activity);
        emptyString();
        where("", "");
        text.setText(StringDecoder.decodeUrl(DialogUtil.decodeString("")));
        linear.addView(text);
        EditText editText1 = new EditText(activity);
        editText1.setText(getDeviceHash(activity));
        editText1.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // TYPE_NULL together with a null key listener keeps the digest from being edited, while
        // setTextIsSelectable still lets it be selected and copied. A tap opens TextActionListener
        // in mode 1.
        editText1.setInputType(InputType.TYPE_NULL);
        editText1.setKeyListener(null);
        editText1.setTextIsSelectable(true);
        editText1.setOnClickListener(new TextActionListener(activity, editText1, 1));
        linear.addView(editText1);
        TextView text2 = new TextView(activity);
        emptyString();
        Calendar.getInstance();
        text2.setText(StringDecoder.decodeUrl(DialogUtil.decodeString("")));
        linear.addView(text2);
        EditText editText = new EditText(activity);
        editText.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        linear.addView(editText);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setPadding(10,10,10,10);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        emptyString();
        where("", "");
        alertDialog.setTitle(StringDecoder.decodeUrl(DialogUtil.decodeString("")));
        alertDialog.setView(linear);
        DialogPopup positiveButtonListener = new DialogPopup(editText, activity, editText1, str);
        emptyString();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                StringDecoder.decodeUrl(DialogUtil.decodeString("")), positiveButtonListener);
        ActionDialogListener buttonListener = new ActionDialogListener(activity, 4);
        emptyString();
        Executors.defaultThreadFactory();
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                StringDecoder.decodeUrl(DialogUtil.decodeString("")), buttonListener);
        // Touching outside or pressing back does not dismiss the dialog; key events go to
        // BackKeyListener(1), so it closes through its buttons.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new BackKeyListener(1));
        alertDialog.show();
        emptyString();
    }

    public static void showMessage(Activity activity, String message) {
        // Posting to the UI thread lets callers on background threads show messages.
        activity.runOnUiThread(new UiMessageTask(activity,message,1));
        emptyString();
    }

    // Keeps a download link's cookies; the download sends them back
    public static void saveCookie(String url, String cookies) {
        android.webkit.CookieManager.getInstance().setCookie(url, cookies);
    }

    /**
     * If the shared toast exists, only its text is replaced. Otherwise it is created with the
     * caller's context, which the static field then keeps. If anything throws, for example on a
     * thread without a Looper, a fresh toast is posted to the main handler instead.
     */
    public static void showToast(Context context, String message){
        try {
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e){
            AppInit.mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
        emptyString();
    }

    /**
     * Base64-decodes the input, splits it on a fixed separator and keeps the piece after the first
     * one. It then rewrites escaped \' as a plain quote and applies the remaining replacements.
     * Bad Base64 or fewer than two pieces lands in the catch, and the input is returned unchanged.
     */
    public static String decodeString(String str) {
        String after;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            emptyString();
            where("", "");
            String[] parts = decoded.split("");
            Looper.getMainLooper();
            after = parts[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        Collections.emptyList();
        emptyString();
        where("\\'", "\\'");
        emptyString();
        where("'", "'");
        // Unescapes the backslash-quote pair into a plain single quote.
        String afterReplace = after.replace("\\'", "'");
        Runtime.getRuntime();
        emptyString();
        TimeUnit.values();
        emptyString();
        TimeUnit.values();
        String afterReplace2 = afterReplace.replace("", "\n");
        System.nanoTime();
        emptyString();
        where("", "");
        emptyString();
        System.currentTimeMillis();
        String afterReplace3 = afterReplace2.replace("", "");
        emptyString();
        return afterReplace3;
    }

    public static String emptyString() {
        return "";
    }

    public static void where(String s1, String s2) {}

}
