package ink.ei.emotionplus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ink.ei.emotionplus.MainApp;
import ink.ei.emotionplus.R;
import ink.ei.emotionplus.UserInfo;
import ink.ei.emotionplus.databinding.LoginPanelBinding;
import ink.ei.emotionplus.helper.WebInterface;
import ink.ei.emotionplus.login.Constants;
import ink.ei.emotionplus.login.LoginActivity;
import ink.ei.emotionplus.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * The launcher: the main web page, whose JavaScript calls WebInterface, under a login panel that
 * is shown when a call needs a signed-in user.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private static MainActivity instance;
    /**
     * Set when the user scrolls the page; WebInterface reads and clears it.
     */
    public boolean scrolled;
    public LoginPanelBinding loginBinding;
    private WebView webView;

    public static MainActivity getInstance() {
        return instance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        loginBinding = LoginPanelBinding.bind(findViewById(R.id.login_panel));
        loginBinding.backImage.setOnClickListener(v -> loginBinding.getRoot().setVisibility(View.GONE));
        loginBinding.loginButton.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebInterface(this), "android");
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> scrolled = true);
        loadMainPage();
        if (!isSignedIn()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("from_main", true));
        }
    }

    /**
     * Loads the main page, with the signed-in user's id and token as query parameters.
     */
    public void loadMainPage() {
        Uri.Builder url = Uri.parse(Constants.mainPageUrl).buildUpon();
        if (isSignedIn()) {
            UserInfo user = MainApp.getUserInfo();
            url.appendQueryParameter("userId", user.getUserId())
                    .appendQueryParameter("token", user.getToken());
        }
        webView.loadUrl(url.build().toString());
    }

    /**
     * Asks the backend whether the user owns the video; when not, and not silent, shows the price.
     * Called from the JavaScript bridge's thread.
     */
    public void checkEmotionPurchased(String videoId, boolean silent) {
        RxHttpFormParam request = userRequest("/purchased");
        if (request == null) {
            return;
        }
        request.add("videoId", videoId)
                .asString()
                .subscribe(result -> {
                    Log.d(TAG, "checkEmotionPurchased: " + result);
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    if (data != null && !data.optBoolean("purchased") && !silent) {
                        runOnUiThread(() -> getPrice(false));
                    }
                }, throwable -> Log.d(TAG, "checkEmotionPurchased: " + throwable));
    }

    /**
     * Asks the backend for the prices and, unless silent, shows them in a dialog.
     */
    public void getPrice(boolean silent) {
        RxHttpFormParam request = userRequest("/price");
        if (request == null) {
            return;
        }
        request.asString()
                .subscribe(result -> {
                    Log.d(TAG, "getPrice: " + result);
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    if (data == null || silent) {
                        return;
                    }
                    StringBuilder prices = new StringBuilder();
                    for (Iterator<String> plans = data.keys(); plans.hasNext(); ) {
                        String plan = plans.next();
                        prices.append(plan).append(": ¥").append(data.getString(plan)).append('\n');
                    }
                    runOnUiThread(() -> new AlertDialog.Builder(this)
                            .setTitle("购买")
                            .setMessage(prices.toString().trim())
                            .setPositiveButton(android.R.string.ok, null)
                            .show());
                }, throwable -> Log.d(TAG, "getPrice: " + throwable));
    }

    /**
     * A form post to the backend with the signed-in user's id and token; null, after showing the
     * login panel, when nobody is signed in.
     */
    private RxHttpFormParam userRequest(String path) {
        if (!isSignedIn()) {
            runOnUiThread(this::showLoginPanel);
            return null;
        }
        UserInfo user = MainApp.getUserInfo();
        return RxHttp.postForm(Constants.serverUrl + path)
                .add("userId", user.getUserId())
                .add("token", user.getToken());
    }

    private boolean isSignedIn() {
        return !TextUtils.isEmpty(MainApp.getUserInfo().getToken());
    }

    private void showLoginPanel() {
        loginBinding.getRoot().setVisibility(View.VISIBLE);
    }
}
