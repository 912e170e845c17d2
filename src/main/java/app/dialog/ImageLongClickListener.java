/*
 * Handles long presses on a TouchWebView. Once BrowserActivity confirms storage permission, it
 * hit-tests the press. For images and image anchors it shows a single-choice menu of four string
 * resources, which HitTestMenuListener acts on. Other targets return false, so the long press is
 * left unconsumed. decodeString follows the same steps as DialogUtil's, with its own separator and
 * extra newline and carriage-return handling.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity;
import app.browser.R;
import app.touch.TouchWebView;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;

public final class ImageLongClickListener implements View.OnLongClickListener {
    public final Activity activity; /* 主界面 */
    /**
     * Its hit-test result at press time decides whether the menu appears and what
     * HitTestMenuListener acts on.
     */
    public final TouchWebView webView;

    public ImageLongClickListener(Activity activity, TouchWebView webView) {
        this.activity = activity;
        this.webView = webView;
        emptyString();
    }

    @Override
    public final boolean onLongClick(View v) {

        // Without storage permission the press is left unconsumed and no menu opens.
        if (!((BrowserActivity) activity).ensureStoragePermission()) {
            return false;
        }

        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) { //IMAGE_TYPE

            // With the menu turned off, image presses are still consumed, so no other long-press
            // handling runs for them.
            if(!AppConfig.imageMenuEnabled) {
                return true;
            }

            // 创建提示框
            DialogUtil.requestPermissions(activity);

            // The array order fixes the index HitTestMenuListener receives for each choice; item 0
            // starts checked.
            String[] menu = new String[]{activity.getString(R.string.page_menu_view_image),
                                         activity.getString(R.string.main_menu_share),
                                         activity.getString(R.string.page_menu_save_image),
                                         activity.getString(R.string.main_menu_more)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The listener gets the hit-test result captured now, so a choice acts on the pressed
            // image even if a later hit test would differ.
            builder.setSingleChoiceItems(menu, 0, new HitTestMenuListener(this, result));
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true); /* 设置这个Dialog可以按"返回键"取消 */
            alertDialog.setTitle(activity.getString(R.string.page_menu_other)); /* 标题：其他选项 */
            alertDialog.show();

            return true;
        }

        // Links, text and empty areas fall through here unconsumed.
        return false;
    }

    public static String emptyString() {
        return "yq8vz9v72hs2m711nuegd1abe5rxrgbbmkkk8tp2lo";
    }

    public static void where(String s1, String s2) {}

    /**
     * Like DialogUtil.decodeString, but after unescaping quotes it turns literal backslash-n into
     * a newline and removes literal backslash-r. Any failure returns the input unchanged.
     */
    public static String decodeString(String str) {
        String after;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Calendar.getInstance();
            String decoded = new String(bytes);
            emptyString();
            Runtime.getRuntime();
            // Fewer than two pieces makes parts[1] throw, and the catch then returns the original
            // input.
            String[] parts = decoded.split("\u00f9\ue7c8\u0113");
            Looper.getMainLooper();
            after = parts[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        Thread.yield();
        emptyString();
        where("\\'", "\\'");
        emptyString();
        where("'", "'");
        String afterReplace = after.replace("\\'", "'");
        Collections.emptyList();
        emptyString();
        Parcel.obtain();
        emptyString();
        where("\n", "\n");
        String afterReplace2 = afterReplace.replace("\\n", "\n");
        emptyString();
        where("\\r", "\\r");
        emptyString();
        String afterReplace3 = afterReplace2.replace("\\r", "");
        emptyString();
        return afterReplace3;
    }
}
