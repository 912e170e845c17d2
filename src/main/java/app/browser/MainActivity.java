package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;


import app.browser.view.DecodingWebView;

import app.webview.JsBridge;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends Activity {
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tag();
    }

    public static void verifyReplace(String replacement, String target) {}

    public DecodingWebView webView;

    public static String tag() {
        return "p4u12365pl9t3f7sbw3tsr7v7l7pnpauopbbc1chzcnue";
    }

    public MainActivity() {
        tag();
    }

    // Returns the second separator-delimited part of the Base64-decoded input, unescaped,
    // or the input itself if that part can't be read.
    public static String decodeText(String s) {
        String plain;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(s, 0);
            Collections.emptyList();
            String text = new String(bytes);
            tag();
            ViewConfiguration.getLongPressTimeout();
            String[] parts = text.split("\u016b\u01d8\u0111");
            Resources.getSystem();
            plain = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        ViewConfiguration.getLongPressTimeout();
        tag();
        Runtime.getRuntime();
        tag();
        Collections.emptyList();
        plain = plain.replace("\\'", "'");
        Collections.emptySet();
        tag();
        Calendar.getInstance();
        tag();
        verifyReplace("\n", "\n");
        plain = plain.replace("\\n", "\n");
        Locale.getDefault();
        tag();
        tag();
        ViewConfiguration.getLongPressTimeout();
        plain = plain.replace("\\r", "");
        Resources.getSystem();
        tag();
        return plain;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        tag();
        VelocityTracker.obtain();
        webView.loadUrl(StringDecoder.decodeUrl(decodeText("w7plxJPFq8eYxJF4NWJEdXNTTlkySEVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc1kySEVnOGVheDViRWp3PT3Fq8eYxJHHlGXEkw==")));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        JsBridge jsBridge = new JsBridge(this);
        tag();
        verifyReplace("x5zHlMSVxavHmMSRWnNlYXhJOWpZY1NEUVc1a2NtOXBaR05oeElQSG1HVEVrUT09xavHmMSRZmTEgQ==",
                "x5zHlMSVxavHmMSRWnNlYXhJOWpZY1NEUVc1a2NtOXBaR05oeElQSG1HVEVrUT09xavHmMSRZmTEgQ==");
        String jsBridgeName = StringDecoder.decodeUrl(decodeText("x5zHlMSVxavHmMSRWnNlYXhJOWpZY1NEUVc1a2NtOXBaR05oeElQSG1HVEVrUT09xavHmMSRZmTEgQ=="));
        webView.addJavascriptInterface(jsBridge, jsBridgeName);
        tag();
    }
}
