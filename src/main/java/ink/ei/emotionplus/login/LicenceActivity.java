/*
 * Shows a web page inside the app under a title bar with a back button. The launching Intent
 * supplies the page address in the "url" extra and the heading in the "title" extra. onCreate sets
 * up a see-through status bar and binds the layout. It then installs a WebViewClient whose
 * overrides only log each loading event and hand it on to the default behaviour, and finally loads
 * the address. onDestroy tears the WebView down once the activity goes away.
 */
package ink.ei.emotionplus.login;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ink.ei.emotionplus.databinding.ActivityLicenceBinding;
import ink.ei.emotionplus.util.Log;
import ink.ei.emotionplus.util.statusbar.StatusBarUtil;

public class LicenceActivity extends AppCompatActivity {
    private static final String TAG = "LicenceActivity";

    private ActivityLicenceBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is drawn under the status bar and the bar is made translucent, so the
        // layout's own top bar fills the space.
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        StatusBarUtil.setTranslucentStatus(this, true);
        binding = ActivityLicenceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.commTextTopBack.setOnClickListener(v -> finish());
        // With no "title" extra, getStringExtra gives null and the heading shows empty.
        binding.commTextTopCenter.setText(getIntent().getStringExtra("title"));
        // The client is installed before loadUrl below so that the first page's events already
        // pass through these logging overrides.
        binding.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource:"+url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "onReceivedHttpError:"+errorResponse.getStatusCode());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.d(TAG, "onReceivedSslError err:"+error.getUrl()+" "+error.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url:"+url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted=>"+url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished=>"+url);
            }

            // Only logs the loss of the renderer and leaves the decision on what happens next to
            // the default result.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                Log.d(TAG, "onRenderProcessGone=>"+detail.toString());
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError=>errorCode:"+
                        errorCode+" description:"+description+" failingUrl"+failingUrl);
            }
        });
        binding.webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() so the WebView releases its internals with
        // nothing still attached.
        if(binding.webView != null){
            binding.webView.removeAllViews();
            binding.webView.destroy();
        }
    }
}
