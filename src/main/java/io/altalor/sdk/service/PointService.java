/*
 * Reports ad watches and game scores for the stored user. The interceptor reads the stored access
 * token on each request and sends it as a Bearer value on every path except ad-watch/request.
 * watchAd chooses between the anonymous request endpoint and the per-user endpoint from the stored
 * user ID and the DTO's transaction type. The three game methods use the stored user ID as the
 * path parameter. Each call blocks on execute() and returns null on an IOException or an
 * unsuccessful status.
 */
package io.altalor.sdk.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.BuildConfig;
import io.altalor.sdk.Constants;
import io.altalor.sdk.PreferenceManager;
import io.altalor.sdk.api.AltalorApi;
import io.altalor.sdk.domain.enumeration.TransactionType;
import io.altalor.sdk.dto.AdWatchDto;
import io.altalor.sdk.dto.GameScoreDto;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PointService {

    private Context context;
    private AltalorApi altalorApi;

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public PointService(Context context, String baseUrl) {
        this.context = context;
        buildRetrofit(baseUrl);
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void buildRetrofit(String baseUrl) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if (BuildConfig.DEBUG) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(chain -> {
                    // header 추가
                    // 유저 정보가 없고, start로 들어오는 경우...
                    String authorization = "";
                    // For ad-watch/request, authorization stays "", yet the header below is still
                    // added, with an empty value.
                    if(!chain.request().url().encodedPath().contains("ad-watch/request")){
                        authorization = "Bearer " + PreferenceManager.getString(context, Constants.STORE_ACCESS_TOKEN);
                    }

                    Log.d("URL Path: ", chain.request().url().encodedPath());

                    Request.Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.addHeader("Authorization", authorization);
                    return chain.proceed(requestBuilder.build());
                })
                .build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        altalorApi = retrofit.create(AltalorApi.class);

    }



    public AdWatchDto watchAd(AdWatchDto dto){

        long userId = PreferenceManager.getLong(context, Constants.STORE_USER_ID);

        Call<AdWatchDto> callRes = null;
        // Three cases. User ID 0 with START goes to requestAdWatch. Any positive user ID goes to
        // watchAd for both START and END. Anything else, including 0 with END or a negative ID,
        // leaves callRes null.
        if(userId == 0 && dto.getType().equals(TransactionType.START)){
            // 첫 시작인 경우
            callRes = altalorApi.requestAdWatch(dto);
        }else if(userId > 0){
            // 광고 보기 결과 보내기
            callRes = altalorApi.watchAd(userId, dto);
        }

        AdWatchDto body = null;
        if(callRes == null){
            // An END with no user sends nothing.
            return body;
        }
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Reads the stored user's current score record; the Bearer header comes from the interceptor.
     */
    public GameScoreDto getGameScore(){
        Call<GameScoreDto> callRes
                = altalorApi.getGameScore(PreferenceManager.getLong(context, Constants.STORE_USER_ID));

        GameScoreDto body = null;
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Posts with no body; only the stored user ID in the path identifies the request.
     */
    public GameScoreDto startGame(){
        Call<GameScoreDto> callRes
                = altalorApi.startGame(PreferenceManager.getLong(context, Constants.STORE_USER_ID));

        GameScoreDto body = null;
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Posts the caller's DTO as the body under the stored user ID and returns the server's updated
     * record.
     */
    public GameScoreDto endGame(GameScoreDto dto){
        Call<GameScoreDto> callRes
                = altalorApi.registerGameScore(PreferenceManager.getLong(context, Constants.STORE_USER_ID), dto);

        GameScoreDto body = null;
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

}
