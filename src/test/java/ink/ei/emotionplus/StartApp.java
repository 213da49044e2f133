/*
 * Walks the app's screens as a launch would. It builds each activity, runs queued main-thread work
 * once, prints the visible view tree depth first with two spaces of indent per level, and then
 * follows the activity that this screen started, stopping when there is none.
 */
package ink.ei.emotionplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app under Robolectric as Android would (the Application named in the
 * manifest, then the activity of the launcher intent) against the backend stand-in, and prints
 * each screen it opens. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The rule starts the backend and points the app's URLs at it before start runs, and it stops
     * the backend afterwards.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", backend stand-in at " + backend.server.url());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // With a condition that is always true, await idles the main looper once and returns,
            // so work posted during setup runs before the screen is printed.
            TestBackend.await(() -> true);
            System.out.println("\nScreen " + activity.getClass().getSimpleName() + " " + intent.getExtras());
            print(activity.getWindow().getDecorView(), "");
            // Null when the screen started nothing, which ends the loop; for example, MainActivity
            // with no signed-in user starts LoginActivity, so that screen is printed next.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any of its ancestors is not visible, so the login
        // panel and its children are left out while the panel is GONE.
        if (!view.isShown()) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
        }
        if (view instanceof WebView) {
            line += " loads " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
