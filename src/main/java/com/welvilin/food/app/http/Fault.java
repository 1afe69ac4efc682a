/*
 * Unchecked exception that carries the server's error code along with its message; PayLoad throws
 * it for failed replies.
 */
package com.welvilin.food.app.http;

public class Fault extends RuntimeException {

    private int errorCode;

    public Fault(int errorCode,String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
