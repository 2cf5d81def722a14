/*
 * Process-wide client for a rewards service. The first init call creates one shared instance bound
 * to the application context, an environment and a client id, and getInstance returns it
 * afterwards. Most public calls first refresh the stored access token through getAccessToken. They
 * then run one network task, wait on get() for its DTO, and return null or false if the task
 * throws. Field state links call pairs: startWatchingAd and endWatchingAd share the ad type and
 * transaction id, and startGame and endGame share the game ticket. The token and login flags live
 * in PreferenceManager, not in fields.
 */
package io.altalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import io.altalor.sdk.domain.enumeration.AdType;
import io.altalor.sdk.domain.enumeration.EnvironmentType;
import io.altalor.sdk.domain.enumeration.TransactionType;
import io.altalor.sdk.dto.AdWatchDto;
import io.altalor.sdk.dto.ConnectUserDto;
import io.altalor.sdk.dto.GameScoreDto;
import io.altalor.sdk.task.ConnectDeviceTask;
import io.altalor.sdk.task.GetGameScoreTask;
import io.altalor.sdk.task.GetProfileTask;
import io.altalor.sdk.task.IsAvailableTask;
import io.altalor.sdk.task.PlayGameTask;
import io.altalor.sdk.task.RequestTokenTask;
import io.altalor.sdk.task.WatchAdTask;

public class AltalorSdk {

    private static final String LOG_TAG = "AltalorSdk";
    /**
     * Created only by the first init call; later init calls keep it and ignore their context,
     * environment and client id arguments.
     */
    private static AltalorSdk instance;
    private Context context;
    private String apiBaseUrl;
    private String webSiteByGameUrl;
    /**
     * Set as a side effect of getWebSiteByGameUrl during construction; setDefaultProfileImage
     * builds the fallback avatar URL from it.
     */
    private String webSiteBaseUrl;
    private String clientId;
    private String gameTicket;
    private AdType adType;
    /**
     * Stays 0 until a start response arrives; endWatchingAd refuses to run while it is below 1.
     */
    private long transactionId;


    private AltalorSdk(Context context, EnvironmentType environmentType, String clientId) {
        this.context = context.getApplicationContext();
        this.apiBaseUrl = getApiBaseUrl(environmentType);
        this.webSiteByGameUrl = getWebSiteByGameUrl(environmentType, clientId);
        this.clientId = clientId;
    }

    /**
     * The availability task is started on every call, even when the instance already exists, and
     * init returns without waiting for it.
     */
    public static AltalorSdk init(Context context, EnvironmentType environmentType, String clientId, Handler handler) {
        if (instance == null) {
            instance = new AltalorSdk(context, environmentType, clientId);
        }
        IsAvailableTask isAvailableTask = new IsAvailableTask(context, handler);
        isAvailableTask.execute();
        return instance;
    }

    public static AltalorSdk getInstance() {
        if (instance == null) {
            throw new RuntimeException("AltalorSdk class not correctly initialized. Please call AltalorSdk.init()");
        }
        return instance;
    }

    /**
     * Registers the device only when isAuthenticated is false and discards that result, then
     * always fetches and returns the profile, which is null if the profile task throws.
     */
    public ConnectUserDto connectAltalor(){
        if(!isAuthenticated()){
            connectDevice();
        }
        return getProfile();
    }

    /**
     * Both fields are overwritten from any non-null response, even one with id 0. The response's
     * ad type, not the argument, is what endWatchingAd later sends.
     */
    public boolean startWatchingAd(AdType adType) {
        AdWatchDto adWatchDto = watchingAd(TransactionType.START, adType, null);
        if(adWatchDto == null){
            return false;
        }else{
            this.adType = adWatchDto.getAdType();
            this.transactionId = adWatchDto.getTransactionId();
            return this.transactionId > 0;
        }
    }

    /**
     * Needs a prior start that stored an id of at least 1; the id and type are not cleared here,
     * so a second call sends the same transaction again.
     */
    public boolean endWatchingAd() {
        if(transactionId<1 || adType == null){
            return false;
        }
        AdWatchDto adWatchDto = watchingAd(TransactionType.END, this.adType, this.transactionId);
        return adWatchDto != null;
    }

