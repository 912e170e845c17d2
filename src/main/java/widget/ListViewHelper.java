/*
 * Static helpers that pass a text direction or alignment constant unchanged to the given View's
 * own setter.
 */
package widget;

import android.view.View;

// Sets the text direction and alignment of a popup's list view
public final class ListViewHelper {
    public static void setTextDirection(View view, int textDirection) {
        view.setTextDirection(textDirection);
    }

    public static void setTextAlignment(View view, int textAlignment) {
        view.setTextAlignment(textAlignment);
    }
}
