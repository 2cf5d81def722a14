/*
 * Ad-watch phases; PointService.watchAd branches on START to choose endpoints.
 */
package io.altalor.sdk.domain.enumeration;

public enum TransactionType {
    START, END
}
