/*
 * Uses PackageManager and ActivityManager to check whether a package is installed, whether this
 * app's process is in the foreground, and to bring this app's task back to the front. Both
 * front-moving methods first ask isRunningForeground and return false without acting when the app
 * is already in front.
 */
package ink.ei.emotionplus.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class SystemHelper {

    private static final String TAG = "SystemHelper";

    //验证包名是否是系统已安装应用
    public static boolean appIsExist(Context context, String packageName) {
        // packageName must be non-null, since trim is called on it; the trim only decides
        // blankness, and the match below uses the name exactly as given.
        if (!"".equals(packageName.trim())) {
            @SuppressLint("QueryPermissionsNeeded") List<PackageInfo> packageInfoList
                    = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo packageInfo : packageInfoList) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean setTopApp(Context context) {
        Log.d(TAG, "setTopApp: 0");
        if (!isRunningForeground(context)) {
            Log.d(TAG, "setTopApp: 1");
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans up to 100 running tasks and moves the first whose top activity belongs to this
            // package; it returns false if none matches.
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo task : taskList) {
                if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                    Log.d(TAG, "setTopApp: 2");
                    activityManager.moveTaskToFront(task.id, 0);
                    return true;
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean setTopAppByAppTask(Context context) {
        Log.d(TAG, "setTopApp: 0");
        if (!isRunningForeground(context)) {
            Log.d(TAG, "setTopApp: 1");
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Requires API 21; moves the first of this app's own tasks to the front without
            // searching for a particular one.
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            if (!appTasks.isEmpty()) {
                Log.d(TAG, "setTopApp: 2");
                appTasks.get(0).moveToFront();
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获取Android设备中所有正在运行的App
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            // Matches foreground importance on the app's main process name, so a foreground
            // secondary process does not count; a null process list means false.
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                // 遍历所有App找到当前
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                    // 当前App正在前台运行
                    return true;
                }
            }
        }
        return false;
    }

}
