/*
 * Robolectric tests for two pages. The first starts MainActivity, finds the JsBridge that the web
 * view registered under its decoded name, and checks that bridge calls do nothing without an X5
 * extension. It then swaps in a web view that returns a proxy extension recording invokeMiscMethod
 * arguments. The second starts FileChooserActivity and drives the chrome client's file choosers,
 * answering the chooser intent through the shadow activity to check a cancel, a pick and the
 * single-Uri callback.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import app.browser.view.DecodingWebView;
import app.webview.JsBridge;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    // M1: the page is loaded into the X5 web view of the layout, the bridge is added under its name;
    // a bridge call toasts and calls the X5 extension when there is one, and does nothing when there is none
    @Test
    public void videoPageLoadsAndBridgeCallsExtension() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getView gives the underlying android WebView, whose shadow records the loads and
        // JavaScript interfaces.
        ShadowWebView page = shadowOf((android.webkit.WebView) activity.webView.getView());
        assertNotNull(page.getLastLoadedUrl());
        String name = StringDecoder.decodeUrl(MainActivity.decodeText(
                "x5zHlMSVxavHmMSRWnNlYXhJOWpZY1NEUVc1a2NtOXBaR05oeElQSG1HVEVrUT09xavHmMSRZmTEgQ=="));
        JsBridge bridge = (JsBridge) page.getJavascriptInterface(name);
        // The bridge keeps the activity rather than the view, so swapping activity.webView below
        // changes which extension its calls reach.
        assertSame(activity, bridge.host);

        bridge.onX5ButtonClicked(); // no X5 core on this host: no extension, nothing shown
        assertEquals(0, ShadowToast.shownToastCount());

        List<Object[]> calls = new ArrayList<>();
        // A dynamic proxy implements the extension interface: every method returns null, and only
        // invokeMiscMethod calls are recorded with their arguments.
        IX5WebViewExtension extension = (IX5WebViewExtension) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IX5WebViewExtension.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("invokeMiscMethod")) {
                        calls.add(args);
                    }
                    return null;
                });
        // An anonymous DecodingWebView overrides getX5WebViewExtension to hand out the proxy.
        activity.webView = new DecodingWebView(activity, null) {
            @Override
            public IX5WebViewExtension getX5WebViewExtension() {
                return extension;
            }
        };
        bridge.onX5ButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onCustomButtonClicked();
        // Each of the four bridge methods shows one toast and makes one extension call.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(4, calls.size());
        // the hidden keys all read the same here: the last value put is the one sent
        assertEquals(2, ((Bundle) calls.get(0)[1]).getInt(""));
        assertEquals(1, ((Bundle) calls.get(1)[1]).getInt(""));
    }

    // F1: the page's file input opens the chooser; a picked file reaches the page's callback, a cancel gives none
    @Test
    public void fileChooserPageHandsPickedFileToPage() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView view = (android.webkit.WebView) activity.webView.getView();
        ShadowWebView page = shadowOf(view);
        assertNotNull(page.getLastLoadedUrl());
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> received = new ArrayList<>();

        // cancel: the page gets null, so its input can choose again
        assertTrue(page.getWebChromeClient().onShowFileChooser(view, received::add, null));
        // peek reads the started request without removing it, so the next line can still take it
        // and check request code 0.
        Intent chooser = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(0, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // receiveResult delivers the result to the activity as if the chooser had returned it.
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        // A cancel delivers a null array through the callback.
        assertNull(received.remove(0));

        // pick: the Uri reaches the page's callback once
        page.getWebChromeClient().onShowFileChooser(view, received::add, null);
        Uri picked = Uri.parse("content://media/external/file/7");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        assertEquals(1, received.size());
        assertEquals(picked, received.get(0)[0]);
        // After delivering, the activity clears its stored callback, so each result reaches the
        // page once.
        assertNull(activity.filePathCallback);

        // the legacy openFileChooser: the picked Uri reaches its one-Uri callback
        List<Uri> legacy = new ArrayList<>();
        // openFileChooser is the older entry point, taking a one-Uri callback, an accept type and
        // a capture string.
        activity.webView.getWebChromeClient().openFileChooser(legacy::add, "*/*", "");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // List.of(picked) checks that exactly one Uri arrived.
        assertEquals(List.of(picked), legacy);
    }
}
