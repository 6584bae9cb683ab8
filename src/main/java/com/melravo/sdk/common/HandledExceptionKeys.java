/*
 * Kinds of handled exceptions; Pam reports provider creation failures as FAILED_LOADING_ADD.
 */
package com.melravo.sdk.common;

public enum HandledExceptionKeys {
    REPORTED_EXCEPTION,
    UNEXPECTED_EXCEPTION,
    FAILED_LOADING_ADD,
    FAILED_SHOWING_ADD,
    ILLEGAL_STATE
}
