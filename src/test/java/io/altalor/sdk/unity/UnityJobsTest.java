/*
 * Exercises PluginHelper, Ranker24Plugin and AltalorSdk end to end under Robolectric. Each test
 * gets a fresh ApiServer, an installed DeviceProvider and a new game activity from startUnity,
 * drives the plugin as Unity does, then asserts on the messages Unity was sent, the requests
 * ApiServer received, values kept through PreferenceManager and the views or activities that
 * appeared. Background work is awaited with UnityExample.awaitAvailability, and pages are found
 * and closed with its layer and closeFromPage.
 */
package io.altalor.sdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.altalor.api.mock.ApiServer;
import io.altalor.main.mock.DeviceProvider;
import io.altalor.sdk.ActivityWebview;
import io.altalor.sdk.AltalorSdk;
import io.altalor.sdk.Constants;
import io.altalor.sdk.PreferenceManager;
import io.altalor.sdk.R;
import io.altalor.sdk.contract.DeviceContract;
import io.altalor.sdk.domain.enumeration.TransactionType;
import io.altalor.sdk.dto.AdWatchDto;
import io.altalor.sdk.service.PointService;
import io.altalor.sdk.task.GetDeviceTask;
import okhttp3.mockwebserver.RecordedRequest;

import static io.altalor.sdk.example.UnityExample.awaitAvailability;
import static io.altalor.sdk.example.UnityExample.closeFromPage;
import static io.altalor.sdk.example.UnityExample.layer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs as Unity runs them: PluginHelper and Ranker24Plugin on a game activity, against the API
 * server and main app stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityJobsTest {

    /**
     * init() always passes envType 0, and every page URL is expected under this host.
     */
    private static final String WEB = "http://dev.leaderboard-site.example";

    private final ApiServer api = new ApiServer();
    /**
     * takeRequest removes each request from the server, so those already taken are kept here for
     * later sent() calls in the same test.
     */
    private final List<RecordedRequest> received = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity game;
    private PluginHelper helper;

    @Before
    public void startUnity() throws Exception {
        // Unity starts the SDK once per process. The tests share one, so each clears the singletons
        // as a new process would have them.
        for (Field field : new Field[]{AltalorSdk.class.getDeclaredField("instance"), PluginHelper.class.getDeclaredField("pluginHelper")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        UnityPlayer.sentMessages.clear();
        // A new ApiServer per test starts with no devices or tokens and lastId 0, so the first
        // connected user is 1.
        api.start();
        DeviceProvider.install();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        PluginHelper.mainActivity = game;
        helper = PluginHelper.getInstance();
    }

    @After
    public void stopServer() throws Exception {
        // Shutting down frees the port; the next start() binds a new one and points the proxy
        // properties at it.
        api.server.shutdown();
    }

    private void init() throws Exception {
        assertTrue(helper.init(0, "game-1"));
        // The callback and the stored ids come from background work, which is finished here before
        // any assertion.
        awaitAvailability();
    }

    private List<RecordedRequest> sent(String path) throws InterruptedException {
        RecordedRequest request;
        // A zero timeout makes takeRequest return null as soon as the queue is empty, so this
        // drains without blocking.
        while ((request = api.server.takeRequest(0, TimeUnit.SECONDS)) != null) {
            received.add(request);
        }
        return received.stream().filter(r -> path.equals(r.getPath())).collect(Collectors.toList());
    }

    private String token() {
        return PreferenceManager.getString(context, "ACCESS_TOKEN");
    }

    @Test
    public void initWithTheMainAppTellsUnityAvailableAndStoresItsDeviceId() throws Exception {
        init();

        assertEquals(List.of("AltalorCallback.SetAvailable(true)"), UnityPlayer.sentMessages);
        try (Cursor mainApp = context.getContentResolver().query(DeviceContract.BASE_PATH_URI, null, null, null, null)) {
            // Column 1 is the value of the first row, which holds the device id, as the
            // key_name/value rows in a later test show.
            mainApp.moveToFirst();
            assertEquals(mainApp.getString(1), PreferenceManager.getString(context, "ALTALOR_DEVICE_ID"));
        }
        assertEquals("UUID", PreferenceManager.getString(context, "ALTALOR_DEVICE_ID_TYPE"));
    }

    @Test
    public void initWithoutTheMainAppShowsTheSettingsDialog() throws Exception {
        shadowOf(context.getPackageManager()).removePackage("io.altalor.main.mock");
        init();

        assertTrue(UnityPlayer.sentMessages.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are handled through a main-thread message, so the looper is idled
        // before reading the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.SETTINGS", shadowOf(game).getNextStartedActivity().getAction());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMainAppWithoutTheTypeRowOrWithNoRowsIsStillAnswered() throws Exception {
        List<Object[]> rows = new ArrayList<>();
        // Queries to this authority now get a key_name/value cursor built from rows, so the main
        // app's answer can change between inits.
        ShadowContentResolver.registerProviderInternal("io.altalor.main.external", new DeviceProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"key_name", "value"});
                rows.forEach(cursor::addRow);
                return cursor;
            }
        });
        // With no rows, init behaves as if there were no main app and shows the settings dialog.
        init();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // The device id row alone, with no type row, is enough for init to succeed and store it.
        rows.add(new Object[]{"ALTALOR_DEVICE_ID", "main-app-id"});
        init();
        assertEquals(List.of("AltalorCallback.SetAvailable(true)"), UnityPlayer.sentMessages);
        assertEquals("main-app-id", PreferenceManager.getString(context, "ALTALOR_DEVICE_ID"));
    }

    @Test
    public void connectAltalorGivesTheAssignedUserWithTheDefaultAvatar() throws Exception {
        init();

        // ApiServer's profile reply has only userId and authenticated, so the avatar URL under WEB
        // is filled in by the SDK.
        assertEquals("{\"userId\":1,\"authenticated\":true,\"profileImageUrl\":\"" + WEB + "/images/drawable-xhdpi/avatar_01.png\"}",
                helper.connectAltalor());
        // The client id serves as both name and password in the Basic credentials, which ApiServer
        // requires to match.
        String basic = Base64.encodeToString("game-1:game-1".getBytes(), Base64.NO_WRAP);
        assertEquals("Basic " + basic, sent("/uaa/api/oauth/token").get(0).getHeader("Authorization"));
        assertEquals("Bearer " + token(), sent("/uaa/api/app/users/1/profile").get(0).getHeader("Authorization"));
    }

    @Test
    public void adWatchIsOpenedAndClosedForAConnectedUser() throws Exception {
        init();
        helper.connectAltalor();

        assertTrue(helper.startWatchingAd(1));
        assertTrue(helper.endWatchingAd());
        // START and END both post to the user's path; END succeeds only because it carries the
        // transaction id START returned.
        assertEquals(2, sent("/uaa/api/users/1/points/watch-ad").size());
    }

    @Test
    public void adWatchWithoutAUserStartsWithoutAToken() throws Exception {
        init();

        assertTrue(helper.startWatchingAd(0));
        // With no connected user, START goes to the userless path and the Authorization header is
        // empty, not absent.
        assertEquals("", sent("/uaa/api/ad-watch/request").get(0).getHeader("Authorization"));
        // A hand-built END has no transactionId, which ApiServer refuses on either path, and
        // watchAd gives null for the refusal.
        AdWatchDto end = new AdWatchDto();
        end.setType(TransactionType.END);
        assertNull(new PointService(context, Constants.API_DEV_SERVER_BASE_URI).watchAd(end));
    }

    @Test
    public void playedGameRegistersItsScoreAndReadsItBack() throws Exception {
        init();
        helper.connectAltalor();

        // startGame gets a one-use ticket from the server; endGame(42) spends it with the score,
        // and getGameScore reads back the best, which is 42 after one game.
        assertTrue(helper.startGame());
        assertTrue(helper.endGame(42).contains("\"score\":42"));
        assertTrue(helper.getGameScore().contains("\"score\":42"));
    }

    @Test
    public void pageUrlsCarryTheIssuedTokenAndAnExpiredOneIsRenewed() throws Exception {
        init();
        helper.connectAltalor();
        String first = token();

        assertEquals(WEB + "/game-1/ranking?token=" + first, helper.getLeaderBoardUrl());
        // An expiry of 1 counts as long past, so building the next URL first fetches a new token.
        PreferenceManager.setLong(context, "ACCESS_TOKEN_EXPIRE", 1);
        String knowHow = helper.getKnowHowUrl();
        assertNotEquals(first, token());
        assertEquals(WEB + "/game-1/knowhow?token=" + token(), knowHow);
    }

    @Test
    public void webPagesOpenInALayerOverTheGame() throws Exception {
        init();
        helper.connectAltalor();
        Runnable[] opens = {helper::openLeaderBoard, helper::openHowToPlay, helper::openKnowHow, helper::openAboutReward};
        String[] pages = {"ranking", "howtoplay", "knowhow", "about-reward"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            WebView webView = layer(game);
            assertEquals(WEB + "/game-1/" + pages[i] + "?token=" + token(), shadowOf(webView).getLastLoadedUrl());
            if (i < opens.length - 1) {
                closeFromPage(webView);
            }
        }

        // A second page opened over the first, before the page closed it.
        helper.openLeaderBoard();
        WebView webView = layer(game);
        assertEquals(WEB + "/game-1/ranking?token=" + token(), shadowOf(webView).getLastLoadedUrl());
        String invite = WEB + "/invite?code=1";
        // A link outside the game's pages is handed to another app with ACTION_VIEW and reported
        // as handled.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, invite));
        Intent out = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse(invite), out.getData());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WEB + "/game-1/rules"));
        assertEquals(WEB + "/game-1/rules", shadowOf(webView).getLastLoadedUrl());
        // Other schemes, here mailto, are consumed without starting anything.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // Taken before closing, since closing detaches the WebView and getParent then gives null.
        View layer = (View) webView.getParent();
        closeFromPage(webView);
        assertEquals(View.GONE, layer.getVisibility());
        assertNull(webView.getParent());
    }

    @Test
    public void deviceIsReportedAsGaidOnAndroid() throws Exception {
        // getDevice needs no init, and its JSON carries only type and platform, with no device id.
        String device = Ranker24Plugin.getInstance().getDevice();
        assertEquals("{\"deviceIdType\":\"GAID\",\"platformType\":\"ANDROID\"}", device);

        List<Object> handed = new ArrayList<>();
        // GetDeviceTask delivers the same JSON through the handler; awaitAvailability runs both
        // its background part and the delivery.
        new GetDeviceTask(context, new Handler(Looper.getMainLooper(), message -> handed.add(message.obj))).execute();
        awaitAvailability();
        assertEquals(List.of(device), handed);
    }

    @Test
    public void openWebViewShowsTheUrlInItsOwnScreen() throws Exception {
        String url = "https://www.example.com/page";
        Ranker24Plugin.getInstance().openWebView(url);

        // openWebView starts ActivityWebview by intent rather than adding a layer, so the test
        // builds the page from the recorded intent.
        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        String video = "https://www.youtube.com/watch?v=1";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, video));
        assertEquals(Uri.parse(video), shadowOf(page).getNextStartedActivity().getData());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+100"));
        closeFromPage(webView);
        assertTrue(page.isFinishing());
    }

    @Test
    public void sdkOpenLeaderBoardStartsItsScreenWithTheRankingUrl() throws Exception {
        init();
        helper.connectAltalor();

        // This gives the same ranking URL as the helper's openLeaderBoard, but on its own screen
        // instead of a layer.
        AltalorSdk.getInstance().openLeaderBoard(game);

        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(WEB + "/game-1/ranking?token=" + token(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void testStringEchoesThroughTheBridge() {
        assertEquals("SDK Test Okay\nping", AltalorSdk.testString("ping"));
    }

    @Test
    public void endGameAndEndWatchingAdSendNothingWithoutAnOpenGameOrAd() throws Exception {
        init();
        helper.connectAltalor();

        // endGame needs an open game, and even with one, a score of 0 gives null; neither case
        // reaches the server.
        assertNull(helper.endGame(5));
        assertTrue(helper.startGame());
        assertNull(helper.endGame(0));
        assertTrue(sent("/uaa/api/game-scores/users/1").isEmpty());
        assertFalse(helper.endWatchingAd());
        assertTrue(sent("/uaa/api/users/1/points/watch-ad").isEmpty());
    }

    @Test
    public void refusalsReachUnityAsNullOrFalse() throws Exception {
        init();
        helper.connectAltalor();
        assertTrue(helper.startGame());
        // The first endGame uses the game that startGame opened; a second one for the same game
        // gives null.
        assertNotNull(helper.endGame(3));
        assertNull(helper.endGame(4));

        // A user the server never connected gets no token, so nothing that needs one.
        PreferenceManager.setLong(context, "USER_ID", 99);
        // The expired token makes connectAltalor ask for a new one, which ApiServer refuses
        // because this client's device maps to user 1, not 99.
        PreferenceManager.setLong(context, "ACCESS_TOKEN_EXPIRE", 1);
        assertNull(helper.connectAltalor());
        assertFalse(helper.startGame());
        assertNull(helper.getGameScore());
    }

    @Test
    public void aNewMainAppDeviceIdReplacesTheStoredUser() throws Exception {
        init();
        helper.connectAltalor();
        // Running init again with the same main app device id keeps user 1 without a second
        // devices/connect.
        init();
        assertTrue(helper.connectAltalor().contains("\"userId\":1"));
        assertEquals(1, sent("/uaa/api/v2/devices/connect").size());

        // A new install gives the main app a new device id, so connect creates user 2.
        DeviceProvider.install();
        init();
        assertTrue(helper.connectAltalor().contains("\"userId\":2"));
    }
}
