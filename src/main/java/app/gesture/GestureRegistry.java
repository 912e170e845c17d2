/*
 * Connects the decoder to the viewfinder: each point the decoder reports, from whatever thread it
 * calls on, is queued on PreviewView, which shows it for one redraw.
 */
package app.gesture;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import app.browser.core.flash.view.PreviewView;

// Passes the points the decoder finds to the viewfinder
public final class GestureRegistry implements ResultPointCallback {
    public final PreviewView previewView;

    public GestureRegistry(PreviewView previewView) {
        this.previewView = previewView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        previewView.addPossibleResultPoint(point);
    }
}
