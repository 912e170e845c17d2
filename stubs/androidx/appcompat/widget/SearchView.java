// Stand-in for AppCompat's SearchView (no served jar holds it in this form): a view with the
// focus-change listener field that TitleFocusListener's search-view mode reads.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    /**
     * Public here; AppCompat's is private, set by setOnQueryTextFocusChangeListener.
     */
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
