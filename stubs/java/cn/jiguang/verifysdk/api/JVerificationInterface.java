// Stand-in for the operator one-tap sign-in SDK (not served here). It stands for the SDK and the
// phone's SIM: init succeeds; one-tap works when the device reports its own phone number; the
// tokens it hands out are "JV" + the number in URL-safe Base64, which the backend stand-in turns
// back into the number. It shows no auth page. Answers come on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class JVerificationInterface {
    private static final String OPERATOR = "SIM";
    private static boolean initSuccess;
    private static JVerifyUIConfig uiConfig;

    public static void init(Context context) {
        initSuccess = true;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        return phoneNumber(context) != null;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    /** Answers 6000 with a login token, or 6001 when the device has no phone number. */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        answer(context, listener, 6000, 6001);
    }

    /** Answers 2000 with a token, or 2001 when the device has no phone number. */
    public static void getToken(Context context, int timeout, VerifyListener listener) {
        answer(context, listener, 2000, 2001);
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(6004, "auth page dismissed"));
    }

    private static void answer(Context context, VerifyListener listener, int success, int failure) {
        String number = phoneNumber(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (number == null) {
                listener.onResult(failure, "no phone number on this device", null);
            } else {
                listener.onResult(success, "JV" + Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), OPERATOR);
            }
        });
    }

    private static String phoneNumber(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
