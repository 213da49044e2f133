/*
 * Runs phone login with an SMS code. onCreate hides both panes behind a loading dialog and lets
 * checkUseInput try a hand-off through LoginHelper; if that does not happen, the phone-entry pane
 * appears. Sending calls requestSms, which fetches a code, restarts a 60-second resend countdown
 * and switches to the code pane. The login button checks the code at CHECK_SMS; when that
 * succeeds, login() posts to the server, stores the user, tells MainActivity to load its main page
 * and leaves through agree(). A 10-second timeoutRunnable together with the isTimeout flag makes
 * late login replies be ignored, and the isInPause and isShowSoftkeyboard flags decide when the
 * keyboard may open.
 */
package ink.ei.emotionplus.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.umeng.analytics.MobclickAgent;

import ink.ei.emotionplus.MainApp;
import ink.ei.emotionplus.R;
import ink.ei.emotionplus.activity.MainActivity;
import ink.ei.emotionplus.databinding.ActivityLoginBinding;
import ink.ei.emotionplus.helper.LoginHelper;
import ink.ei.emotionplus.util.CommUtil;
import ink.ei.emotionplus.util.Log;
import ink.ei.emotionplus.util.SystemHelper;
import ink.ei.emotionplus.util.TimeCount;
import ink.ei.emotionplus.util.statusbar.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.LitePalDB;

import rxhttp.wrapper.param.RxHttp;

public class LoginActivity extends AppCompatActivity {
    /**
     * Queried with GET, with pass, phone and time added as query parameters by requestSms().
     */
    public static String REQUEST_SMS = "https://login.example/carbot/api/Index/sms" ;
    public static String CHECK_SMS = "https://login.example/carbot/api/Index/checksms";
    private static final String TAG = "LoginActivity";
    private Handler handler;
    private ProgressDialog dialog;
    private String phone;
    private TimeCount time;
    private Toast toast;
    private ActivityLoginBinding binding;
    private boolean use_phone;
    private boolean isHideAll;
    /**
     * Static, set true in onResume and false in onPause, so it reflects whether this screen is in
     * front.
     */
    public static boolean isInLogin;

    private void requestSms() {
        // Builds the request from CommUtil.getPass(), the phone last stored by the text watcher or
        // the send button, and the current time in milliseconds.
        String pass = CommUtil.getPass();
        requestSms(REQUEST_SMS +"?pass="+pass+"&phone="+ phone +"&time="+System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        StatusBarUtil.setTranslucentStatus(this, true);
        initLayout();
        handler = new Handler();
        // Countdown of 60 seconds that ticks every second; it keeps the resend button disabled
        // until onFinish enables it again.
        time = new TimeCount(60 * 1000, 1000);
        time.setTimeCountListener(new TimeCount.TimeCountListener() {
            @Override
            public void onFinish() {
                binding.btnRepeatSend.setText(getString(R.string.repeat_send));
                binding.btnRepeatSend.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time to whole seconds, e.g. 59500 ms gives 59.5, which
                // rounds to 60 and shows "（60s）".
                String msg = String.format("重新发送（%ds）",Math.round(millisUntilFinished / 1000f));
                binding.btnRepeatSend.setText(msg);
                binding.btnRepeatSend.setEnabled(false);
            }
        });
        use_phone = getIntent().getBooleanExtra("use_phone",false);
        // hideAll() must run before checkUseInput() so that isHideAll is true and the hand-off
        // through LoginHelper gets tried.
        hideAll();
        checkUseInput();
        // Runs after every layout pass, which keeps isShowSoftkeyboard current and resizes the
        // root as the keyboard opens or closes.
        binding.constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::decideSoftInputVisibility);
    }

    private boolean isShowSoftkeyboard = false;

