/*
 * A platform AlertDialog with a Controller that keeps the list view AlertDialogBuilder set as
 * content, so callers can reach it later.
 */
package alert;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

public final class AppAlertDialog extends AlertDialog {
    public final Controller controller = new Controller();

    public AppAlertDialog(Context context) {
        super(context);
    }

    public static final class Controller {
        public AlertController.RecycleListView listView;
    }
}
