// Stand-in for the Fast Android Networking client: a failed request (no connection or HTTP status 400 or more).
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