    // Tracks whether the soft keyboard is open and fits the layout to the visible area
    private void decideSoftInputVisibility() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getWindow().getDecorView().getHeight();
        Log.d(TAG, "screenHeight:"+screenHeight);
        // The keyboard counts as open when the visible frame ends more than 15% of the decor view
        // above its bottom, e.g. decor 2000 px and r.bottom 1200 px; a navigation bar alone is less.
        isShowSoftkeyboard = (screenHeight - r.bottom) > screenHeight * 0.15;
        // The height is only written when it differs, because requestLayout triggers another
        // layout pass and would otherwise call this listener again without end.
        if(binding.constraintLayout.getLayoutParams().height != r.bottom){
            binding.constraintLayout.getLayoutParams().height = r.bottom;
            binding.constraintLayout.requestLayout();
        }
    }

    private void toast(String text){
        toast(text, Toast.LENGTH_SHORT);
    }

    private void toastLong(String text){
        toast(text,Toast.LENGTH_LONG);
    }

    private void toast(String text,int length){
        // Cancelling the previous toast lets a new message replace the old one at once instead of
        // waiting in a queue; it is shown 400 px above the bottom.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this,text,length);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER,0,400);
        toast.show();
    }

    private void initLayout(){
        binding.phone.setFocusable(true);
        binding.phone.setFocusableInTouchMode(true);
        binding.phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null)
                    return;
                String phone = s.toString();
                // Exactly 11 characters stores the number and enables sending. A 12th character is
                // cut off and the cursor moves to the end; that setText fires this watcher again
                // with 11 characters, which enables the button.
                if(phone.length() == 11) {
                    LoginActivity.this.phone = phone;
                    binding.btnSendCode.setEnabled(true);
                }else {
                    binding.btnSendCode.setEnabled(false);
                    if(phone.length() > 11){
                        phone = phone.substring(0,11);
                        binding.phone.setText(phone);
                        binding.phone.setSelection(phone.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.verificationCode.setTextChangeListener((s, start, before, count) -> {
            // Fewer than 4 characters keeps the resend button visible; 4 or more swaps it for the
            // login button.
            if(s.toString().length() < 4){
                binding.btnRepeatSend.setVisibility(View.VISIBLE);
                binding.btnLogin.setVisibility(View.GONE);
            }else {
                binding.btnRepeatSend.setVisibility(View.GONE);
                binding.btnLogin.setVisibility(View.VISIBLE);
            }
        });
        // The keyboard request is delayed 200 ms so the tap is handled before the input method is
        // asked to open.
        binding.verificationCode.setOnClickListener(view -> view.postDelayed(()-> showSoftInput(view),200));
        binding.btnSendCode.setOnClickListener(view -> {
            phone = binding.phone.getText().toString();
            // The number is read again here and checked with the library's simple mobile-number
            // pattern before any request is sent.
            if (RegexUtils.isMobileSimple(phone)){
                requestSms();
            }else {
                toast("请输入正确的手机号");
            }
        });
        binding.btnRepeatSend.setOnClickListener(view -> requestSms());
        binding.btnBack.setOnClickListener(view -> showInputPhoneView());
        binding.btnLogin.setOnClickListener(view -> {
            Editable sms = binding.verificationCode.getText();
            String smsCode = "";
            if (sms!=null) {
                smsCode = sms.toString();
            }
            if(TextUtils.isEmpty(smsCode)){
                toast("请输入验证码");
                return;
            }
            showProgressDialog("正在登录...");
            // The timeout is armed before the request. The check reply below disarms it on
            // failure, while on success login()'s reply disarms it.
            handler.postDelayed(timeoutRunnable,10 * 1000);
            isTimeout = false;
            String finalSmsCode = smsCode;
            RxHttp.postForm(CHECK_SMS)
                    .add("time",System.currentTimeMillis())
                    .add("phone",phone)
                    .add("sms", smsCode)
                    .asString()
                    .subscribe(result -> {
                        Log.d(TAG, "checksms onSuccess: "+result);
                        // The dialog closes before login() runs, so the login request itself goes
                        // on without a dialog on screen.
                        dismissDialog();
                        if (result != null) {
                            JSONObject object = new JSONObject(result);
                            if(object.has("code")){
                                int code = object.optInt("code");
                                // A code of 0 means the SMS code was accepted. Any other code
                                // shows a toast only if the reply carries an "err" text.
                                if(code == 0){
                                    login("sms",phone, finalSmsCode);
                                }else {
                                    handler.removeCallbacks(timeoutRunnable);
                                    if(object.has("err")){
                                        String err = object.getString("err");
                                        runOnUiThread(()-> toast(err));
                                    }
                                }
                            }
                        }
                    },throwable -> {
                        Log.d(TAG, "checksms onError: "+throwable);
                        handler.removeCallbacks(timeoutRunnable);
                        runOnUiThread(()-> toast("网络错误"));
                        dismissDialog();
                    });
        });
    }

    /**
     * Fires 10 s after the login button when not removed first. Setting isTimeout makes both of
     * login()'s callbacks return at once, so a late reply changes nothing.
     */
    Runnable timeoutRunnable = ()->{
        dismissDialog();
        isTimeout = true;
        toastLong("请求超时");
    };

    private boolean isTimeout = false;

    private boolean jumpedToLogin;

    /**
     * use_phone, or a hand-off that already happened, go straight to the phone pane. Otherwise,
     * while the phone pane shows or everything is hidden, LoginHelper may start another login
     * screen and return true. After such a hand-off jumpedToLogin stays true, so later calls, such
     * as the one from onActivityResult, show the phone pane.
     */
    private void checkUseInput(){
        if(use_phone){
            showInputPhoneView();
            return;
        }
        if(jumpedToLogin){
            showInputPhoneView();
            return;
        }
        if(binding.constraintPhone.isShown() || isHideAll) {
            jumpedToLogin = LoginHelper.getInstance().jumpToLogin(this);
            if (!jumpedToLogin) {
                showInputPhoneView();
            } else {
                KeyboardUtils.hideSoftInput(this);
            }
        }else {
            showInputPhoneView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:"+requestCode);
        // Only the result for request code 1000 re-runs checkUseInput().
        if (requestCode == 1000) {
            checkUseInput();
        }
    }

    private void agree(){
        Log.d(TAG, "agree: 0");
        KeyboardUtils.hideSoftInput(this);
        Log.d(TAG, "agree: 1");
        // With the "from_main" extra, MainActivity is started anew. Otherwise the app's task is
        // brought to the front and MainActivity's back image is clicked on the UI thread. Either
        // way this screen then finishes.
        if(getIntent().getBooleanExtra("from_main",false)){
            startActivity(new Intent(this,MainActivity.class));
        }else {
            runOnUiThread(()->{
                SystemHelper.setTopAppByAppTask(this);
                MainActivity.getInstance().loginBinding.backImage.performClick();
            });
        }
        finish();
    }

    private void requestSms(String url){
        // Posted through the handler because this method is also re-entered from the network error
        // callback below.
        handler.post(this::showProgressDialog);
        // Only the part before '?' is logged, so pass and phone stay out of the log.
        Log.d("Login", "requestSms:"+ url.split("\\?")[0]);

        RxHttp.get(url)
                .asString()
                .subscribe(s -> {
                    Log.d(TAG, "checksms onSuccess: "+s);
                    dismissDialog();
                    String msg = "未知错误";
                    boolean success = false;
                    try {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        // "OK" restarts the countdown, with cancel() before start() so it runs a
                        // full 60 s, and opens the code pane. Any other reply, or JSON that fails
                        // to parse, ends in a long toast with the "err" text or "未知错误".
                        if ("OK".equals(code)) {
                            success = true;
                            time.cancel();
                            time.start();
                            runOnUiThread(this::showVerificationCodeView);
                        } else if(object.has("err")) {
                            msg = object.getString("err");
                            String finalMsg = msg;
                            runOnUiThread(() -> toast(finalMsg));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!success) {
                        String finalMsg = msg;
                        runOnUiThread(() -> toastLong(finalMsg));
                    }
                },throwable -> {
                    Log.d(TAG, "request sms onError: "+throwable);
                    // Retry once against the server's IP when the host fails
                    if(url.contains("login.example")){
                        // The new URL no longer contains the host name, so a second failure takes
                        // the else branch and there is at most one retry.
                        requestSms(url.replace("login.example","203.0.113.10"));
                    }else {
                        dismissDialog();
                        runOnUiThread(()-> toast("网络异常，请重试"));
                    }
                });
    }

    public void showInputPhoneView(){
        Log.d(TAG, "showInputPhoneView");
        dismissDialog();
        // Panes are only switched when everything is hidden or the phone pane is not already
        // showing. This also clears the loading dialog state left by hideAll().
        if(isHideAll || !binding.constraintPhone.isShown()){
            binding.constraintPhone.setVisibility(View.VISIBLE);
            binding.constraintCode.setVisibility(View.GONE);
        }
        if (binding.phone.getText().length() == 11){
            binding.btnSendCode.setEnabled(true);
        }else {
            binding.btnSendCode.setEnabled(false);
            binding.phone.requestFocus();
        }
        isHideAll = false;
        if(!isInPause){
            // While paused the keyboard stays closed; onResume opens it later instead.
            KeyboardUtils.showSoftInput(binding.phone);
        }
        Log.d(TAG, "showInputPhoneView end");
    }

    private void showSoftInput(View view){
        ((InputMethodManager)getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE))
                .showSoftInput(view, 0);
        Log.d(TAG, "showSoftInput 显示软件盘");
    }

    /**
     * The "加载中..." dialog stays up until showInputPhoneView() or a login callback dismisses it.
     */
    private void hideAll() {
        binding.constraintCode.setVisibility(View.GONE);
        binding.constraintPhone.setVisibility(View.GONE);
        isHideAll = true;
        showProgressDialog("加载中...");
    }

    private void showVerificationCodeView(){
        if(!binding.constraintCode.isShown()){
            binding.constraintPhone.setVisibility(View.GONE);
            binding.constraintCode.setVisibility(View.VISIBLE);
        }
        // The code field is cleared and the resend button disabled so each new code starts from an
        // empty entry; the countdown's onTick keeps the button disabled.
        binding.textPhone.setText(phone);
        binding.verificationCode.setText("");
        binding.btnRepeatSend.setEnabled(false);
        binding.btnRepeatSend.setVisibility(View.VISIBLE);
        binding.btnLogin.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(binding.verificationCode);
        Log.d(TAG, "showVerificationCodeView 显示验证码键盘");
    }

    /**
     * The no-argument form is the one requestSms() posts, which is why its text is the
     * fetching-code message.
     */
    public void showProgressDialog() {
        showProgressDialog("正在获取验证码...");
    }

    public void showProgressDialog(String message){
        Log.d(TAG, "showProgressDialog:"+message);
        // A single dialog is reused. It is only shown while not already showing and while the
        // activity is neither finishing nor destroyed, since a window cannot be added then.
        if(dialog == null){
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage(message);
        if(!dialog.isShowing() && !isFinishing() && !isDestroyed()){
            dialog.show();
        }

    }

    public void dismissDialog() {
        Log.d(TAG, "dismissDialog");
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back from the code pane returns to the phone pane instead of leaving the screen.
        if(binding.constraintCode.isShown()){
            showInputPhoneView();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The 1 s delay lets the layout listener update isShowSoftkeyboard first. isInPause is
        // read when the delay ends, so pausing within that second stops the keyboard from opening.
        handler.postDelayed(() -> {
            Log.d(TAG, "isShowSoftkeyboard:"+ isShowSoftkeyboard +" isInPause:"+ isInPause);
            if(!isShowSoftkeyboard && !isInPause){
                if(binding.constraintPhone.isShown()){
                    binding.phone.callOnClick();
                    KeyboardUtils.showSoftInput(binding.phone);
                    Log.d(TAG, "显示手机号键盘");
                }else if ((binding.constraintCode.isShown())){
                    binding.verificationCode.callOnClick();
                    KeyboardUtils.showSoftInput(binding.verificationCode);
                    Log.d(TAG, "显示验证码键盘");
                }else {
                    KeyboardUtils.hideSoftInput(this);
                    Log.d(TAG, "隐藏键盘");
                }
            }
        },1000);
        isInPause = false;
        isInLogin = true;
        Log.d(TAG, "isHideSoftKeyBoardOnBack:"+isHideSoftKeyBoardOnBack);
    }

    private boolean isInPause;
    private boolean isHideSoftKeyBoardOnBack = false;

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: "+isShowSoftkeyboard);
        isInPause = true;
        isInLogin = false;
        // An open keyboard is closed when leaving, so it does not stay up over the next screen.
        if(isShowSoftkeyboard) {
            KeyboardUtils.hideSoftInput(this);
            isHideSoftKeyBoardOnBack = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        dismissDialog();
        // Cancelling the countdown stops onTick and onFinish from touching views after destroy.
        if(time != null){
            time.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying "from_background" is ignored and does not replace the current intent.
        if(intent.hasExtra("from_background")){
            return;
        }
        // Replacing the intent means later getIntent() reads, such as "from_main" in agree(), see
        // the new extras.
        setIntent(intent);
        use_phone = getIntent().getBooleanExtra("use_phone",false);
        if(use_phone){
            showInputPhoneView();
        }
    }

    /**
     * Posts JSON whose credential key is "token" for loginType "local" and "code" otherwise; the
     * button path passes "sms". On status 200 with a data object, the user is stored and the
     * screen closes. Other statuses only close the dialog. A network failure re-shows the phone
     * pane if everything is still hidden.
     */
    public void login(String loginType,String phone,String code){
        RxHttp.postJson(Constants.serverUrl + "/login")
                .add("loginType",loginType)
                .add("phone",phone)
                .add(loginType.equals("local") ? "token":"code",code)
                .asString()
                .subscribe(result -> {
                    Log.d(TAG, "login: "+result);
                    if(isTimeout){
                        return;
                    }
                    handler.removeCallbacks(timeoutRunnable);
                    JSONObject object = new JSONObject(result);
                    int status = object.optInt("status");
                    JSONObject data = object.optJSONObject("data");
                    if (status == 200 && data != null){
                        // The default LitePal setup is switched to a database named after the user
                        // id before the user info is saved, so the record goes into that user's
                        // database.
                        LitePal.use(LitePalDB.fromDefault(data.optString("id")));
                        MainApp.getUserInfo().parseFromJson(data);
                        MainApp.getUserInfo().save();
                        getSharedPreferences("emotion_plus",MODE_PRIVATE)
                                .edit()
                                .putString("userId",MainApp.getUserInfo().getUserId())
                                .putString("token",MainApp.getUserInfo().getToken())
                                .apply();
                        runOnUiThread(()->{
                            toast("登录成功");
                            MainActivity.getInstance().loadMainPage();
                        });

                        Map<String, Object> map = new HashMap<>();
                        map.put("login_type","phone");
                        // Records a "login" analytics event with login_type "phone" before agree()
                        // closes the screen.
                        MobclickAgent.onEventObject(this,"login",map);
                        agree();
                    }
                    dismissDialog();
                },throwable -> {
                    Log.d(TAG, "login: "+throwable);
                    if(isTimeout){
                        return;
                    }

                    handler.removeCallbacks(timeoutRunnable);
                    dismissDialog();
                    if(isHideAll){
                        showInputPhoneView();
                    }
                });

    }
}
