/*
 * Body and reply of one ad-watch step: a START or END type with the ad type, client and
 * transaction id. Against ApiServer, a START comes back with a new transactionId, and an END is
 * accepted only when it carries an open transaction of the same user, so that id must be kept from
 * the START reply.
 */
package io.altalor.sdk.dto;

import java.io.Serializable;

import io.altalor.sdk.domain.enumeration.AdType;
import io.altalor.sdk.domain.enumeration.TransactionType;

public class AdWatchDto implements Serializable {

    public AdWatchDto() {
    }

    private TransactionType type;
    private AdType adType;
    private String clientId;
    private Long transactionId;

    /***
     *
     * GETTER & SETTER
     */
    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return "AdWatchDto{" +
                "type=" + type +
                ", adType=" + adType +
                ", clientId='" + clientId + '\'' +
                ", transactionId=" + transactionId +
                '}';
    }
}
