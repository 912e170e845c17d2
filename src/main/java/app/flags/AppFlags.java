/*
 * Static flag values plus two helpers for a written file: one posts the saved-file handling to the
 * main thread, and the other asks the media scanner to index a file again.
 */
package app.flags;

public final class AppFlags {
    public static int value;
    public static int mode;

    // A saved page file: media scan and the saved-file dialog (ActionRunner mode 6) on the main thread
    public static void handleSavedFile(android.app.Activity activity, java.io.File file) {
        app.browser.AppInit.mainHandler.post(new app.action.ActionRunner(file, 6, activity));
    }

    // A finished download: the media store drops its old entry for the file and scans it again
    public static void removeFile(android.content.Context context, java.io.File file) {
        // The scan broadcast makes the media store read the file anew.
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(file)));
    }
}
