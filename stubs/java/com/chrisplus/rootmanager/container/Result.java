/*
 * Stand-in for the RootManager library's command result, which no package registry serves: the
 * status code is the ordinal of a ResultEnum value.
 */
package com.chrisplus.rootmanager.container;

public class Result {

    public enum ResultEnum {
        RUNCOMMAND_SUCCESS,
        RUNCOMMAND_FAILED_NO_SU,
        RUNCOMMAND_FAILED_DENIED,
        RUNCOMMAND_FAILED_TIMEOUT,
        RUNCOMMAND_FAILED_INTERRUPTED
    }

    private final int statusCode;

    public Result(ResultEnum result) {
        statusCode = result.ordinal();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
