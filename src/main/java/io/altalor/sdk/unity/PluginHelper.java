/*
 * Bridges Unity calls to the AltalorSdk singleton and shows SDK pages in an in-app WebView
 * overlay. Object results become JSON strings through convertJsonString, and enum choices arrive
 * as ordinals. The web-view methods share the webView and webLayout fields: openWebView creates or
 * reuses them on the UI thread, and closeWebLayout, reached from page JavaScript through
 * NativeCall.closeWebView, removes and destroys them and clears both fields. mainActivity must be
 * set by the host before a page is opened or a link is handed off, since it is read but never
 * assigned here.
 */
package io.altalor.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.Objects;

import io.altalor.sdk.AltalorSdk;
import io.altalor.sdk.domain.enumeration.AdType;
import io.altalor.sdk.domain.enumeration.EnvironmentType;
import io.altalor.sdk.dto.ConnectUserDto;
import io.altalor.sdk.dto.GameScoreDto;

public class PluginHelper {

    private static final String LOG_TAG = "PluginHelper";

    public static Activity mainActivity;

    private static PluginHelper pluginHelper;

    private Gson gson;

    private WebView webView;
    private LinearLayout webLayout;
    /**
     * Created with no looper argument, so it binds to the thread that first calls getInstance,
     * which must have a looper; it is handed to AltalorSdk.init and unboxes message.obj as a
     * Boolean, as IsAvailableTask sends.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            boolean result = (boolean)message.obj;
            if (result) {
                // On true, Unity is told through the AltalorCallback object's SetAvailable method.
                // On false, only the settings dialog appears and Unity gets no message.
                UnityPlayer.UnitySendMessage("AltalorCallback", "SetAvailable", "true");
            } else {
                AltalorSdk.getInstance().showDialogForSetting(UnityPlayer.currentActivity);
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            Uri uri = Uri.parse(url);
            // A mail or phone link has no path.
            String pathUrl = Objects.toString(uri.getPath(), "");

            // contains matches anywhere in the path, so a path like /team/invite/42, or even
            // /invites, is sent out of the overlay.
            if (pathUrl.contains("/profile/edit") || pathUrl.contains("/invite") || pathUrl.contains("/enter-code") ||
                    url.startsWith("https://download.sdk-vendor.example/app") || url.startsWith("https://www.youtube.com/")) {
                Log.d("WebViewClient", "URL: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // ACTION_VIEW lets the system pick an app or browser for the link instead of the
                // overlay.
                mainActivity.startActivity(intent);
                return true;
            }

            // Returning true in both branches tells the WebView the URL was handled here; every
            // other link is loaded into the same view, so navigation stays in the overlay.
            webview.loadUrl(url);
            return true;
        }
    };

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, which is why
     * closeWebLayout posts its work to the UI thread.
     */
    class JavascriptObject {
        @JavascriptInterface
        public void closeWebView() {
            Log.d("NativeCall", "closeWebView()");
            closeWebLayout();
        }
    }

    private PluginHelper() {
    }

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static PluginHelper getInstance() {
        if (pluginHelper == null) {
            pluginHelper = new PluginHelper();
        }
        return pluginHelper;
    }

    public boolean init(int envType, String clientId) {
        // envType is an ordinal of EnvironmentType in declaration order, so 0 picks the first
        // constant and a value outside the range throws ArrayIndexOutOfBoundsException.
        EnvironmentType type = EnvironmentType.values()[envType];
        AltalorSdk altalor = AltalorSdk.init(UnityPlayer.currentActivity.getApplicationContext(), type, clientId, resultHandler);
        // Reports success as a non-null SDK instance.
        return (altalor != null);
    }

    public String connectAltalor() {
        // Returns JSON text, or null when the SDK gives back no user.
        ConnectUserDto connectUser = AltalorSdk.getInstance().connectAltalor();
        return convertJsonString(connectUser);
    }

    public boolean startWatchingAd(int adType) {
        // adType is an ordinal into AdType, with the same range rule as envType in init.
        return AltalorSdk.getInstance().startWatchingAd(AdType.values()[adType]);
    }

