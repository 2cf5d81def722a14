/*
 * Write-only request body: its fields are private and have only setters, so they are read only by
 * reflection, as a serializer does, and without @SerializedName Gson uses the field names as JSON
 * keys. ApiServer's connect answers 400 when clientId or deviceId is null or empty.
 */
package io.altalor.sdk.domain;

import java.io.Serializable;

/**
 * The body that ConnectService sends to devices/connect.
 */
public class AppInfo implements Serializable {

    public AppInfo() {
    }

    private String deviceId;
    private String deviceIdType;
    private String platformType;
    private String clientId;
    private String pushToken;
    private String appVersion;

    /***
     *
     * GETTER & SETTER
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
