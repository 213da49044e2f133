/*
 * Runs one-tap phone-number login through the JVerification SDK and falls back to the in-app phone
 * entry screen when that fails. jumpToLogin makes sure the SDK is initialised, then opens the
 * styled auth page. On success, its callback passes the token to getPhoneNum, which trades it with
 * a backend for the number, stores the number in the singleton and asks the SDK for a fresh token
 * for LoginActivity.login. Failure paths go through toNativeLogin or finish the activity. Several
 * callbacks cast the Context to LoginActivity, so the flow expects to start from that activity.
 */
package ink.ei.emotionplus.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;

import com.blankj.utilcode.util.ViewUtils;

import ink.ei.emotionplus.MainApp;
import ink.ei.emotionplus.R;
import ink.ei.emotionplus.login.Constants;
import ink.ei.emotionplus.login.LoginActivity;
import ink.ei.emotionplus.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import rxhttp.wrapper.param.RxHttp;

public class LoginHelper {
    public static final String TAG = "LoginHelper";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public boolean isExecAuth = false;
    /**
     * Created on the first getInstance call and shared by all callers, so the number saved by
     * getPhoneNum can still be read through getPhone afterwards.
     */
    private static LoginHelper loginHelper;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public static LoginHelper getInstance() {
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        return loginHelper;
    }

    private LoginHelper() {
    }

