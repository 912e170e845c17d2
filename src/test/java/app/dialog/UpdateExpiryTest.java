/*
 * Robolectric tests for BrowserActivity's start-up dialogs: activation, expiry and the daily
 * update check. start can write a stored date into the activity's preferences before setup,
 * because the check reads it during creation, and then runs the looper. Dialogs are told apart by
 * the type of listener on a given button, read by reflection from the AlertDialog controller's
 * button message, and field reads the activation view's children by index. The update test counts
 * requests to a local HTTP server that the check reaches from a background thread, so waitFor
 * polls with real sleeps.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.webview.ChoiceClickListener;

// B14 update check, B16 expiry and activation; every start begins behind the activation check
@RunWith(RobolectricTestRunner.class)
public class UpdateExpiryTest {
    HttpServer server;

    @After
    public void reset() {
        // Restores the static update settings and stops the server, so later tests run with update
        // checks off.
        AppConfig.updateEnabled = false;
        AppConfig.updateUrl = "";
        AppConfig.updateForced = false;
        if (server != null) server.stop(0);
    }

    static BrowserActivity start(String storedDate) {
        // get before setup returns the activity before it is created, so its preferences can be
        // written ahead of onCreate.
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class);
        if (storedDate != null) {
            // the stored date, under the (hidden) key BrowserActivity's date check reads
            c.get().getPreferences(0).edit().putString(StringDecoder.decodeUrl(BrowserActivity.decodeText("")), storedDate).commit();
        }
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    // the listener set on a dialog button (AlertDialog keeps it in its controller's button message)
    static Object button(Dialog d, String which) {
        // Fields such as mButtonPositiveMessage hold the Message sent on click, and its obj is the
        // listener passed for that button.
        Message m = ReflectionHelpers.getField(ReflectionHelpers.getField(d, "mAlert"), "mButton" + which + "Message");
        return m == null ? null : m.obj;
    }

    static AlertDialog shown(Class<?> type, String which) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns the first showing AlertDialog whose given button carries a listener of the
            // given type, or null if there is none.
            if (d instanceof AlertDialog && d.isShowing() && type.isInstance(button(d, which))) return (AlertDialog) d;
        }
        return null;
    }

    static EditText field(AlertDialog activation, int index) {
        ViewGroup view = ReflectionHelpers.getField(ReflectionHelpers.getField(activation, "mAlert"), "mView");
        // The tests read index 2 as the device id field and index 4 as the code input; a different
        // child order makes the EditText cast fail.
        return (EditText) view.getChildAt(index);
    }

    @Test
    public void firstStartShowsActivationWithDeviceIdAndWrongCodeEndsInFailure() {
        BrowserActivity a = start(null);
        AlertDialog activation = shown(DialogPopup.class, "Positive");
        assertNotNull(activation);
        // Activation cannot be cancelled, so the user has to act on it.
        assertFalse(shadowOf(activation).isCancelable());
        assertEquals(DialogUtil.getDeviceHash(a), field(activation, 2).getText().toString());
        assertTrue(button(activation, "Negative") instanceof app.webview.ActionDialogListener);

        // A six-character code with no day suffix, which the check rejects.
        field(activation, 4).setText("123456");
        activation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activation.isShowing());
        AlertDialog failure = shown(ChoiceClickListener.class, "Negative");
        assertNotNull(failure);
        // The failure dialog's negative listener runs mode 8.
        assertEquals(8, ((ChoiceClickListener) button(failure, "Negative")).mode);
        assertFalse(shadowOf(failure).isCancelable());
        // A rejected code stores nothing in the activity's preferences.
        assertTrue(a.getPreferences(0).getAll().isEmpty());
    }

    @Test
    public void storedPastDateShowsExpiredDialogAndItsButtonTheActivation() {
        // A date long past skips activation and first shows the expired dialog, whose negative
        // button leads on to activation.
        BrowserActivity a = start("1/1/2000");
        assertNull(shown(DialogPopup.class, "Positive"));
        AlertDialog expired = shown(UpdateClickListener.class, "Negative");
        assertNotNull(expired);
        assertFalse(shadowOf(expired).isCancelable());
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(DialogPopup.class, "Positive"));
    }

    @Test
    public void storedFutureDateShowsRemainingToastThenActivation() {
        // A future date shows one toast with the remaining time and goes on to activation without
        // the expired dialog.
        start("1/1/2999");
        assertNull(shown(UpdateClickListener.class, "Negative"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotNull(shown(DialogPopup.class, "Positive"));
    }

    @Test
    public void updateCheckReachesServerOnceADayUnlessForced() throws Exception {
        // An AtomicInteger, because the server's handler thread increments the count while the
        // test thread reads it.
        AtomicInteger hits = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", ex -> {
            byte[] body = "<update><version>99</version></update>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Counted after the response is written, so waitFor sees a hit only once the request
            // has completed.
            hits.incrementAndGet();
        });
        server.start();
        AppConfig.updateEnabled = true;
        AppConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";

        BrowserActivity a = start(null);
        // The first start has no stored day, so the check contacts the server once.
        waitFor(hits, 1);
        // today's date under the (hidden) name and key UpdateChecker reads
        String name = StringDecoder.decodeUrl(UpdateChecker.decodeEncodedText(""));
        // Writing today's date in the default locale's date format marks today as already checked.
        a.getSharedPreferences(name, 0).edit().putString(StringDecoder.decodeUrl(UpdateChecker.decodeEncodedText("")),
                DateFormat.getDateInstance().format(new Date())).commit();
        start(null);
        // A half-second real sleep gives any extra request time to arrive before the count is
        // checked.
        Thread.sleep(500);
        assertEquals(1, hits.get());
        // updateForced makes the check run despite today's stored date, so the count reaches 2.
        AppConfig.updateForced = true;
        start(null);
        waitFor(hits, 2);
    }

    static void waitFor(AtomicInteger hits, int n) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all, then asserts the exact count, so an
        // extra hit also fails.
        for (int i = 0; i < 100 && hits.get() < n; i++) Thread.sleep(50);
        assertEquals(n, hits.get());
    }

    // Rules. The code's day-count suffix is read only after the (hidden, here empty) base date is parsed:
    // a longer code throws there, stores nothing and passes nothing.
    @Test
    public void codeWithDaySuffixStopsAtHiddenBaseDate() {
        BrowserActivity a = start(null);
        AlertDialog activation = shown(DialogPopup.class, "Positive");
        // 23 * 30 = 690, which is "2b2" in hex, appended as the day-count suffix.
        field(activation, 4).setText("123456" + Integer.toHexString(23 * 30));
        DialogPopup check = (DialogPopup) button(activation, "Positive");
        // onClick is called directly rather than through performClick, so the thrown exception
        // reaches assertThrows.
        assertThrows(IllegalArgumentException.class, () -> check.onClick(activation, DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.getPreferences(0).getAll().isEmpty());
        assertNull(shown(ChoiceClickListener.class, "Negative"));
    }

    // With the (hidden) digest name unknown, getDeviceHash falls back to the secure setting joined with the serial
    @Test
    public void deviceHashIsSecureSettingAndSerial() {
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).get();
        // Writes the secure setting under the key getDeviceHash reads; the expected hash is that
        // value with Build.SERIAL appended.
        Settings.Secure.putString(a.getContentResolver(), StringDecoder.decodeUrl(DialogUtil.decodeString("")), "a1b2");
        assertEquals("a1b2" + Build.SERIAL, DialogUtil.getDeviceHash(a));
    }
}
