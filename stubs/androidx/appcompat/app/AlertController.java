// Stand-in for the AppCompat library's dialog controller (no served jar holds it in this form):
// only its list view, a plain ListView under the name the code calls.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

public class AlertController {
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }
    }
}
