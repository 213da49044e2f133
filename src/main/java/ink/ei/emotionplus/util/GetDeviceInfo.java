/*
 * Reads device facts for reporting. Four of the methods return fixed Build fields, and the other
 * three query a system service through the given context on each call. No state is kept, so each
 * result reflects the moment of its call.
 */
package ink.ei.emotionplus.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.Formatter;

/**
 * Device facts for the log upload's snapshot.
 */
public class GetDeviceInfo {

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceROMVersion() {
        return Build.DISPLAY;
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Available memory, formatted for reading, e.g. "1.2 GB".
     */
    public static String getFreeMemory(Context context) {
        // getMemoryInfo fills this object in place, and availMem is a byte count until it is
        // formatted.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.availMem);
    }

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE", or "NONE" when offline.
     */
    public static String getAPNType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * Battery charge in percent.
     */
    public static int getBatteryLevel(Context context) {
        // getIntProperty can return Integer.MIN_VALUE when the device does not report capacity, so
        // callers may get that value instead of a percentage.
        return ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
