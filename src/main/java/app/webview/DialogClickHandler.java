package app.webview;

import android.content.DialogInterface;

// A dialog button that acts on its payload, by mode
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object payload;

    public DialogClickHandler(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default:
                dialog.dismiss();
        }
    }
}
