/*
 * Process-wide setup. When the application is created, it stores the application context and the
 * main thread id in static fields for other code. It then starts X5 initialisation with callbacks
 * that ignore both results.
 */
package app.browser;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.smtt.sdk.QbSdk;

public class AppInit extends Application {
    /**
     * Created when the class loads; posts work to the main thread, as AppFlags.handleSavedFile
     * does.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    public static Context appContext;
    public static boolean enabled;
    public static boolean debugMode;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // onCreate runs on the main thread, so Process.myTid gives that thread's id.
        mainThreadId = Process.myTid();
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {}

            @Override
            public void onViewInitFinished(boolean x5Ready) {}
        });
    }
}