    public boolean endWatchingAd() {
        return AltalorSdk.getInstance().endWatchingAd();
    }

    public String getGameScore() {
        GameScoreDto gameScoreDto = AltalorSdk.getInstance().getGameScore();
        return convertJsonString(gameScoreDto);
    }

    public boolean startGame() {
        return AltalorSdk.getInstance().startGame();
    }

    public String endGame(int score) {
        GameScoreDto gameScoreDto = AltalorSdk.getInstance().endGame(score);
        return convertJsonString(gameScoreDto);
    }

    public String getLeaderBoardUrl() {
        return AltalorSdk.getInstance().getLeaderBoardUrl();
    }

    public void openLeaderBoard() {
        // 리더보드 URL 가져오기
        final String url = AltalorSdk.getInstance().getLeaderBoardUrl();
        Log.i(LOG_TAG, "URL of leader board: " + url);
        // 웹뷰 레이아웃 오픈
        openWebView(url);
    }

    public void openHowToPlay() {
        String url = AltalorSdk.getInstance().getHowToPlayUrl();
        Log.i(LOG_TAG, "URL of how-to-play: " + url);
        openWebView(url);
    }

    public String getKnowHowUrl() {
        return AltalorSdk.getInstance().getKnowHowUrl();
    }

    public void openKnowHow() {
        String url = AltalorSdk.getInstance().getKnowHowUrl();
        openWebView(url);
    }

    public void openAboutReward() {
        String url = AltalorSdk.getInstance().getAboutRewardUrl();
        openWebView(url);
    }

    private void openWebView(final String url) {
        // View changes must happen on the UI thread, while Unity calls may arrive on another.
        mainActivity.runOnUiThread(() -> {
            if (webLayout == null) {
                // 웹뷰 레이아웃 추가
                webLayout = new LinearLayout(mainActivity);
            }
            webLayout.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // A view that already has a parent cannot be added again, so a layout kept from an
            // earlier open is detached first.
            if (webLayout.getParent() != null) {
                ((ViewGroup) webLayout.getParent()).removeView(webLayout);
            }
            // addContentView stacks the full-size layout over the existing content rather than
            // replacing it.
            mainActivity.addContentView(webLayout, params);

            if (webView == null) {
                webView = new WebView(mainActivity);
            }
            // Settings are reapplied on every open, so a reused web view ends up configured the
            // same as a new one.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setEnableSmoothTransition(true);

            // Page script calls NativeCall.closeWebView(); registering the same name again on a
            // reused view replaces the earlier object.
            webView.addJavascriptInterface(new JavascriptObject(), "NativeCall");

            webView.setLayoutParams(params);
            webView.setWebViewClient(webViewClient);
            webView.setVerticalScrollBarEnabled(true);
            // 웹뷰 URL 로딩
            webView.loadUrl(url);
            // Opened again before closeWebLayout, the kept layout still holds the web view.
            webLayout.removeView(webView);
            webLayout.addView(webView);
            // Pan mode keeps a focused input field visible above the keyboard without resizing the
            // overlay.
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        });
    }

    // 웹뷰 레이아웃을 안드로이드 네이티브 코드로 닫기
    private void closeWebLayout() {
        mainActivity.runOnUiThread(() -> {
            // The null check makes a second close, before any new open, do nothing.
            if (webLayout != null) {
                webLayout.removeAllViews();
                webLayout.setVisibility(View.GONE);
                ((ViewGroup) webLayout.getParent()).removeView(webLayout);
                // The view is destroyed only after it is out of the hierarchy.
                webView.destroy();
                // Clearing both fields makes the next openWebView build a fresh layout and web
                // view.
                webLayout = null;
                webView = null;
            }
        });
    }

    private String convertJsonString(Object object) {
        // Gson serializes the object's fields; a null object yields null rather than the text
        // "null".
        gson = new Gson();
        if (object != null) {
            String jsonString = gson.toJson(object);
            Log.i(LOG_TAG, "-- JSON string: " + jsonString);
            return jsonString;
        }
        return null;
    }
}
