/*
 * Token reply filled only by deserialization, since it has no setters; both fields are boxed, so a
 * missing access_token or expires_in stays null, and ApiServer always sends 3600.
 */
package io.altalor.sdk.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The token endpoint answers in snake_case, as its request is written.
 */
public class TokenDto implements Serializable {

    public TokenDto() {
    }

    @SerializedName("access_token")
    private String accessToken;
    /**
     * Seconds from now.
     */
    @SerializedName("expires_in")
    private Integer expiresIn;

    /***
     *
     * GETTER & SETTER
     */
    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }
}
