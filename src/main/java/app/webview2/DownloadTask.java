/*
 * Writes the payload of a data URL to a file in a save folder. The constructor captures the
 * activity, requested file name, data URL and mode, and run does the work. It decodes its messages
 * and paths, asks for storage permission and stops if ensureStoragePermission refuses. It then
 * picks a name (the given one, or a random one built from the MIME type) and checks that the name
 * stays inside the folder. Next it saves the text after the first comma, renames by detected type
 * when the path ends with a marker, and reports the result through a toast and
 * AppFlags.handleSavedFile. Failures end in a toast rather than an exception.
 */
package app.webview2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.check.PermissionChecker;
import app.config.AppConfig;
import app.dialog.DialogUtil;
import app.flags.AppFlags;
import app.filetype.FileTypeDetector;
import app.request.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/** Background task: save data-URL content to local storage. */
public final class DownloadTask implements Runnable {

    public final int mode;
    public final Activity activity;
    public final String fileName;
    public final String dataUrl;

    public DownloadTask(final Activity activity, final String fileName,
                        final String dataUrl, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
    }

    /**
     * Decodes an obfuscated string: Base64 text whose second delimited part is unescaped.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String s) {
        // Same steps as the other decode: Base64, split, keep the second element. Any exception
        // returns the input as is.
        String value;
        try {
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            String text = new String(decoded);
            String[] parts = text.split("");
            value = parts[1];
        } catch (Exception e) {
            return s;
        }
        String unescaped = value.replace("\\'", "'");
        String withNewlines = unescaped.replace("", "\n");
        return withNewlines.replace("", "");
    }

    /** Returns whether savePath + name resolves to a file directly inside the save folder. */
    private static boolean isInSaveFolder(String savePath, String name) throws IOException {
        // Appending "x" and taking the parent yields the folder that savePath names, in canonical
        // form.
        File base = new File(savePath + "x").getCanonicalFile().getParentFile();
        File target = new File(savePath + name).getCanonicalFile();
        // Canonical paths resolve "..", so only names that land directly in the folder pass. With
        // savePath "/d/": "a.png" gives parent /d and passes; "../a.png" gives /a.png and fails;
        // "sub/a.png" gives /d/sub and fails.
        return base != null && base.equals(target.getParentFile());
    }

