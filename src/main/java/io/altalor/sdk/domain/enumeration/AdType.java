/*
 * Four ad categories: forced, reward, game item and game continue.
 */
package io.altalor.sdk.domain.enumeration;

public enum AdType {

    FORCED,
    REWARD,
    GAME_ITEM,
    GAME_CONTINUE
}