    /**
     * The refreshed token is not passed on. The id is set only for END, so START goes out without
     * one. Any exception from the task or from get() is printed and becomes a null result.
     */
    private AdWatchDto watchingAd(TransactionType type, AdType adType, Long transactionId){
        this.getAccessToken();
        AdWatchDto requestDTO = new AdWatchDto();

        requestDTO.setType(type);
        requestDTO.setAdType(adType);
        requestDTO.setClientId(this.clientId);
        if(transactionId != null){
            requestDTO.setTransactionId(transactionId);
        }
        AdWatchDto responseDTO = null;
        WatchAdTask watchAdTask = new WatchAdTask(context, apiBaseUrl);
        try {
            responseDTO = watchAdTask.execute(requestDTO).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseDTO;
    }

    public GameScoreDto getGameScore() {
        this.getAccessToken();
        GameScoreDto gameScoreDto = null;
        GetGameScoreTask getGameScoreTask = new GetGameScoreTask(context, apiBaseUrl);
        try {
            gameScoreDto = getGameScoreTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(gameScoreDto != null) {
            gameScoreDto.setProfileImageUrl(setDefaultProfileImage(gameScoreDto.getProfileImageUrl()));
        }

        return gameScoreDto;
    }

    /**
     * A null response leaves any earlier ticket in place; a non-null response overwrites it, even
     * with null, and then this returns false.
     */
    public boolean startGame() {
        GameScoreDto result = playGame(TransactionType.START, null, null);
        if(result == null){
            return false;
        }
        this.gameTicket = result.getGameTicket();
        return this.gameTicket != null;
    }

    /**
     * Returns null without a network call when the score is 0 or less or no ticket is stored.
     * Example: endGame(0) gives null; endGame(120) after a successful startGame sends the ticket
     * with 120.
     */
    public GameScoreDto endGame(int score) {
        if(score < 1 || this.gameTicket == null){
            return null;
        }
        return playGame(TransactionType.END, this.gameTicket, score);
    }

    private GameScoreDto playGame(TransactionType type, String gameTicket, Integer score){
        this.getAccessToken();
        GameScoreDto requestDto = null;
        if(type.equals(TransactionType.END)){
            requestDto = new GameScoreDto();
            requestDto.setGameTicket(gameTicket);
            requestDto.setScore(score);
        }
        PlayGameTask playGameTask = new PlayGameTask(context, apiBaseUrl);
        GameScoreDto gameScoreDto = null;
        try {
            gameScoreDto = playGameTask.execute(requestDto).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(gameScoreDto != null) {
            gameScoreDto.setProfileImageUrl(setDefaultProfileImage(gameScoreDto.getProfileImageUrl()));
        }
        return gameScoreDto;
    }

    private ConnectUserDto connectDevice() {
        ConnectDeviceTask connectDeviceTask = new ConnectDeviceTask(context, apiBaseUrl, clientId);
        ConnectUserDto responseDTO = null;
        try {
            responseDTO = connectDeviceTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseDTO;
    }

    /**
     * The stored expiry is compared with currentTimeMillis, so it is held in epoch milliseconds. A
     * missing key reads as 0, which is always in the past and forces a request. The token is read
     * back whether or not the request worked, so a failed refresh yields the old token or the
     * empty string.
     */
    private String getAccessToken() {
        long tokenExpire = PreferenceManager.getLong(this.context, Constants.STORE_ACCESS_TOKEN_EXPIRE);
        Log.d(LOG_TAG, "tokenExpire: "+tokenExpire+" || SystemTimeMillis: "+System.currentTimeMillis());
        if(tokenExpire < System.currentTimeMillis()){
            RequestTokenTask requestTokenTask = new RequestTokenTask(this.context, this.apiBaseUrl, this.clientId);
            try {
                    Log.d(LOG_TAG, "RequestTokenTask: "+requestTokenTask.execute().get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String token = PreferenceManager.getString(this.context, Constants.STORE_ACCESS_TOKEN);
        Log.d(LOG_TAG, "getAccessToken: "+((token != null && !token.isEmpty()) ? "present" : "empty"));
        return token;
    }

    public ConnectUserDto getProfile() {
        this.getAccessToken();
        GetProfileTask getProfileTask = new GetProfileTask(this.context, this.apiBaseUrl, this.clientId);
        ConnectUserDto responseDTO = null;
        try {
            responseDTO = getProfileTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(responseDTO != null) {
            responseDTO.setProfileImageUrl(setDefaultProfileImage(responseDTO.getProfileImageUrl()));
        }
        return responseDTO;
    }

    public String getLeaderBoardUrl() {
        // The token goes in the query string, e.g. base/abc/ranking?token=T; if no token is
        // stored, the URL ends in "token=".
        return this.webSiteByGameUrl+"/ranking?token="+this.getAccessToken();
    }

    public String getKnowHowUrl() {
        return this.webSiteByGameUrl+"/knowhow?token="+this.getAccessToken();
    }

    public String getAboutRewardUrl() {
        return this.webSiteByGameUrl+"/about-reward?token="+this.getAccessToken();
    }

    public String getHowToPlayUrl() {
        return this.webSiteByGameUrl+"/howtoplay?token="+this.getAccessToken();
    }

    /**
     * Building the URL may request a fresh token and wait for it before the activity starts.
     */
    public void openLeaderBoard(Activity activity) {
        Intent intent = new Intent(activity, ActivityWebview.class);
        intent.putExtra("url", getLeaderBoardUrl());
        activity.startActivity(intent);
    }

    /**
     * Requires both a stored user id above 0 and a true authenticated flag; on a fresh install the
     * defaults 0 and false make this false.
     */
    private boolean isAuthenticated(){
        Log.d(LOG_TAG, "Call isAuthenticated");
        long userId = PreferenceManager.getLong(context, Constants.STORE_USER_ID);
        if( userId > 0){
            return PreferenceManager.getBoolean(context, Constants.STORE_AUTHENTICATED);
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled. The positive button opens the device settings screen with
     * request code 0, and the neutral button only shows a long toast.
     */
    public void showDialogForSetting(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle("Google 광고 설정")
                .setMessage("아몬드와 연결하여 사용하시려면,\n\"설정 -> Google -> 광고 -> 광고 개인 최적화 선택 해제\"에서 비활성화 되어있도록 설정해주세요.")
                .setPositiveButton("예", (dialog, which) -> {
                    // '예' 에 대한 이벤트 작성
                    Intent intent = new Intent("android.settings.SETTINGS");
                    activity.startActivityForResult(intent, 0);
                })
                .setNeutralButton("나중에 하기", (dialog, which) -> {
                    showMessage(activity, "앱이 정상적으로 동작하기 위해서 아몬드를 설치하거나, Google 광고 ID 조회 허용이 필요합니다.");
                })
                .setCancelable(false)        // 뒤로 버튼 클릭시 취소 가능 설정
                .show();    // 알림창 객체 생성
    }

    private void showMessage(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    private String getApiBaseUrl(EnvironmentType environmentType) {
        String serverUrl = Constants.API_STAGE_SERVER_BASE_URI;
        // Any value other than PROD or DEV falls back to the stage server; a null environment type
        // throws NullPointerException at the switch.
        switch (environmentType) {
            case PROD:
                serverUrl = Constants.API_PROD_SERVER_BASE_URI; break;
            case DEV:
                serverUrl = Constants.API_DEV_SERVER_BASE_URI; break;
        }
        return serverUrl;
    }

    private String getWebSiteByGameUrl(EnvironmentType environmentType, String clientId) {
        String webSiteBaseUrl = Constants.WEB_STAGE_SERVER_BASE_URI;
        switch (environmentType) {
            case PROD:
                webSiteBaseUrl = Constants.WEB_PROD_SERVER_BASE_URI; break;
            case DEV:
                webSiteBaseUrl = Constants.WEB_DEV_SERVER_BASE_URI; break;
        }
        this.webSiteBaseUrl = webSiteBaseUrl;
        return webSiteBaseUrl+"/"+clientId;
    }

    public static String testString(String string) {
        Log.d(LOG_TAG, "Call test string: " + string);
        return "SDK Test Okay" + "\n" + string;
    }

    /**
     * A null or empty URL becomes the avatar image under the site base; any other value is
     * returned unchanged.
     */
    private String setDefaultProfileImage(String imageUrl) {
        if (imageUrl == null || imageUrl.equals("")) {
            return this.webSiteBaseUrl + "/images/drawable-xhdpi/avatar_01.png";
        }
        return imageUrl;
    }
}