    @Override public final void run() {
        final String savePath = StringDecoder.decodeUrl(
            decode(""));
        final String saveDir = StringDecoder.decodeUrl(
            decode(""));
        final String memError = StringDecoder.decodeUrl(
            decode(""));
        final String filePrefix = StringDecoder.decodeUrl(
            decode(""));
        final String alphabet = StringDecoder.decodeUrl(
            decode(""));
        final String data = dataUrl;
        final String invalidNameMsg = StringDecoder.decodeUrl(decode(""));
        final String fname = fileName;
        final String requestedPermission = StringDecoder.decodeUrl(decode(""));
        final Activity act = activity;
        final String checkedPermission = StringDecoder.decodeUrl(decode(""));
        final String extMarker = StringDecoder.decodeUrl(decode(""));
        // Mode 0 and every other value run the same steps.
        switch (mode) {
            case 0:
                try {
                    // Asks for both permissions only above API 21, and only when the checked one
                    // is not granted. Whether the write goes ahead is decided by
                    // ensureStoragePermission on the next line.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionChecker.checkSelfPermission(act, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(act, new String[] {requestedPermission, checkedPermission});
                    }
                    // Ensure storage permission before writing
                    if (!((BrowserActivity) act).ensureStoragePermission()) break;
                    String name = fname;
                    String content = data;
                    if (name.equals("")) {
                        // With no name given, the MIME type is read from the data URL header. For
                        // "data:image/png;base64,AAA", meta is "data:image/png", the text after
                        // ':' is "image/png" and the extension is "png". A URL without ';' makes
                        // substring throw, which ends in the generic error toast.
                        String meta = content.substring(0, content.indexOf(";"));
                        String mime = meta.substring(content.indexOf(":") + 1);
                        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                        // An unknown MIME type writes nothing and only shows the invalid-name
                        // toast.
                        if (ext == null) {
                            DialogUtil.showToast(act, invalidNameMsg);
                            break;
                        }
                        Random rng = new Random();
                        StringBuilder token = new StringBuilder(4);
                        for (int i = 0; i < 4; i++) {
                            // Each of the four characters comes from the first 36 of the alphabet,
                            // so the alphabet needs at least 36 characters. The name becomes
                            // prefix + token + "." + ext.
                            token.append(alphabet.charAt(rng.nextInt(36)));
                        }
                        name = filePrefix + token + "." + ext;
                    }
                    // Given names need a dot and must pass the folder check; otherwise nothing is
                    // written.
                    if (!name.contains(".") || !isInSaveFolder(savePath, name))
                        DialogUtil.showToast(act, invalidNameMsg);
                    else {
                        if (content.contains(",")) {
                            try {
                                // Drops everything up to and including the first comma, leaving
                                // "AAA" in the example. Content without a comma is saved whole.
                                // OutOfMemoryError is caught separately because it is not an
                                // Exception.
                                content = content.substring(content.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                DialogUtil.showToast(act, memError);
                                break;
                            }
                        }
                        File dir = new File(saveDir);
                        // Creates any missing folders before the write.
                        if (!dir.exists()) dir.mkdirs();

                        String fullPath = savePath + name;
                        AppConfig.saveFile(content, fullPath);

                        // Replace the marker extension with the detected file type
                        if (fullPath.endsWith(extMarker)) {
                            new FileTypeDetector(act);
                            // String.replace swaps every occurrence of the marker in the path, not
                            // only the trailing one, for "." plus the detected extension.
                            String renamed = fullPath.replace(extMarker, "." + FileTypeDetector.detectExtension(new File(fullPath)));
                            new File(fullPath).renameTo(new File(renamed));
                            fullPath = renamed;
                        }

                        DialogUtil.showToast(act, String.format(act.getString(R.string.dialog_downimg), fullPath));
                        // The toast and the handler both receive the final path, renamed if the
                        // marker matched.
                        AppFlags.handleSavedFile(act, new File(fullPath));
                    }
                } catch (Exception e) {
                    // Any Exception lands here with a generic message: a malformed data URL, an
                    // IOException from the canonical path check, or an activity that is not a
                    // BrowserActivity.
                    DialogUtil.showToast(act, StringDecoder.decodeUrl(
                        decode("")));
                }
                break;
            default:
                // Same sequence as mode 0, step for step.
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionChecker.checkSelfPermission(act, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(act, new String[] {requestedPermission, checkedPermission});
                    }
                    if (!((BrowserActivity) act).ensureStoragePermission()) break;
                    String name = fname;
                    String content = data;
                    if (name.equals("")) {
                        String meta = content.substring(0, content.indexOf(";"));
                        String mime = meta.substring(content.indexOf(":") + 1);
                        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                        if (ext == null) {
                            DialogUtil.showToast(act, invalidNameMsg);
                            break;
                        }
                        Random rng = new Random();
                        StringBuilder token = new StringBuilder(4);
                        for (int i = 0; i < 4; i++) {
                            token.append(alphabet.charAt(rng.nextInt(36)));
                        }
                        name = filePrefix + token + "." + ext;
                    }
                    if (!name.contains(".") || !isInSaveFolder(savePath, name))
                        DialogUtil.showToast(act, invalidNameMsg);
                    else {
                        if (content.contains(",")) {
                            try {
                                content = content.substring(content.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                DialogUtil.showToast(act, memError);
                                break;
                            }
                        }
                        File dir = new File(saveDir);
                        if (!dir.exists()) dir.mkdirs();

                        String fullPath = savePath + name;
                        AppConfig.saveFile(content, fullPath);

                        if (fullPath.endsWith(extMarker)) {
                            new FileTypeDetector(act);
                            String renamed = fullPath.replace(extMarker, "." + FileTypeDetector.detectExtension(new File(fullPath)));
                            new File(fullPath).renameTo(new File(renamed));
                            fullPath = renamed;
                        }

                        DialogUtil.showToast(act, String.format(act.getString(R.string.dialog_downimg), fullPath));
                        AppFlags.handleSavedFile(act, new File(fullPath));
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(act, StringDecoder.decodeUrl(
                        decode("")));
                }
                break;
        }
    }
}
