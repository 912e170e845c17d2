/*
 * Runs either a code-activation dialog's button handler or a spinner's dropdown dialog, chosen by
 * which constructor built the object. The same four object fields hold different things in each
 * mode, and onClick switches on mode to read them. In the activation mode, a click checks a typed
 * code against a digest of a second field plus a salt. It may also check an expiry date carried in
 * the code, then records the result in the activity's preferences and shows a result dialog. In
 * the spinner mode, setAdapter and setTitle must come before show, which builds a single-choice
 * alert whose item clicks update the spinner and then close the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;

import app.webview.ChoiceClickListener;

import alert.AlertParams;
import alert.AppAlertDialog;

import app.flags.AppFlags;

import widget.ListViewHelper;
import widget.PopupListAdapter;
import widget.ListPopup;
import widget.SpinnerView;

import alert.AlertDialogBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class DialogPopup implements DialogInterface.OnClickListener, ListPopup {
    /**
     * Set only by the constructors: 0 for the activation handler, 1 for the spinner popup; onClick
     * treats every value other than 0 as the spinner case.
     */
    public final int mode;
    /**
     * Holds the code EditText in mode 0; in mode 1 it is null until show stores the created
     * dialog, and dismiss sets it back to null.
     */
    public KeyEvent.Callback anchor;
    /**
     * Holds the BrowserActivity in mode 0 and the dialog title given to setTitle in mode 1.
     */
    public Object title;
    /**
     * Holds the ID EditText in mode 0 and the PopupListAdapter in mode 1.
     */
    public Object adapter;
    /**
     * Holds the salt string in mode 0 and the SpinnerView in mode 1.
     */
    public final Object owner;

    /**
     * The code field goes to anchor, the activity to title, the ID field to adapter and the salt
     * to owner, matching the casts in onClick's case 0.
     */
    public DialogPopup(EditText codeInput, BrowserActivity activity, EditText idInput, String salt) {
        this.mode = 0;
        this.anchor = codeInput;
        this.title = activity;
        this.adapter = idInput;
        this.owner = salt;
        emptyString();
    }

    /**
     * Leaves anchor, title and adapter null, so show does nothing until setAdapter has run.
     */
    public DialogPopup(SpinnerView spinnerView) {
        this.mode = 1;
        this.owner = spinnerView;
        emptyString();
    }

    @Override // widget.ListPopup
    public final boolean isShowing() {
        Dialog appAlertDialog = (AppAlertDialog) this.anchor;
        // Null before the first show and after dismiss, so the popup reports not showing in both
        // states.
        if (appAlertDialog != null) {
            return appAlertDialog.isShowing();
        }
        return false;
    }

    @Override // widget.ListPopup
    public final Drawable getBackground() {
        emptyString();
        return null;
    }

    @Override // widget.ListPopup
    public final void setAdapter(ListAdapter listAdapter) {
        // The cast means any ListAdapter that is not a PopupListAdapter fails here with a
        // ClassCastException.
        this.adapter = (PopupListAdapter) listAdapter;
        emptyString();
    }

    @Override // widget.ListPopup
    public final int getVerticalOffset() {
        return 0;
    }

    @Override // widget.ListPopup
    public final int getHorizontalOffset() {
        return 0;
    }

    @Override // widget.ListPopup
    public final void show(int textDirection, int textAlignment) {
        // Without an adapter there is nothing to list, so no dialog is built and anchor keeps its
        // previous value.
        if (this.adapter == null) {
            emptyString();
            return;
        }
        SpinnerView spinnerView = (SpinnerView) this.owner;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(spinnerView.getPopupContext());
        CharSequence title = (CharSequence) this.title;
        AlertParams alertParams = alertDialogBuilder.params;
        // A null title leaves the builder's default, so no title is set.
        if (title != null) {
            alertParams.title = title;
        }
        PopupListAdapter popupListAdapter = (PopupListAdapter) this.adapter;
        int selectedItemPosition = spinnerView.getSelectedItemPosition();
        alertParams.adapter = popupListAdapter;
        alertParams.clickListener = this;
        // Pre-checks the spinner's current position so the single-choice mark matches the spinner.
        alertParams.checkedItem = selectedItemPosition;
        alertParams.singleChoice = true;
        AppAlertDialog dialog = alertDialogBuilder.create();
        // Stored so that isShowing and dismiss act on this dialog.
        this.anchor = dialog;
        AlertController.RecycleListView listView = dialog.controller.listView;
        // Direction and alignment go onto the list view after create, when it exists, and before
        // show, so the first drawing uses them.
        ListViewHelper.setTextDirection(listView, textDirection);
        ListViewHelper.setTextAlignment(listView, textAlignment);
        dialog.show();
        emptyString();
    }

    @Override // widget.ListPopup
    public final void dismiss() {
        AppAlertDialog appAlertDialog = (AppAlertDialog) this.anchor;
        if (appAlertDialog != null) {
            appAlertDialog.dismiss();
            // Clearing the reference makes a second dismiss a no-op and makes isShowing return
            // false.
            this.anchor = null;
        }
        emptyString();
    }

    @Override // widget.ListPopup
    public final void setTitle(CharSequence title) {
        this.title = title;
        emptyString();
    }

    @Override // widget.ListPopup
    public final CharSequence getTitle() {
        CharSequence title = (CharSequence) this.title;
        emptyString();
        return title;
    }

    @Override // widget.ListPopup
    public final void logEventError(int value) {
        // Logs a fixed tag and message at error level; both strings are decoded on each call, and
        // the other three logging methods follow the same pattern.
        emptyString();
        VelocityTracker.obtain();
        String simpleName = StringDecoder.decodeUrl(decodeBase64(""));
        emptyString();
        ignore("", "");
        Log.e(simpleName, StringDecoder.decodeUrl(decodeBase64("")));
        emptyString();
    }

    @Override // widget.ListPopup
    public final void logStateError(int value) {
        emptyString();
        System.currentTimeMillis();
        String simpleName = StringDecoder.decodeUrl(decodeBase64(""));
        emptyString();
        ignore("", "");
        Log.e(simpleName, StringDecoder.decodeUrl(decodeBase64("")));
        emptyString();
    }

    @Override // widget.ListPopup
    public final void logError(int value) {
        emptyString();
        ignore("", "");
        String simpleName = StringDecoder.decodeUrl(decodeBase64(""));
        emptyString();
        ignore("", "");
        Log.e(simpleName, StringDecoder.decodeUrl(decodeBase64("")));
        emptyString();
    }

    @Override // widget.ListPopup
    public final void logDrawableError(Drawable drawable) {
        emptyString();
        String simpleName = StringDecoder.decodeUrl(decodeBase64(""));
        emptyString();
        SystemClock.uptimeMillis();
        Log.e(simpleName, StringDecoder.decodeUrl(decodeBase64("")));
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String message;
        Object owner = this.owner;
        switch (this.mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) this.title;
                // Trimmed so surrounding spaces neither count toward the six-character code nor
                // start the date suffix.
                String code = (((EditText) this.anchor).getText().toString()).trim();
                int length = code.length();
                emptyString();
                ignore("", "");
                // These three strings are decoded once and shared by the expired, success and
                // failure dialogs below.
                String errorMessage = StringDecoder.decodeUrl(decodeBase64(""));
                emptyString();
                ignore("", "");
                String buttonText = StringDecoder.decodeUrl(decodeBase64(""));
                emptyString();
                ignore("", "");
                String dialogTitle = StringDecoder.decodeUrl(decodeBase64(""));
                // Characters after the first six are a hex day count (a multiple of 23) added to a base date
                if (length > 6) {
                    String suffix = code.substring(6);
                    code = code.substring(0, 6);
                    Calendar calendar = Calendar.getInstance();
                    emptyString();
                    ignore("", "");
                    String baseDate = StringDecoder.decodeUrl(decodeBase64(""));
                    calendar.setTime(new Date(baseDate));
                    int days = -1;
                    try {
                        // Example: suffix "2e" is 46, and 46 % 23 is 0, so days becomes 2; suffix
                        // "2f" (47) or a non-hex suffix leaves days at -1.
                        int parseInt = Integer.parseInt(suffix, 16);
                        if (parseInt % 23 == 0) {
                            days = parseInt / 23;
                        }
                    } catch (NumberFormatException unused) {
                    }
                    // Field 6 is Calendar.DAY_OF_YEAR, so days are added to the base date; a
                    // rejected suffix moves one day before it.
                    calendar.add(6, days);
                    Date time = calendar.getTime();
                    // Only a date strictly after the current time passes; it is stored as
                    // Date.toString() text, and the success message wraps the same date in the
                    // decoded pattern.
                    if (time.compareTo(new Date()) > 0) {
                        String date = time.toString();
                        int flags = AppFlags.value;
                        SharedPreferences.Editor edit = browserActivity.getPreferences(0).edit();
                        emptyString();
                        ViewConfiguration.getLongPressTimeout();
                        edit.putString(StringDecoder.decodeUrl(decodeBase64("")), date);
                        // commit writes synchronously; its boolean result is not checked.
                        edit.commit();
                        emptyString();
                        ignore("", "");
                        StringBuilder append = new StringBuilder(StringDecoder.decodeUrl(decodeBase64("")));
                        emptyString();
                        ViewConfiguration.getLongPressTimeout();
                        String datePattern = StringDecoder.decodeUrl(decodeBase64(""));
                        append.append(new SimpleDateFormat(datePattern).format(time));
                        emptyString();
                        Locale.getDefault();
                        append.append(StringDecoder.decodeUrl(decodeBase64("")));
                        message = append.toString();
                    } else {
                        // A past or rejected expiry shows this dialog and returns before the hash
                        // check, so even a correct six-character prefix is refused.
                        AlertDialog expiredDialog = new AlertDialog.Builder(browserActivity).create();
                        expiredDialog.setMessage(errorMessage);
                        expiredDialog.setTitle(dialogTitle);
                        expiredDialog.setCancelable(false);
                        expiredDialog.setButton(-2, buttonText, new ChoiceClickListener(6));
                        expiredDialog.show();
                        emptyString();
                        return;
                    }
                } else {
                    // With six or fewer characters there is no date and a fixed message is used;
                    // the code stays as typed, so fewer than six characters cannot equal the
                    // six-character hash.
                    emptyString();
                    Locale.getDefault();
                    message = StringDecoder.decodeUrl(decodeBase64(""));
                }
                // The first six characters must match the start of the hex digest of the second field and the salt
                String idText = ((EditText) this.adapter).getText().toString();
                String salt = (String) owner;
                String hash;
                try {
                    String input = idText + salt;
                    emptyString();
                    VelocityTracker.obtain();
                    MessageDigest messageDigest = MessageDigest.getInstance("");
                    // getBytes() uses the platform default charset, so non-ASCII ID text hashes
                    // according to that charset.
                    byte[] bytes = input.getBytes();
                    Thread.currentThread();
                    messageDigest.update(bytes);
                    Executors.defaultThreadFactory();
                    byte[] digest = messageDigest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < digest.length; i++) {
                        // Adding 256 forces three hex digits, and substring(1) drops the leading
                        // 1: byte 0x0a gives 266, "10a", "0a"; byte -1 gives 255 + 256 = 511,
                        // "1ff", "ff".
                        sb.append(Integer.toString((digest[i] & 255) + 256, 16).substring(1));
                    }
                    // Six hex characters are the first three digest bytes, always in lowercase, so
                    // the case-sensitive equals below rejects an uppercase code.
                    hash = sb.toString().substring(0, 6);
                } catch (NoSuchAlgorithmException exception) {
                    exception.printStackTrace();
                    // A null hash makes equals return false, so a missing algorithm leads to the
                    // failure dialog.
                    hash = null;
                }
                if (code.equals(hash)) {
                    int flags = AppFlags.value;
                    // On a match, two preference writes follow, each through its own editor and
                    // commit: a decoded value under one key, then the value from
                    // DialogUtil.activationValue under another.
                    SharedPreferences.Editor edit = browserActivity.getPreferences(0).edit();
                    emptyString();
                    ignore("", "");
                    String key = StringDecoder.decodeUrl(decodeBase64(""));
                    emptyString();
                    System.currentTimeMillis();
                    edit.putString(key, decodeBase64(""));
                    edit.commit();
                    String activationValue = DialogUtil.activationValue(browserActivity);
                    SharedPreferences.Editor valueEdit = browserActivity.getPreferences(0).edit();
                    emptyString();
                    valueEdit.putString(StringDecoder.decodeUrl(decodeBase64("")), activationValue);
                    valueEdit.commit();
                    // Not cancelable, so the user must press the button; -2 is
                    // DialogInterface.BUTTON_NEGATIVE.
                    AlertDialog successDialog = new AlertDialog.Builder(browserActivity).create();
                    successDialog.setMessage(message);
                    successDialog.setTitle(dialogTitle);
                    successDialog.setCancelable(false);
                    // ChoiceClickListener is built with 6, 7 or 8 for the expired, success and
                    // failure dialogs.
                    successDialog.setButton(-2, buttonText, new ChoiceClickListener(7));
                    successDialog.show();
                } else {
                    AlertDialog failureDialog = new AlertDialog.Builder(browserActivity).create();
                    failureDialog.setMessage(errorMessage);
                    failureDialog.setTitle(dialogTitle);
                    failureDialog.setCancelable(false);
                    failureDialog.setButton(-2, buttonText, new ChoiceClickListener(8));
                    failureDialog.show();
                }
                emptyString();
                return;
            default:
                // Spinner mode: which is the position of the tapped list row.
                SpinnerView spinnerView = (SpinnerView) owner;
                // The selection changes before performItemClick, so a listener reads the new
                // position; the click is sent only when a listener is registered.
                spinnerView.setSelection(which);
                if (spinnerView.getOnItemClickListener() != null) {
                    // The item ID comes from the same adapter that filled the dialog, so position
                    // and ID match.
                    spinnerView.performItemClick(null, which, ((PopupListAdapter) this.adapter).getItemId(which));
                }
                // Closes the dialog and clears anchor once the selection has been applied.
                dismiss();
                emptyString();
                return;
        }
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void ignore(String first, String second) {
    }

    /**
     * Base64-decodes with flags 0 (DEFAULT) and builds a String with the default charset. It
     * splits the text and keeps the element at index 1; any exception, such as bad Base64 or too
     * few parts, returns the input unchanged.
     */
    public static String decodeBase64(String input) {
        String output;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decode = Base64.decode(input, 0);
            output = new String(decode);
            emptyString();
            Executors.defaultThreadFactory();
            String[] parts = output.split("");
            Executors.defaultThreadFactory();
            output = parts[1];
        } catch (Exception e) {
            emptyString();
            return input;
        }
        Thread.yield();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        Executors.defaultThreadFactory();
        // Turns each escaped quote (backslash then apostrophe) into a plain apostrophe.
        output = output.replace("\\'", "'");
        Looper.getMainLooper();
        emptyString();
        VelocityTracker.obtain();
        emptyString();
        System.currentTimeMillis();
        output = output.replace("", "\n");
        emptyString();
        ignore("", "");
        emptyString();
        Parcel.obtain();
        output = output.replace("", "");
        emptyString();
        return output;
    }

    /**
     * Returns the same empty literal on every call.
     */
    public static String emptyString() {
        return "";
    }
}
