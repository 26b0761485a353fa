/*
 * A two-valued outcome: success or failure.
 */
package com.minozo.sgkoreasdk.pojo;

public enum ResultCode {
    OK,
    FAILED
}
