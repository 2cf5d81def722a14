/*
 * Shows a web page full screen in a WebView. The URL comes from the starting intent's "url" string
 * extra and is loaded once in onCreate. Every later navigation goes through the custom
 * WebViewClient, which sends a few paths and URL prefixes to another app through ACTION_VIEW and
 * keeps all other pages here. Page script can end the activity through the object registered as
 * NativeCall.
 */
package io.altalor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public class ActivityWebview extends Activity {
    private int uiOption;
    private WebView webView;
    private View decorView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowToFullscreen();
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);

        String url = getIntent().getStringExtra("url");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Every load skips the HTTP cache, so each page is fetched fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setEnableSmoothTransition(true);

        // Page script calls this as NativeCall.closeWebView(); only methods marked
        // @JavascriptInterface are exposed to it.
        webView.addJavascriptInterface(new JavascriptObject(), "NativeCall");
        webView.setWebViewClient(webViewClient);
        webView.setVerticalScrollBarEnabled(true);

        webView.loadUrl(url);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Always returns true, because matched URLs are launched as an intent and all others are
        // loaded explicitly with view.loadUrl. Example: a path such as /user/invite/42 contains
        // "/invite", so it opens outside, while /ranking matches nothing and stays here.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // These pages are opened outside the WebView
            Uri parseUri = Uri.parse(url);
            // A mail or phone link has no path.
            String path = Objects.toString(parseUri.getPath(), "");
            if (path.contains("/profile/edit")
                || path.contains("/invite")
                || path.contains("/enter-code")
                || url.startsWith("https://download.partner-foundation.example/app")
                || url.startsWith("https://www.youtube.com/")) {

                Log.d("WebViewClient", "URL: " + url);

                Intent userIntent = new Intent(Intent.ACTION_VIEW, parseUri);
                startActivity(userIntent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    };

    private void setWindowToFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The bridge object for page script; closeWebView finishes this activity.
     */
    class JavascriptObject {
        @JavascriptInterface
        public void closeWebView() {
            Log.d("NativeCall","closeWebView()");
            finish();
        }
    }
}
