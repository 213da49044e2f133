package ink.ei.emotionplus;

import android.app.Application;
import android.content.Context;

import ink.ei.emotionplus.util.Log;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

public class MainApp extends Application {
    private static final String TAG = "MainApp";
    private static Context context;
    private static UserInfo userInfo;
    /**
     * Set by LoginHelper once the one-tap SDK has initialised.
     */
    public static boolean isJGInitSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // XLog throws before it is initialised, so this comes before any Log call.
        Log.initXLog();
        LitePal.initialize(this);
        // The user saved at the last login lives in the database named after its id.
        String userId = getSharedPreferences("emotion_plus", MODE_PRIVATE).getString("userId", null);
        userInfo = null;
        if (userId != null) {
            LitePal.use(LitePalDB.fromDefault(userId));
            userInfo = LitePal.findFirst(UserInfo.class);
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Log.d(TAG, "onCreate: user " + userInfo.getUserId());
    }

    public static Context getContext() {
        return context;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }
}
