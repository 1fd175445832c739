package com.amap.api.location;

/**
 * Stand-in for the older AMap SDK's location exception, returned by
 * AMapLocation.getAMapException(): the fix's error code (0 on success) and message.
 */
public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
