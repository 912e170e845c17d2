/*
 * A plain View subclass whose only constructor passes the context and XML attributes straight to
 * View.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// The view DecodingView builds on
public class BaseView extends View {
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
