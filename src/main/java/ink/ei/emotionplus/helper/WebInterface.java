/*
 * Takes calls from a WebView page's JavaScript and forwards video and icon events to the hosting
 * MainActivity. Several methods cast the stored context to MainActivity, so it must be one; the
 * rest only log. Scroll state is shared through MainActivity.scrolled, which onGetNextVideo reads
 * and clears and onNotFoundNextVideo clears.
 */
package ink.ei.emotionplus.helper;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ViewUtils;

import ink.ei.emotionplus.activity.MainActivity;
import ink.ei.emotionplus.util.Log;

public class WebInterface {

    private static final String TAG = "WebInterface";
    private final Context context;

    public WebInterface(Context context) {
        this.context = context;
    }

    /**
     * JavaScript calls these methods on a WebView background thread; onClickMineIcon is the only
     * one here that posts its work to the UI thread.
     */
    @JavascriptInterface
    public void onClickVideo(String videoId) {
        Log.d(TAG, "onClickVideo: " + videoId);
        ((MainActivity) context).checkEmotionPurchased(videoId, false);
    }

    @JavascriptInterface
    public void onGetVideoInfo(String videoInfo) {
        Log.d(TAG, "onGetVideoInfo: " + videoInfo);
    }

    @JavascriptInterface
    public void onClickWalletIcon() {
        Log.d(TAG, "onClickWalletIcon: ");
    }

    @JavascriptInterface
    public void onClickMineIcon() {
        Log.d(TAG, "onClickMineIcon: ");
        // getPrice runs on the UI thread, not on the JavaScript bridge thread this method is
        // called on.
        ViewUtils.runOnUiThread(() -> ((MainActivity) context).getPrice(false));
    }

    @JavascriptInterface
    public void onScrollUpFromScreenBottom() {
        Log.d(TAG, "onScrollUpFromScreenBottom: ");
    }

    @JavascriptInterface
    public void onGetPreVideo(String videoId) {
        Log.d(TAG, "onGetPreVideo: " + videoId);
        ((MainActivity) context).checkEmotionPurchased(videoId, false);
    }

    @JavascriptInterface
    public void onGetNextVideo(String videoId) {
        Log.d(TAG, "onGetNextVideo: " + videoId);
        // The scroll flag is used once: after a scroll, the next video is checked with false and
        // the flag is cleared; any other next-video event is checked with true.
        if (((MainActivity) context).scrolled) {
            ((MainActivity) context).scrolled = false;
            ((MainActivity) context).checkEmotionPurchased(videoId, false);

        } else {
            ((MainActivity) context).checkEmotionPurchased(videoId, true);

        }
    }

    @JavascriptInterface
    public void onNotFoundPreVideo() {
        Log.d(TAG, "onNotFoundPreVideo: ");
    }

    @JavascriptInterface
    public void onNotFoundNextVideo() {
        Log.d(TAG, "onNotFoundNextVideo: ");
        ((MainActivity) context).scrolled = false;
    }
}
