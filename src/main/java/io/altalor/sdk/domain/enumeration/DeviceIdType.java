/*
 * Device identifier kinds; DeviceService stores GAID's name as the type.
 */
package io.altalor.sdk.domain.enumeration;

public enum DeviceIdType {
    GAID, IFA, UUID
}
