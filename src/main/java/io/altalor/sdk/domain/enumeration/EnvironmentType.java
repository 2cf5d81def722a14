/*
 * Three environment labels, declared in order: DEV, STAGE, PROD.
 */
package io.altalor.sdk.domain.enumeration;

public enum  EnvironmentType {
    DEV, STAGE, PROD
}
