/*
 * Builds an AppAlertDialog from an AlertParams that callers fill first. create copies the title,
 * message and each button only when its text is set, and always installs the cancel listener. When
 * items or an adapter are given, it builds a list view, shows it as the dialog's content and
 * records it in the dialog's controller. The list's click handler reads params.clickListener and
 * params.singleChoice at click time, so changes made to them after create still apply.
 */
package alert;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertController;

public final class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(android.content.Context context) {
        this.params = new AlertParams(context);
    }

    public AppAlertDialog create() {
        final AppAlertDialog dialog = new AppAlertDialog(params.context);
        if (params.title != null) dialog.setTitle(params.title);
        if (params.message != null) dialog.setMessage(params.message);
        if (params.positiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        if (params.negativeText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        dialog.setOnCancelListener(params.cancelListener);
        if (params.items != null || params.adapter != null) {
            AlertController.RecycleListView list = new AlertController.RecycleListView(params.context);
            // A given adapter wins over items; items alone are shown as single-line text rows.
            list.setAdapter(params.adapter != null ? params.adapter
                    : new ArrayAdapter<>(params.context, android.R.layout.simple_list_item_1, params.items));
            if (params.singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Starts the row at params.checkedItem as checked.
                list.setItemChecked(params.checkedItem, true);
            }
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (params.clickListener != null) params.clickListener.onClick(dialog, position);
                // Plain lists close after a tap, while single-choice lists stay open so the choice
                // can change; the listener gets the tapped position as which.
                if (!params.singleChoice) dialog.dismiss();
            });
            dialog.controller.listView = list;
            dialog.setView(list);
        }
        return dialog;
    }
}
