/*
 * Callback interface that receives the Typeface once it has finished loading.
 */
package widget;

import android.graphics.Typeface;

// Told when a typeface has loaded (ActionRunner mode 14)
public interface TypefaceCallback {
    void onTypefaceLoaded(Typeface typeface);
}
