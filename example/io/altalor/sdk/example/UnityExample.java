/*
 * Runs the SDK's Unity-facing calls in a fixed order inside one Robolectric test, taking inputs
 * from system properties and printing each result. ApiServer must start before init, and so must
 * DeviceProvider's install unless mainApp is false, since init reads the main app and later calls
 * go to that server. One plain activity serves as both UnityPlayer.currentActivity and
 * PluginHelper.mainActivity. UnityJobsTest imports awaitAvailability, layer and closeFromPage.
 */
package io.altalor.sdk.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.altalor.api.mock.ApiServer;
import io.altalor.main.mock.DeviceProvider;
import io.altalor.sdk.ActivityWebview;
import io.altalor.sdk.AltalorSdk;
import io.altalor.sdk.R;
import io.altalor.sdk.unity.PluginHelper;
import io.altalor.sdk.unity.Ranker24Plugin;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part under Robolectric: a game activity, the API server and main app stand-ins,
 * then the calls that Unity's C# makes, each printed with what came back. Not in the default test
 * run; the README gives its command and its -D settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /** Keeps OkHttp's request log and the server's log out of the printed results. */
    private static final Logger OKHTTP_LOG = Logger.getLogger("okhttp3");

    @Test
    public void run() throws Exception {
        // A missing property gives the default, and Integer.getInteger also gives it for a value
        // that is not a number, so -DadType=x runs with 1.
        String clientId = System.getProperty("clientId", "game-1");
        int envType = Integer.getInteger("envType", 0);
        int adType = Integer.getInteger("adType", 1);
        int score = Integer.getInteger("score", 100);
        String url = System.getProperty("url", "https://www.example.com/");
        String text = System.getProperty("text", "hello");

        OKHTTP_LOG.setLevel(Level.WARNING);
        new ApiServer().start();
        // Without DeviceProvider, init shows the settings dialog printed below and sends Unity no
        // callback.
        if (Boolean.parseBoolean(System.getProperty("mainApp", "true"))) {
            DeviceProvider.install();
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        PluginHelper.mainActivity = game;
        PluginHelper helper = PluginHelper.getInstance();

        // init returns only whether it started; the outcome arrives later as a Unity message,
        // hence the wait before reading sentMessages.
        print("PluginHelper.init(" + envType + ", " + clientId + ")", helper.init(envType, clientId));
        awaitAvailability();
        print("Unity got", UnityPlayer.sentMessages);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            print("settings dialog", shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        // connectAltalor goes first because the ad and game calls use its user, and an end call
        // without its start gives false or null.
        print("connectAltalor()", helper.connectAltalor());
        print("startWatchingAd(" + adType + ")", helper.startWatchingAd(adType));
        print("endWatchingAd()", helper.endWatchingAd());
        print("startGame()", helper.startGame());
        print("endGame(" + score + ")", helper.endGame(score));
        print("getGameScore()", helper.getGameScore());
        print("getLeaderBoardUrl()", helper.getLeaderBoardUrl());
        print("getKnowHowUrl()", helper.getKnowHowUrl());
        Runnable[] opens = {helper::openLeaderBoard, helper::openHowToPlay, helper::openKnowHow, helper::openAboutReward};
        String[] names = {"openLeaderBoard()", "openHowToPlay()", "openKnowHow()", "openAboutReward()"};
        // Closing each page through its script bridge keeps layer() finding the newest one on top.
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            WebView layer = layer(game);
            print(names[i] + " layer loaded", shadowOf(layer).getLastLoadedUrl());
            closeFromPage(layer);
        }

        Ranker24Plugin plugin = Ranker24Plugin.getInstance();
        print("Ranker24Plugin.getDevice()", plugin.getDevice());
        plugin.openWebView(url);
        // openWebView starts ActivityWebview by intent, which Robolectric only records, so the
        // activity is built from that intent to see what it loads.
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, started).setup().get();
        print("Ranker24Plugin.openWebView(" + url + ") loaded", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        print("AltalorSdk.testString(" + text + ")", AltalorSdk.testString(text));
    }

    /** Waits for the SDK's background tasks, then runs the main looper as Android would. */
    public static void awaitAvailability() throws Exception {
        // Plain AsyncTask.execute() queues on SERIAL_EXECUTOR, which runs tasks one at a time in
        // order, so get() returns only after every task queued earlier has finished.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get();
        // Robolectric delivers main-thread work that the tasks posted only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView of the newest layer on the game activity. */
    public static WebView layer(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // With no layer open, getChildAt(-1) gives null and the next line throws.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (WebView) layer.getChildAt(0);
    }

    /** What the page's script NativeCall.closeWebView() does. */
    public static void closeFromPage(WebView webView) throws Exception {
        Object nativeCall = shadowOf(webView).getJavascriptInterface("NativeCall");
        Method close = nativeCall.getClass().getMethod("closeWebView");
        // The interface object's class may be non-public, and invoking its public method would
        // then be refused without setAccessible.
        close.setAccessible(true);
        close.invoke(nativeCall);
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
