/*
 * Routes the app's log calls into XLog, which initXLog sets up to write each entry to files named
 * by timestamp in a log folder under the external cache dir. Each line is encrypted with AESUtils,
 * and files whose last change is older than five days are cleaned. The level methods only add an
 * optional tag prefix and pass the text on. uploadLog later reads that folder, picks the finished
 * files not yet sent, zips them, adds a device snapshot and posts them with RxHttp, retrying once
 * on a second host. An optional UploadListener follows each stage, and currentLogFileName shares
 * the name of the file being written.
 */
package ink.ei.emotionplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.BackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;

import ink.ei.emotionplus.MainApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.RxHttp;

public class Log {

    private static final String TAG = "Log";
    /**
     * Upload endpoint; on a failed post, sendLog swaps this host name for a fixed address and
     * tries once more, and only while the URL still holds that host.
     */
    public static String UPLOAD_LOG_URL = "https://logs.example/debug/index/index/upload_log";

    /**
     * Set by the file name generator whenever XLog asks for a name, and read by uploadLog to add
     * the file still being written; it stays null until a first name is generated.
     */
    private static String currentLogFileName;

    public static String getCurrentLogFileName() {
        return currentLogFileName;
    }

    /**
     * Builds names in the pattern yy-MM-dd-HH-mm-ss.log in the default time zone; every field is
     * two digits, so sorting the names as strings puts them in time order, which uploadLog relies
     * on.
     */
    private static String createNewLogFileName(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timeMillis)) + ".log";
    }

    public static void initXLog() {
        // 日志输出级别：VERBOSE < DEBUG < INFO < WARN < ERROR < NONE
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(LogLevel.ALL) // 指定日志级别，低于该级别的日志将不会被打印
                .tag("")
                .threadFormatter(thread -> "Thread: " + thread.getId())
                .build();

        // Files go to the log folder of the external cache dir, the same folder uploadLog lists;
        // the clean strategy's age is 1000*60*60*24*5 = 432,000,000 ms, which is five days.
        Printer filePrinter = new FilePrinter.Builder(
                new File(MainApp.getContext().getExternalCacheDir().getAbsolutePath(), "log").getPath())
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public boolean isFileNameChangeable() {
                        // Reporting the name as fixed lets the printer keep appending to the file
                        // it first named instead of asking for a new name on each entry.
                        return false;
                    }
                    @Override
                    public String generateFileName(int logLevel, long timestamp) {
                        currentLogFileName = createNewLogFileName(timestamp);
                        return currentLogFileName;
                    }
                })
                .backupStrategy(new BackupStrategy() {
                    @Override
                    public boolean shouldBackup(File file) {
                        // A file is never backed up however large it grows; old files leave only
                        // through the clean strategy.
                        return false;
                    }
                })
                .cleanStrategy(new FileLastModifiedCleanStrategy(1000 * 60 * 60 * 24 * 5L))
                .flattener((timeMillis, level, tag, message) -> {
                    // Each entry becomes "MM-dd HH:mm:ss:SSS | message" before encryption; level
                    // and tag are dropped here, so a tag survives only through the prefix that
                    // getLogString adds.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.US);
                    sdf.setTimeZone(TimeZone.getDefault());
                    return AESUtils.encrypt(sdf.format(new Date(timeMillis))
                            + " | " + message);
                })
                .build();

        // Installs the configuration and file printer globally; every level method below writes
        // through it.
        XLog.init(config, filePrinter);
    }

    public static void v(String message) {
        v(null, message);
    }

    /**
     * A null message is dropped without logging; the one-argument overloads of every level pass a
     * null tag.
     */
    public static void v(String tag, String message) {
        if (message != null) {
            XLog.v(getLogString(tag, message));
        }
    }

    public static void d(String message) {
        d(null, message);
    }

    public static void d(String tag, String message) {
        if (message != null) {
            XLog.d(getLogString(tag, message));
        }
    }

    public static void i(String message) {
        i(null, message);
    }

    public static void i(String tag, String message) {
        if (message != null) {
            XLog.i(getLogString(tag, message));
        }
    }

    /**
     * Example: tag "Sys" and message "ok" give "Sys: ok"; a null or empty tag gives just "ok".
     */
    private static String getLogString(String tag, String message) {
        return !TextUtils.isEmpty(tag) ? tag + ": " + message : message;
    }

    public static void w(String message) {
        w(null, message);
    }

    public static void w(String tag, String message) {
        if (message != null) {
            XLog.w(getLogString(tag, message));
        }
    }

    public static void e(String message) {
        e(null, message);
    }

    public static void e(String tag, String message) {
        if (message != null) {
            XLog.e(getLogString(tag, message));
        }
    }

    public static void uploadLog() {
        uploadLog(null);
    }

    /**
     * Needs at least two files, because the newest name is treated as the file still being written
     * and is left out of the scan. Example: files a<b<c<d with b recorded as the last upload gives
     * [c]; with no record, only c is taken. With a listener, the live file d is then appended.
     */
    public static void uploadLog(final UploadListener uploadListener) {
        File[] logFiles = new File(MainApp.getContext().getExternalCacheDir().getAbsolutePath() + "/log").listFiles();
        if (logFiles != null && logFiles.length > 1) {
            // Names sort in time order, so index length-1 is the newest file and length-2 the
            // newest finished one.
            Arrays.sort(logFiles);
            final File zipFile = new File(MainApp.getContext().getExternalCacheDir().getAbsolutePath(), "log.zip");
            // An old archive is removed so the zip holds only this run's files.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            final List<File> files = new ArrayList<>();
            final SharedPreferences sharedPreferences
                    = MainApp.getContext().getSharedPreferences("emotion_plus", Context.MODE_PRIVATE);
            String lastUploadFileName = sharedPreferences.getString("lastUploadFileName", null);
            if (lastUploadFileName != null) {
                // Walks back from the newest finished file and stops at the recorded one, so files
                // collects unsent files newest first; if the recorded name is gone, every finished
                // file is taken.
                for (int i = logFiles.length - 2; i >= 0; i--) {
                    if (logFiles[i].getName().equals(lastUploadFileName)) {
                        // 此文件已上传过
                        break;
                    } else {
                        files.add(logFiles[i]);
                    }
                }
            } else {
                // Without a record, only the latest finished file is sent, not the whole backlog.
                files.add(logFiles[logFiles.length - 2]);
            }

            // Only listener-driven uploads add the live file; its name comes from
            // currentLogFileName and must exist on disk as a regular file.
            if (uploadListener != null) {
                if (!TextUtils.isEmpty(getCurrentLogFileName())) {
                    File currentLogFile = new File(MainApp.getContext().getExternalCacheDir().getAbsolutePath()
                            + "/log/" + getCurrentLogFileName());
                    if (currentLogFile.exists() && currentLogFile.isFile()) {
                        files.add(currentLogFile);
                    }
                }
            }
            // Having nothing new to send still ends with onUploadCompleted, so a listener is not
            // left waiting.
            if (files.isEmpty()) {
                d(TAG, "未找到可上传的日志文件");
                if (uploadListener != null) {
                    uploadListener.onUploadCompleted();
                }
            } else {
                // ZipManager's callbacks drive the listener's zip stages, and the upload starts
                // only from onFinish with success.
                ZipManager.zip(files, zipFile.getAbsolutePath(),
                        new IZipCallback() {
                            @Override
                            public void onStart() {
                                d(TAG, "onStart: ");
                                if (uploadListener != null) {
                                    uploadListener.onStartZip();
                                }
                            }

                            @Override
                            public void onProgress(int percentDone) {
                                d(TAG, "onProgress: " + percentDone);
                                if (uploadListener != null) {
                                    uploadListener.onZipProgress(percentDone);
                                }
                            }

                            @Override
                            public void onFinish(boolean success) {
                                d(TAG, "onFinish: " + success);
                                if (uploadListener != null) {
                                    uploadListener.onZipCompleted();
                                }
                                if (success) {
                                    // A JSONException skips the remaining snapshot fields, but the
                                    // upload still goes ahead; missing package info drops only the
                                    // app version.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("设备品牌", GetDeviceInfo.getDeviceManufacturer());
                                        jsonObject.put("设备型号", GetDeviceInfo.getDeviceModel());
                                        jsonObject.put("ROM版本", GetDeviceInfo.getDeviceROMVersion());
                                        jsonObject.put("Android版本", GetDeviceInfo.getDeviceAndroidVersion());
                                        jsonObject.put("剩余内存", GetDeviceInfo.getFreeMemory(MainApp.getContext()));
                                        jsonObject.put("网络类型", GetDeviceInfo.getAPNType(MainApp.getContext()));
                                        jsonObject.put("剩余电量", GetDeviceInfo.getBatteryLevel(MainApp.getContext()));
                                        try {
                                            jsonObject.put("APP版本"
                                                    , MainApp.getContext().getPackageManager().getPackageInfo(
                                                            MainApp.getContext().getPackageName(), 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // An empty.wav file is created if absent so the audio part of
                                    // the form has a file to point to; a failure to create it is
                                    // only printed.
                                    File audioFile = new File(MainApp.getContext().getExternalCacheDir().getAbsolutePath()
                                            + "/empty.wav");
                                    if (!audioFile.exists()) {
                                        try {
                                            audioFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (uploadListener != null) {
                                        uploadListener.onStartUpload();
                                    }
                                    sendLog(UPLOAD_LOG_URL, files, zipFile, audioFile, jsonObject, uploadListener, sharedPreferences);
                                } else {
                                    // A failed zip ends the run with onUploadCompleted, not
                                    // onUploadError.
                                    d(TAG, "压缩失败");
                                    if (uploadListener != null) {
                                        uploadListener.onUploadCompleted();
                                    }
                                }
                            }
                        });
            }
        } else {
            // An empty or unreadable folder, or one holding a single file (the live one), counts
            // as having no logs.
            d(TAG, "无日志");
            if (uploadListener != null) {
                uploadListener.onUploadCompleted();
            }
        }
    }

    /**
     * Posts the zip with the snapshot and fixed form fields and reports upload progress to the
     * listener. On success, files.get(0), the newest file sent, is stored as lastUploadFileName
     * only when there is no listener, so listener uploads never move that mark and get
     * onUploadCompleted instead.
     */
    private static void sendLog(String apiUrl, final List<File> files, final File zipFile, File audioFile,
                                JSONObject jsonObject, final UploadListener uploadListener,
                                final SharedPreferences sharedPreferences) {
        // The phone field uses the user's phone unless it is null or the text "null", otherwise
        // the user id, and always ends with a trailing "e".
        RxHttp.postForm(apiUrl)
                .add("phone", (MainApp.getUserInfo().getPhone() != null && !MainApp.getUserInfo().getPhone().equals("null")
                        ? MainApp.getUserInfo().getPhone() : MainApp.getUserInfo().getUserId()) + "e")
                .addFile("log", zipFile)
                .addFile("audio", audioFile)
                .add("audio_txt", "")
                .add("snapshot", jsonObject.toString())
                .add("step_list", "")
                .add("bug_url", "")
                .add("encrypt", 1)
                .add("app", 1)
                .upload((Progress progress) -> {
            d(TAG, "uploadProgress: progress" + progress.getProgress());
            if (uploadListener != null) {
                uploadListener.onUploadProgress(progress.getProgress());
            }
        }).asString().subscribe((String s) -> {
            d(TAG, "onSuccess: " + s);
            if (uploadListener != null) {
                uploadListener.onUploadCompleted();
            } else {
                sharedPreferences.edit().putString("lastUploadFileName", files.get(0).getName()).apply();
            }
        }, (Throwable throwable) -> {
            d(TAG, "onError: " + throwable);
            // On the first failure the host is swapped for a fixed address and the same payload is
            // sent again; the new URL no longer holds the host, so a second failure ends with
            // onUploadError. Without a listener, failures are only logged.
            if (apiUrl.contains("logs.example")) {
                sendLog(apiUrl.replace("logs.example", "203.0.113.10"),
                        files, zipFile, audioFile, jsonObject, uploadListener, sharedPreferences);
            } else {
                if (uploadListener != null) {
                    uploadListener.onUploadError();
                }
            }
        });
    }

    /**
     * Stages arrive as onStartZip, onZipProgress, onZipCompleted, onStartUpload, onUploadProgress,
     * then onUploadCompleted or onUploadError; early exits jump straight to onUploadCompleted.
     */
    public interface UploadListener {
        void onStartZip();
        void onZipProgress(int progress);
        void onZipCompleted();
        void onStartUpload();
        void onUploadProgress(int progress);
        void onUploadCompleted();
        void onUploadError();
    }

}
