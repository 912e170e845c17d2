/*
 * Handles a dialog button by mode with a payload. Mode 1 opens a saved file in a viewer app, and
 * any other mode just dismisses the dialog.
 */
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
            case 1: // the saved-file dialog's "Open" (payload: ActionRunner mode 6, target the file): views the file
                // The payload is an ActionRunner. Its target is the File, and its own payload is
                // the Context that starts the viewer.
                java.io.File file = (java.io.File) ((app.action.ActionRunner) payload).target;
                String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                ((android.content.Context) ((app.action.ActionRunner) payload).payload).startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW)
                        .setDataAndType(android.net.Uri.fromFile(file), type == null ? "*/*" : type));
                break;
            case 2: // the update dialog's "No thanks" (payload: the update document's type): closes it
            default:
                dialog.dismiss();
        }
    }
}
