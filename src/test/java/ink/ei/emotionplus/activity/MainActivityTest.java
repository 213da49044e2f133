/*
 * Drives MainActivity under Robolectric, with the TestBackend rule answering its requests, and
 * checks three things. With nobody signed in, a launch loads the main page, registers a
 * WebInterface as the "android" JavaScript interface and starts LoginActivity with from_main set.
 * With a user signed in, WebInterface calls clear the scrolled flag and show the price and mine
 * dialogs. MainApp.onCreate reads the signed-in user back from storage. One test swaps the RxJava
 * I/O scheduler, and tearDown resets it after every test.
 */
package ink.ei.emotionplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import ink.ei.emotionplus.MainApp;
import ink.ei.emotionplus.R;
import ink.ei.emotionplus.TestBackend;
import ink.ei.emotionplus.helper.WebInterface;
import ink.ei.emotionplus.login.Constants;
import ink.ei.emotionplus.login.LoginActivity;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * RuntimeEnvironment gives the application built for the current test; the last test casts it
     * to MainApp, so the manifest's application class has to be MainApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestBackend backend = new TestBackend();

    @After
    public void tearDown() {
        // RxJavaPlugins handlers are static, so without this reset the trampoline I/O scheduler
        // from the bridge test would stay in place for later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void theLauncherIntentWithNobodySignedInOpensLoginFromMain() {
        // Resolves the launcher activity the way a home screen would, so this also checks that the
        // manifest makes MainActivity the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView webView = main.findViewById(R.id.web_view);
        assertEquals(Constants.mainPageUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof WebInterface);
        // Takes the next intent the activity recorded as started; after a signed-out setup it is
        // expected to be the login screen.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // from_main marks a login opened by MainActivity itself; LoginTest's one-tap test opens
        // LoginActivity with the same extra.
        assertTrue(login.getBooleanExtra("from_main", false));
    }

    @Test
    public void theBridgeChecksPurchasesAndShowsThePrice() throws Exception {
        backend.signIn("13700137000");
        // Requests run on the calling thread, so each bridge call has answered when it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With someone signed in, setup starts no activity, so no login screen opens.
        assertNull(shadowOf(main).getNextStartedActivity());
        WebInterface bridge = new WebInterface(main);

        // Asking for video 2 opens no dialog, while video 3 below shows the prices, so the id
        // asked for decides whether the purchase prompt appears.
        bridge.onGetNextVideo("2");
        assertNull(ShadowDialog.getLatestDialog());

        // Scrolling the WebView by 300 px sets main.scrolled; the next bridge call is expected to
        // clear it.
        main.findViewById(R.id.web_view).scrollTo(0, 300);
        assertTrue(main.scrolled);
        bridge.onGetNextVideo("3");
        assertFalse(main.scrolled);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message lists the two plans one per line, month first and then year.
        assertEquals("month: ¥6.00\nyear: ¥60.00", message.getText().toString());

        // Clears the recorded dialogs so that getLatestDialog can only return the one
        // onClickMineIcon opens.
        ShadowDialog.reset();
        bridge.onClickMineIcon();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The flag is set by hand, without scrolling, to check that onNotFoundNextVideo also
        // clears it.
        main.scrolled = true;
        bridge.onNotFoundNextVideo();
        assertFalse(main.scrolled);
    }

    @Test
    public void theSignedInUserIsReadBackAtStart() throws Exception {
        backend.signIn("13600136000");
        // Captures the token signIn stored before onCreate runs a second time.
        String token = MainApp.getUserInfo().getToken();
        ((MainApp) app).onCreate();
        // After onCreate runs again, the same token and the phone number given to signIn are still
        // there, so the user is read back rather than cleared.
        assertEquals(token, MainApp.getUserInfo().getToken());
        assertEquals("13600136000", MainApp.getUserInfo().getPhone());
    }
}