    public boolean jumpToLogin(Context context) {
        boolean verifyEnable = false;
        int retryTime = 0;
        // Tries SDK init up to three times, pausing 200 ms after each try, so the calling thread
        // can block for about 600 ms plus init time. The outcome goes into the shared MainApp
        // flag, so later calls skip the loop once init has succeeded.
        while (!MainApp.isJGInitSuccess && retryTime < 3) {
            Log.d(TAG, "初始化一键登录");
            JVerificationInterface.init(context);
            MainApp.isJGInitSuccess = JVerificationInterface.isInitSuccess();
            Log.d(TAG, "初始化一键登录结果：" + MainApp.isJGInitSuccess);
            retryTime++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (MainApp.isJGInitSuccess) {
            // If the SDK reports one-tap auth as unavailable, no auth page opens and false tells
            // the caller to offer another way in.
            verifyEnable = JVerificationInterface.checkVerifyEnable(context);
            Log.d(TAG, "verifyEnable=" + verifyEnable);
            if (verifyEnable) {
                loginAuth(context);
            }
        }
        return verifyEnable;
    }

    private synchronized void loginAuth(Context context) {
        JVerificationInterface.setCustomUIWithConfig(getFullScreenPortraitConfig(context));
        LoginSettings settings = new LoginSettings();
        // Auto-finish is off, so the auth page stays open after the result and must be closed
        // explicitly; toNativeLogin does that through dismissLoginAuthActivity.
        settings.setAutoFinish(false);
        settings.setTimeout(10 * 1000);
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                Log.d(TAG, "onEvent: cmd: " + cmd + ", msg: " + msg);
            }
        });
        JVerificationInterface.loginAuth(context, settings, (code, token, operator) -> {
            Log.e(TAG, "onResult: code = " + code + ", operator = " + operator);
            // The branching touches activities, toasts and dialogs, so it is posted to the UI
            // thread rather than run in the SDK callback.
            ViewUtils.runOnUiThread(() -> {
                if (code == 6000) {// 登录成功
                    onLoginAuthSuccess(context, token);
                    Log.e(TAG, "onResult: loginSuccess");
                } else if (code == 6002) {//用户取消登录
                    ((LoginActivity)context).finish();
                } else {// 其他失败场景
                    Log.e(TAG, "onResult: loginError");
                    // The callback's second value is passed on as the message, and
                    // onLoginAuthFailed may swap it for a fixed text.
                    onLoginAuthFailed(context, code, token);
                }
            });
        });
    }

    private void onLoginAuthSuccess(Context context, String token) {
        getPhoneNum(context, token, Constants.mVerifyUrl);
    }

    private void onLoginAuthFailed(Context context, int code, String msg) {
        // Six known codes get a fixed readable message; any other code keeps the text passed in.
        // For example, 2005 always forwards the timeout text, whatever msg held.
        if (code == 2003) {
            msg = "网络连接不通";
        } else if (code == 2005) {
            msg = "请求超时";
        } else if (code == 2016) {
            msg = "当前网络环境不支持认证";
        } else if (code == 2010) {
            msg = "未开启读取手机状态权限";
        } else if (code == 6001) {
            msg = "获取loginToken失败";
        } else if (code == 6006) {
            msg = "预取号结果超时，需要重新预取号";
        }

        Log.i(TAG, code + ", " + msg + context.getClass().getSimpleName());
        // false for isHideRetry selects the branch with the failure toast and the manual entry
        // view, not the progress dialog.
        toNativeLogin(context, false, msg);
    }

    private void toNativeLogin(Context context) {
        toNativeLogin(context, true);
    }

    private void toNativeLogin(Context context, boolean isHideRetry) {
        toNativeLogin(context, isHideRetry, null);
    }

    private void toNativeLogin(Context context, boolean isHideRetry, String errorMsg) {
        // The SDK auth page is dismissed first on both branches, so the app's own screen is what
        // the user sees next.
        JVerificationInterface.dismissLoginAuthActivity(true, (code, desc) -> Log.d(TAG, "[dismissLoginAuthActivity] code = " + code + " desc = " + desc));
        if (!isHideRetry) {
            Log.d(TAG, "toNativeLogin: " + Thread.currentThread().getName());
            ((Activity) context).runOnUiThread(() -> {
                Log.d(TAG, "toNativeLogin: " + Thread.currentThread().getName());
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    Log.d(TAG, errorMsg);
                } else {
                    Log.d(TAG, "一键登录失败");
                }
                Toast.makeText(context, "一键登录失败", Toast.LENGTH_SHORT).show();
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).showInputPhoneView();
                }
            });
        } else {
            // In the shown code this branch is reached only from a resolved phone number: it casts
            // to LoginActivity and shows a progress dialog while the second token request runs.
            ViewUtils.runOnUiThread(() -> ((LoginActivity) context).showProgressDialog("登录中..."));
        }

    }

    private void getPhoneNum(Context context, String token, String url) {
        // Sends the SDK login token as a form field and expects a JSON body back; toasts in both
        // handlers are posted to the UI thread explicitly.
        RxHttp.postForm(url)
                .add("loginToken", token)
                .asString()
                .subscribe(response -> {
                    Log.d(TAG, "response :" + response);
                    JSONObject jsonObject = null;
                    try {
                        // A body that is not JSON leaves jsonObject null and falls to the last
                        // else, which shows the failure toast and the manual entry view.
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        // Success needs status 200, a data object and a non-empty phone. For
                        // example, {"status":200,"data":{}} makes optString return an empty
                        // string, so the failure branch runs.
                        int code = jsonObject.optInt("status");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 200 && data != null) {
                            String phone = data.optString("phone");
                            if (!TextUtils.isEmpty(phone)) {
                                Log.d(TAG, "getPhoneNum: " + phone);
                                // getInstance returns this same singleton, so getPhone returns the
                                // number later.
                                getInstance().phone = phone;
                                toNativeLogin(context);
                                // Requests a fresh SDK token with a 5000 ms timeout. Code 2000 is
                                // treated as success, and the token goes to LoginActivity.login
                                // together with the number and "local".
                                JVerificationInterface.getToken(context, 5000, (tokenCode, tokenContent, operator) -> {
                                    if (tokenCode == 2000) {
                                        Log.d(TAG, "operator = " + operator);
                                        if (context instanceof LoginActivity) {
                                            ((LoginActivity) context).login("local", phone, tokenContent);
                                        }
                                    } else {
                                        Toast.makeText(context, "一键登录失败", Toast.LENGTH_SHORT).show();
                                        // Runs the same code-to-message mapping as the first auth
                                        // step, then dismisses the auth page and shows the manual
                                        // entry view.
                                        onLoginAuthFailed(context, tokenCode, tokenContent);
                                        Log.d(TAG, "code=" + tokenCode + ", message=" + tokenContent);
                                    }
                                });
                            } else {
                                ViewUtils.runOnUiThread(() -> Toast.makeText(context, "一键登录失败", Toast.LENGTH_SHORT).show());
                                toNativeLogin(context, false);
                            }
                        } else {
                            Log.i(TAG, "获取号码失败：");
                            ViewUtils.runOnUiThread(() -> Toast.makeText(context, "一键登录失败", Toast.LENGTH_SHORT).show());
                            toNativeLogin(context, false);
                        }
                    } else {
                        ViewUtils.runOnUiThread(() -> Toast.makeText(context, "一键登录失败", Toast.LENGTH_SHORT).show());
                        toNativeLogin(context, false);
                    }
                }, throwable -> {
                    Log.d(TAG, "getPhoneNum: error " + throwable);

                    // Retry once against the fallback address
                    if (url.contains("login-api.example")) {
                        // The rewritten URL no longer contains the matched host, so a second
                        // network error takes the else branch instead of recursing again.
                        getPhoneNum(context, token, url.replace("login-api.example", "203.0.113.10"));
                    } else {
                        toNativeLogin(context, false);
                    }
                });
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28. If reading the density throws, the dp value comes back unscaled.
     */
    public int dp2Pix(final Context context, final float dp) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dp;
        }
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 将px值转换为dip或dp值
     */
    public int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 100 px at density 3 gives 33.33 + 0.5, which truncates to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Builds the look of the SDK auth page: logo, number field and login button positions, two
     * agreement links, and an extra text view that starts LoginActivity through
     * toNativeVerifyActivity.
     */
    public JVerifyUIConfig getFullScreenPortraitConfig(Context context) {

        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        builder.setSloganTextColor(0xFFD0D0D9);

        builder.setLogoOffsetY(103);
        builder.setNumFieldOffsetY(190); // 手机号栏相对屏幕y偏移

        // 隐私栏
        builder.setPrivacyState(true);

        builder.setLogoImgPath("ic_launcher_round");
        builder.setNavTransparent(true);
        builder.setNavReturnImgPath("btn_back");
        builder.setCheckedImgPath(null);


        // 手机号设置
        builder.setNumberColor(0xff222328);

        builder.setLogBtnImgPath("selector_brand_color_rect_radius_6");
        builder.setLogBtnTextColor(context.getResources().getColor(R.color.textColorPrimary));
        builder.setLogBtnText("本机号码一键登录");
        builder.setLogBtnOffsetY(255);
        builder.setLogBtnWidth(300);
        builder.setLogBtnHeight(45);

        // 协议文字设置
        builder.setAppPrivacyColor(0xffbbbcc5, 0xff8998ff);

        String tos = context.getString(R.string.tos);
        String privacy = context.getString(R.string.privacy);

        // Each agreement is shown in book-title brackets around its string resource. The checkbox
        // is hidden and the privacy state starts as true, so the user never has to tick anything.
        builder.setAppPrivacyOne("《" + privacy + "》", "https://app-site.example/emoji2/private.html");
        builder.setAppPrivacyTwo("《" + tos + "》", "https://app-site.example/emoji2/licence.html");
        builder.setPrivacyText("登录即表示同意", "");
        builder.setPrivacyCheckboxHidden(true);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyTextSize(12);

        // 其他手机登录的文本
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 控制控件的位置
        params.setMargins(0, dp2Pix(context, 360), 0, 0);
        // 对齐父控件
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // position in the center of the parent
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // The extra view sits 360 dp below the parent's top, centred horizontally. The margin goes
        // through dp2Pix because layout params take pixels.
        TextView tv = new TextView(context);
        tv.setText("其他手机号登录");
        tv.setGravity(Gravity.START);
        tv.setTextColor(Color.DKGRAY);
        tv.setLayoutParams(params);


        // The click handler uses the Context the SDK passes in, which shadows the one used to
        // build this config.
        builder.addCustomView(tv, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                toNativeVerifyActivity(context);
            }
        });

        return builder.build();
    }

    private void toNativeVerifyActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("use_phone", true);
        context.startActivity(intent);
    }

    public String decrypt(String content, String privateKeyStr) throws Exception {
        // Expects the key as Base64 of a PKCS#8-encoded RSA private key and the content as Base64
        // of one RSA block with PKCS#1 padding; a malformed key or block throws.
        byte[] keyBytes = Base64.getDecoder().decode(privateKeyStr);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] encryptedBytes = Base64.getDecoder().decode(content);

        // The plaintext bytes are read as US-ASCII, so any byte above 127 becomes a replacement
        // character.
        return new String(cipher.doFinal(encryptedBytes), StandardCharsets.US_ASCII);
    }
}
