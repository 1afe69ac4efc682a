/*
 * Generic server reply envelope; a reply counts as successful only when errcode is 0.
 */
package com.welvilin.food.app.http;

public class BaseResponse<T> {
    public int errcode;
    public String errmsg;
    public T data;
    public String code;
    public boolean isSuccess() {
        return errcode == 0;
    }
}
