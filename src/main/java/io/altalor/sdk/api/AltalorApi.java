/*
 * Retrofit description of the server's HTTP endpoints: device connect, user profile, token grant,
 * ad watches and game scores. Each method returns an unexecuted Call, and the services in this SDK
 * run it synchronously with execute().
 */
package io.altalor.sdk.api;

import com.google.gson.JsonObject;

import io.altalor.sdk.domain.AppInfo;
import io.altalor.sdk.dto.AdWatchDto;
import io.altalor.sdk.dto.ConnectUserDto;
import io.altalor.sdk.dto.GameScoreDto;
import io.altalor.sdk.dto.TokenDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AltalorApi {

    @POST("/uaa/api/v2/devices/connect")
    Call<ConnectUserDto> connectDevice(@Body AppInfo appInfo);

    @GET("/uaa/api/app/users/{userId}/profile")
    Call<ConnectUserDto> getConnectUser(@Path("userId") long userId);

    /**
     * This path contains "token", so AccountService's interceptor sends Basic client credentials
     * here instead of the stored Bearer token.
     */
    @POST("/uaa/api/oauth/token")
    Call<TokenDto> getAccessToken(@Body JsonObject params);


    /**
     * PointService uses this path when no user ID is stored yet, and its interceptor adds no
     * Bearer token for it.
     */
    @POST("/uaa/api/ad-watch/request")
    Call<AdWatchDto> requestAdWatch(@Body AdWatchDto adWatchDto);

    @POST("/uaa/api/users/{userId}/points/watch-ad")
    Call<AdWatchDto> watchAd(@Path("userId") long userId, @Body AdWatchDto adWatchDto);


    @GET("/uaa/api/game-scores/users/{userId}")
    Call<GameScoreDto> getGameScore(@Path("userId") long userId);

    @POST("/uaa/api/game-scores/users/{userId}/start")
    Call<GameScoreDto> startGame(@Path("userId") long userId);

    @POST("/uaa/api/game-scores/users/{userId}")
    Call<GameScoreDto> registerGameScore(@Path("userId") long userId, @Body GameScoreDto gameScoreDto);
}
