/*
 * Mutable pair of user id and device id; userId is a boxed Long, so an unknown user is null rather
 * than 0.
 */
package io.altalor.sdk.dto;

import java.io.Serializable;

public class DeviceDto implements Serializable {

    public DeviceDto() {
    }

    private Long userId;
    private String deviceId;

    /***
     *
     * GETTER & SETTER
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
