/*
 * Describes the popup a spinner shows its choices in. Callers set the adapter and title, show it
 * with a text direction and alignment, and read its offsets, background and showing state. They
 * dismiss it and report errors through the four log methods.
 */
package widget;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

// The popup a SpinnerView shows its choices in (DialogPopup mode 1)
public interface ListPopup {
    boolean isShowing();

    Drawable getBackground();

    void setAdapter(ListAdapter listAdapter);

    int getVerticalOffset();

    int getHorizontalOffset();

    void show(int textDirection, int textAlignment);

    void dismiss();

    void setTitle(CharSequence title);

    CharSequence getTitle();

    void logEventError(int value);

    void logStateError(int value);

    void logError(int value);

    void logDrawableError(Drawable drawable);
}
