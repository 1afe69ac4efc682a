/*
 * PayLoad.call unwraps a BaseResponse. With errcode 0 it returns the data, or the errmsg when the
 * data is null. A non-zero errcode such as 1 is thrown as a Fault that carries both the code and
 * the message. reply builds each response by setting its three fields directly.
 */
package com.welvilin.food.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PayLoadTest {

    private static <T> BaseResponse<T> reply(int errcode, String errmsg, T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.errcode = errcode;
        response.errmsg = errmsg;
        response.data = data;
        return response;
    }

    @Test
    public void successHandsOnDataOrElseTheMessage() {
        assertEquals(Integer.valueOf(7), new PayLoad<Integer>().call(reply(0, "ok", 7)));
        // The payload is null here, so the message text comes back instead of the data.
        assertEquals("验证码已发送", new PayLoad<String>().call(reply(0, "验证码已发送", null)));
    }

    @Test
    public void nonZeroErrcodeArrivesAsFaultWithTheMessage() {
        try {
            new PayLoad<String>().call(reply(1, "验证码错误", "data"));
            fail("no fault");
        } catch (Fault fault) {
            assertEquals(1, fault.getErrorCode());
            assertEquals("验证码错误", fault.getMessage());
        }
    }
}
