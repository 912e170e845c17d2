/*
 * A Spinner subclass built from a context alone, which it passes unchanged to Spinner.
 */
package widget;

import android.content.Context;
import android.widget.Spinner;

// The spinner whose choices a DialogPopup shows in a dialog
public class SpinnerView extends Spinner {
    public SpinnerView(Context context) {
        super(context);
    }
}
