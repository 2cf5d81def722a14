/*
 * Has setters only, so its fields leave only through serialization; Gson omits null fields by
 * default, so an unset deviceId is absent from the JSON rather than null.
 */
package io.altalor.sdk.domain;

import java.io.Serializable;

/**
 * DeviceService.getDeviceInfo hands this to Unity as JSON.
 */
public class DeviceInfo implements Serializable {

    public DeviceInfo() {
    }

    private String deviceId;
    private String deviceIdType;
    private String platformType;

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
}
