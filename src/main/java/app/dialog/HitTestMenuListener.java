/*
 * Handles a choice in the X5 image long-press menu.
 */
package app.dialog;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

// The X5 image menu (view, share, save, more): the first three fetch the image (ImageSaveTask)
public final class HitTestMenuListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener listener;
    public final WebView.HitTestResult result;

    public HitTestMenuListener(ImageLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Items 0 to 2 map straight onto ImageSaveTask's which, and higher items only close the
        // menu; result.getExtra() supplies the image URL, which is fetched on a new thread off the
        // UI.
        if (which < 3) {
            new Thread(new ImageSaveTask(result.getExtra(), listener.activity, which, 0)).start();
        }
        // Cancel rather than dismiss, so any cancel listener also runs.
        dialog.cancel();
    }
}
