/*
 * Process-wide settings kept in mutable static fields that other code reads and writes directly. A
 * few small helpers sit alongside them: writing Base64 data to a file, testing whether a download
 * status is final, and logging a formatted warning. The defaults below apply until other code
 * assigns new values.
 */
package app.config;

// The app's settings: one field per setting, plain defaults
public final class AppConfig {
    public static String urlOptions = "http://localhost/";
    public static String userAgent = "";
    public static String statusBarColor = "";
    public static String orientation = "";
    public static String orientationName = "";
    public static boolean fullscreen = false;
    public static boolean nativeFullscreen = false;
    public static boolean popupEnabled = false;
    public static boolean showTitleBar = true;
    public static boolean showBottomBar = true;
    public static boolean screenshotAllowed = true;
    public static boolean webViewEnabled = true;
    public static boolean offlineCheck = false;
    public static boolean statusVisible = false;
    public static boolean backNavigatesWeb = true;
    public static boolean confirmExit = false;
    public static boolean cacheEnabled = true;
    public static boolean downloadEnabled = true;
    public static boolean imageMenuEnabled = true;
    public static boolean scriptEnabled = false;
    public static boolean extraScriptEnabled = false;
    public static String pageScript = "";
    public static String blockedUrls = "";
    public static boolean permissionsEnabled = true;
    /**
     * Four comma-separated true/false values, all true by default.
     */
    public static String permissionFlags = "true,true,true,true";
    public static String umengAppKey = "";
    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;
    public static boolean updateEnabled = false;
    public static String updateUrl = "";
    public static boolean updateForced = false;
    public static boolean dateCheckEnabled = true;
    public static String dateTitle = "";
    public static String dateMessage = "";

    // Writes a data URL's Base64 content to the file
    public static void saveFile(String base64, String path) throws java.io.IOException {
        // try-with-resources closes the stream even when decoding or writing throws; a file
        // already at path is overwritten.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            // Expects only the text after the data URL's comma, which ImageSaveTask strips in the
            // same way; malformed Base64 throws IllegalArgumentException.
            out.write(android.util.Base64.decode(base64, android.util.Base64.DEFAULT));
        }
    }

    // A download status that ends the task (completed, paused, error, warn)
    public static boolean isFinished(int status) {
        // Final statuses are negative: TaskDispatcher sends -3 for completed and -1 for error,
        // while 1, 2 and 3 mean still running, so isFinished(-3) is true and isFinished(3) is
        // false.
        return status < 0;
    }

    public static void warn(Object source, String pattern, Object... args) {
        // Locale.ENGLISH keeps number formatting the same on every device, and the source's string
        // form becomes the log tag.
        android.util.Log.w(String.valueOf(source), String.format(java.util.Locale.ENGLISH, pattern, args));
    }
}
