/*
 * Carries the outcome of a network request as public fields: whether it succeeded, a message, and
 * an SSL-error flag, which the two-argument constructor always sets to false.
 */
package com.torverio.itm;

public class NetResult {

    public boolean isSuccess;
    public boolean sslError;
    public String message;


    public NetResult(boolean isSuccess, String message) {
        this.isSuccess = isSuccess;
        this.message = message;
        this.sslError = false;
    }

    public NetResult(boolean isSuccess, String message, boolean sslError) {
        this.isSuccess = isSuccess;
        this.message = message;
        this.sslError = sslError;
    }

    @Override
    public String toString() {
        return "NetResult{" +
                "isSuccess=" + isSuccess +
                ", sslError=" + sslError +
                ", message='" + message + '\'' +
                '}';
    }
}
