package app.webview;

import android.content.DialogInterface;

// The plain button of a dialog, by mode
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public ChoiceClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default:
                dialog.dismiss();
        }
    }
}
