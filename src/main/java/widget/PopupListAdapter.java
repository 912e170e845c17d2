package widget;

import android.widget.ListAdapter;

// The adapter of a SpinnerView's choices
public interface PopupListAdapter extends ListAdapter {
}
