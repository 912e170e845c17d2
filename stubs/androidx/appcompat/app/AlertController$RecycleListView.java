// Stand-in for the AppCompat library's dialog list view (no served jar holds it in this form):
// a plain ListView under the name the code calls.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

public class AlertController$RecycleListView extends ListView {
    public AlertController$RecycleListView(Context context) {
        super(context);
    }
}
