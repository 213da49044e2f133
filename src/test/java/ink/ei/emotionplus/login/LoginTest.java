/*
 * Drives LoginActivity under Robolectric through its SMS and one-tap paths, with the TestBackend
 * rule answering requests and keeping the codes it sends. SMS tests fill the phone field, press
 * send and use await until the code panel shows, then read the real code from backend.server.
 * Success is checked three ways: the emotion_plus shared preferences, the per-user LitePal
 * database and the URL that MainActivity's WebView loaded last. One-tap tests grant
 * READ_PHONE_STATE and set the device's line number, because the one-tap SDK reads the number from
 * TelephonyManager. The last test checks that LicenceActivity shows the title and URL it is given
 * and finishes on back.
 */
package ink.ei.emotionplus.login;

import static ink.ei.emotionplus.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ink.ei.emotionplus.MainApp;
import ink.ei.emotionplus.R;
import ink.ei.emotionplus.TestBackend;
import ink.ei.emotionplus.UserInfo;
import ink.ei.emotionplus.activity.MainActivity;
import ink.ei.emotionplus.helper.WebInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Eleven digits; the length test expects longer input to be cut back to exactly this number.
     */
    private static final String PHONE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestBackend backend = new TestBackend();


    private LoginActivity open(Intent intent) {
        // setup runs create, start and resume, so the views exist and the first requests have
        // begun when this returns.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private LoginActivity openWithPhone() {
        // use_phone asks for the phone-number panel, so the tests that pass it go straight to SMS
        // login.
        return open(new Intent(app, LoginActivity.class).putExtra("use_phone", true));
    }

    private static void sendCode(LoginActivity login) throws InterruptedException {
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        login.findViewById(R.id.btn_send_code).performClick();
        // Sending is asynchronous; the code panel becoming visible shows that the backend has
        // answered and holds a code for PHONE.
        await(() -> login.findViewById(R.id.constraint_code).getVisibility() == View.VISIBLE);
    }

    private SharedPreferences prefs() {
        // This is the preferences file where the tests look for userId, token and
        // lastUploadFileName.
        return app.getSharedPreferences("emotion_plus", Context.MODE_PRIVATE);
    }

    @Test
    public void smsLoginFromTheMainPagePanelSignsInAndHidesThePanel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking a video while signed out is expected to show MainActivity's own login panel,
        // loginBinding.
        new WebInterface(main).onClickVideo("7");
        await(() -> main.loginBinding.getRoot().getVisibility() == View.VISIBLE);
        main.loginBinding.loginButton.performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        // MainActivity's start has already queued a LoginActivity intent with from_main, so that
        // intent and any unrelated ones are skipped until the one the panel's button started.
        while (!loginIntent.getComponent().getClassName().equals(LoginActivity.class.getName())
                || loginIntent.hasExtra("from_main")) {
            loginIntent = shadowOf(main).getNextStartedActivity();
        }

        LoginActivity login = open(loginIntent.putExtra("use_phone", true));
        assertEquals(View.VISIBLE, login.findViewById(R.id.constraint_phone).getVisibility());
        sendCode(login);
        Button repeat = login.findViewById(R.id.btn_repeat_send);
        // After a send, the resend button counts down from 60 seconds and stays disabled during
        // the countdown.
        assertEquals("重新发送（60s）", repeat.getText().toString());
        assertFalse(repeat.isEnabled());
        EditText code = login.findViewById(R.id.verification_code);
        // With only three characters of the code typed the login button stays hidden; it appears
        // once the whole code is typed.
        code.setText(backend.server.code(PHONE).substring(0, 3));
        assertEquals(View.GONE, login.findViewById(R.id.btn_login).getVisibility());
        code.setText(backend.server.code(PHONE));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);

        String userId = prefs().getString("userId", null);
        String token = prefs().getString("token", null);
        // The user's data is stored in a LitePal database named after the userId, so the saved
        // UserInfo has to be read from that database.
        LitePal.use(LitePalDB.fromDefault(userId));
        UserInfo saved = LitePal.findFirst(UserInfo.class);
        assertEquals(PHONE, saved.getPhone());
        assertEquals(token, saved.getToken());
        // On success the main WebView reloads the main page with userId and token as query
        // parameters, and the login panel is hidden.
        assertEquals(Constants.mainPageUrl + "?userId=" + userId + "&token=" + token,
                shadowOf((android.webkit.WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, main.loginBinding.getRoot().getVisibility());
    }

    @Test
    public void phoneInputIsCutToElevenDigitsAndCheckedBeforeSending() {
        LoginActivity login = openWithPhone();
        EditText phone = login.findViewById(R.id.phone);
        Button send = login.findViewById(R.id.btn_send_code);
        // Seven digits are too short, so sending stays disabled.
        phone.setText("1380013");
        assertFalse(send.isEnabled());
        // Fifteen digits are cut back to the first eleven, which match PHONE, and sending becomes
        // enabled.
        phone.setText("138001380001234");
        assertEquals(PHONE, phone.getText().toString());
        assertTrue(send.isEnabled());
        // Eleven digits are enough to enable the button, but this number fails the check made on
        // click, which toasts an error instead of sending.
        phone.setText("23800138000");
        send.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCodeToastsTheServersError() throws Exception {
        LoginActivity login = openWithPhone();
        sendCode(login);
        // Picks 0000, or 1111 when the real code happens to be 0000, so the typed code is always
        // wrong.
        String wrong = backend.server.code(PHONE).equals("0000") ? "1111" : "0000";
        ((EditText) login.findViewById(R.id.verification_code)).setText(wrong);
        login.findViewById(R.id.btn_login).performClick();
        // The toast carries the error text the backend returns; the activity stays open and no
        // token is stored.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(null, prefs().getString("token", null));
    }

    @Test
    public void oneTapLoginUsesTheDevicesNumber() throws Exception {
        // The one-tap SDK reads the line number through TelephonyManager, which needs this
        // permission; without it the device counts as having no number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13900139000");
        // Built first so that its WebView can show the reload a finished one-tap login causes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With from_main and a device number, sign-in needs no input, and the activity finishes
        // itself once it is done.
        LoginActivity login = open(new Intent(app, LoginActivity.class).putExtra("from_main", true));
        await(login::isFinishing);
        assertEquals("13900139000", MainApp.getUserInfo().getPhone());
        assertTrue(shadowOf((android.webkit.WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("&token=" + prefs().getString("token", null)));
    }

    @Test
    public void aNumberTheServerRejectsIsToastedOnTheUiThreadBeforeThePhonePanel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A number with the +86 country prefix, which the server is expected to reject, so one-tap
        // fails.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613900139000");
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        await(() -> login.findViewById(R.id.constraint_phone).getVisibility() == View.VISIBLE);
        // getPhoneNum's own toast and toNativeLogin's; a toast from the network thread would throw.
        assertEquals(2, ShadowToast.shownToastCount());
        // The latest toast is the one-tap failure message, and the phone panel is shown after it.
        assertEquals("一键登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANumberOneTapFallsBackToThePhonePanel() {
        // No permission is granted, so the device reports no number; the phone panel shows and the
        // code panel stays hidden.
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.constraint_phone).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.constraint_code).getVisibility());
    }

    @Test
    public void theLicencePageShowsItsTitleAndUrlAndGoesBack() {
        // LicenceActivity takes its top-bar title and the page it loads from the title and url
        // extras.
        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class,
                new Intent(app, LicenceActivity.class).putExtra("title", "用户协议")
                        .putExtra("url", "https://app-site.example/emoji2/licence.html")).setup().get();
        assertEquals("用户协议", ((android.widget.TextView) licence.findViewById(R.id.comm_text_top_center)).getText().toString());
        assertEquals("https://app-site.example/emoji2/licence.html",
                shadowOf((android.webkit.WebView) licence.findViewById(R.id.web_view)).getLastLoadedUrl());
        licence.findViewById(R.id.comm_text_top_back).performClick();
        // The back text in the top bar finishes the activity.
        assertTrue(licence.isFinishing());
    }
}
