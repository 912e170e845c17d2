/*
 * Init only stores context and device type, dropping pushSecret.
 */
package com.umeng.commonsdk;

import android.content.Context;

// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure), which no Maven repository here serves:
// it only records that the app initialised it.
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static Context context;
    public static int deviceType;
    public static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.context = context;
        UMConfigure.deviceType = deviceType;
        initialized = true;
    }
}
