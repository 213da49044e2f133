package ink.ei.emotionplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import ink.ei.emotionplus.login.Constants;
import ink.ei.emotionplus.login.LoginActivity;
import ink.ei.emotionplus.util.CommUtil;
import ink.ei.emotionplus.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.litepal.LitePal;
import org.litepal.LitePalDB;

import rxhttp.wrapper.param.RxHttp;

/**
 * A rule that starts the backend stand-in before each test, points every URL setting of the app
 * at it, and stops it afterwards.
 */
public final class TestBackend extends ExternalResource {
    public BackendServer server;
    /** Where the server stores the uploads. */
    public Path uploads;

    @Override
    protected void before() throws IOException {
        uploads = Files.createTempDirectory("uploads");
        server = new BackendServer(0, uploads);
        String url = server.url();
        LoginActivity.REQUEST_SMS = url + "/sms";
        LoginActivity.CHECK_SMS = url + "/checksms";
        Constants.serverUrl = url;
        Constants.mVerifyUrl = url + "/verify";
        Constants.mainPageUrl = url + "/index.html";
        Log.UPLOAD_LOG_URL = url + "/upload_log";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs the phone in through the backend and saves the user as LoginActivity.login does. */
    public void signIn(String phone) throws Exception {
        RxHttp.get(LoginActivity.REQUEST_SMS + "?pass=" + CommUtil.getPass() + "&phone=" + phone).asString().blockingFirst();
        String answer = RxHttp.postJson(Constants.serverUrl + "/login").add("loginType", "sms")
                .add("phone", phone).add("code", server.code(phone)).asString().blockingFirst();
        JSONObject data = new JSONObject(answer).getJSONObject("data");
        LitePal.use(LitePalDB.fromDefault(data.getString("id")));
        MainApp.getUserInfo().parseFromJson(data);
        MainApp.getUserInfo().save();
        MainApp.getContext().getSharedPreferences("emotion_plus", Context.MODE_PRIVATE).edit()
                .putString("userId", data.getString("id")).putString("token", data.getString("token")).apply();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
