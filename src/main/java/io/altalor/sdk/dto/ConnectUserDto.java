/*
 * Connect reply read from JSON: userId and authenticated have no setters, so only deserialization
 * fills them, and their boxed types stay null when absent. profileImageUrl is settable, and the
 * result Unity gets carries a default avatar URL that ApiServer never sends.
 */
package io.altalor.sdk.dto;

import java.io.Serializable;

public class ConnectUserDto implements Serializable {

    public ConnectUserDto() {
    }

    private Long userId;
    private Boolean authenticated;
    private String profileImageUrl;

    /***
     *
     * GETTER & SETTER
     */
    public Long getUserId() {
        return userId;
    }

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public String toString() {
        return "ConnectUserDto{" +
                "userId=" + userId +
                ", authenticated=" + authenticated +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                '}';
    }
}
