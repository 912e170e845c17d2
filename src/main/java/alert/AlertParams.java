/*
 * A mutable holder filled field by field before AlertDialogBuilder.create reads it; any text left
 * null leaves its part out of the dialog.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

// What an AlertDialogBuilder puts in its dialog
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;
    public CharSequence[] items;
    /**
     * Takes precedence over items when both are set.
     */
    public ListAdapter adapter;
    public DialogInterface.OnClickListener clickListener;
    /**
     * Default -1, kept unless a caller sets the row to check in single-choice mode.
     */
    public int checkedItem = -1;
    public boolean singleChoice;

    public AlertParams(Context context) {
        this.context = context;
    }
}
