/*
 * Pins the helpers' behaviour through their results alone: foreground checks and bringing the app
 * to the front, dp and px conversion at a known density, RSA decryption, and the missing-view
 * message of a binding. Each test sets up the emulated system state it needs, calls the helpers
 * and asserts exact values, so any change in return values, rounding or message text makes a test
 * fail.
 */
package ink.ei.emotionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import ink.ei.emotionplus.activity.MainActivity;
import ink.ei.emotionplus.databinding.TranslateErrorBinding;
import ink.ei.emotionplus.databinding.TranslateSuccessBinding;
import ink.ei.emotionplus.helper.LoginHelper;
import ink.ei.emotionplus.util.SystemHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppTask;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void systemHelperMovesTheAppForwardOnlyFromTheBackground() {
        assertTrue(SystemHelper.appIsExist(app, app.getPackageName()));
        // A blank package name must count as not installed.
        assertFalse(SystemHelper.appIsExist(app, " "));

        // The shadow lets the test choose what ActivityManager reports: one process for this app,
        // one task with MainActivity on top, and one app task.
        ShadowActivityManager activityManager = shadowOf(app.getSystemService(ActivityManager.class));
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getApplicationInfo().processName, 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        activityManager.setProcesses(List.of(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        activityManager.setTasks(List.of(task));
        activityManager.setAppTasks(List.of(ShadowAppTask.newInstance()));
        assertTrue(SystemHelper.isRunningForeground(app));
        // While the app is already in front, both ways of bringing it forward are expected to
        // return false.
        assertFalse(SystemHelper.setTopApp(app));
        assertFalse(SystemHelper.setTopAppByAppTask(app));

        // Setting the same process object to cached puts the app in the background, and after that
        // both calls are expected to return true.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(SystemHelper.isRunningForeground(app));
        assertTrue(SystemHelper.setTopApp(app));
        assertTrue(SystemHelper.setTopAppByAppTask(app));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndPxFollowTheDensityAndFallBackUnscaled() {
        LoginHelper helper = LoginHelper.getInstance();
        // xxhdpi is three pixels per dp, so 360 dp gives 1080 px and 300 px gives 100 dp.
        assertEquals(1080, helper.dp2Pix(app, 360));
        assertEquals(100, helper.px2dip(app, 300));
        // The test expects a wrapper around a null context to fall back to a factor of one, so
        // 360.4 dp gives 360 px.
        assertEquals(360, helper.dp2Pix(new ContextWrapper(null), 360.4f));
    }

    @Test
    public void decryptNeedsAPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // The cipher text is RSA with PKCS#1 padding, encoded as Base64.
        String content = Base64.getEncoder().encodeToString(cipher.doFinal("13800138000".getBytes(StandardCharsets.US_ASCII)));
        Base64.Encoder encoder = Base64.getEncoder();
        // The private key is passed as Base64 of its PKCS#8 encoding; passing the public key's
        // encoding in its place must throw.
        assertEquals("13800138000", LoginHelper.getInstance().decrypt(content, encoder.encodeToString(pair.getPrivate().getEncoded())));
        String publicKeyAsPrivate = encoder.encodeToString(pair.getPublic().getEncoded());
        assertThrows(Exception.class, () -> LoginHelper.getInstance().decrypt(content, publicKeyAsPrivate));
    }

    @Test
    public void translateBindingsInflateAndNameTheFirstMissingView() {
        LayoutInflater inflater = LayoutInflater.from(app);
        assertNotNull(TranslateErrorBinding.inflate(inflater).retryText);
        assertNotNull(TranslateSuccessBinding.inflate(inflater).useButton);
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> TranslateSuccessBinding.bind(new ConstraintLayout(app)));
        // The message carries the full resource name of the first id that the success binding
        // looks up.
        assertEquals("Missing required view with ID: ink.ei.emotionplus:id/content", error.getMessage());
    }
}
