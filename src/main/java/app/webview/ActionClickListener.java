/*
 * One click listener class serves many browser buttons, and mode picks the button at construction.
 * Each click finds the active web view by testing currentContainer against DecodingWebView, then
 * sends back, forward or reload to x5WebView or to systemWebView. Other modes dismiss or show the
 * menu popup, load the home URL, or start another screen.
 */
package app.webview;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.browser.BrowserActivity;
import app.browser.view.DecodingWebView;
import app.flash.activity.FlashlightActivity;

// Browser buttons: 0 close, 3 menu home, 4 back, 5 forward, 6 menu refresh, 7 menu, 8 home, 9 refresh,
// 10 logo (scanner), 11 offline retry, 12 offline refresh, 13/14 offline options (network settings)
public final class ActionClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public ActionClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        BrowserActivity a = this.activity;
        // Modes that touch a web view use this flag to pick the field DelayHandler set; the other
        // field may be unset.
        boolean x5 = a.currentContainer instanceof DecodingWebView;
        // Modes 1 and 2 and any unlisted value fall through the switch and do nothing.
        switch (this.mode) {
            case 0:
                a.finish();
                break;
            case 3:
                a.menuPopup.dismiss();
                a.loadUrl(a.homeUrl);
                break;
            case 4:
                // Moves back only when history allows it; the navigation buttons are refreshed
                // either way.
                if (x5 ? a.x5WebView.canGoBack() : a.systemWebView.canGoBack()) {
                    if (x5) a.x5WebView.goBack(); else a.systemWebView.goBack();
                }
                a.updateNavButtons();
                break;
            case 5:
                if (x5 ? a.x5WebView.canGoForward() : a.systemWebView.canGoForward()) {
                    if (x5) a.x5WebView.goForward(); else a.systemWebView.goForward();
                }
                a.updateNavButtons();
                break;
            case 6:
                a.menuPopup.dismiss();
                // then refresh, as 9
            case 9:
                // Shared by the refresh button and the menu's refresh item.
                if (x5) a.x5WebView.reload(); else a.systemWebView.reload();
                break;
            case 7:
                a.menuPopup.showAsDropDown(a.menuButton);
                break;
            case 8:
                a.loadUrl(a.homeUrl);
                break;
            case 10:
                a.startActivity(new Intent(a, FlashlightActivity.class));
                break;
            case 11:
                // Retry opens a new browser screen and finishes this one, so the whole setup runs
                // again from the start.
                a.startActivity(new Intent(a, BrowserActivity.class));
                a.finish();
                break;
            case 12:
                // The offline layer is hidden before the reload, so the page shows again.
                a.offlineLayer.setVisibility(View.GONE);
                if (x5) a.x5WebView.reload(); else a.systemWebView.reload();
                break;
            case 13:
                // Settings screens are started with no result expected back.
                a.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 14:
                a.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
        }
    }
}
