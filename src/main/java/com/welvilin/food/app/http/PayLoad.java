/*
 * Unwraps a server reply into its data payload and throws a Fault for any reply with a nonzero
 * errcode. When used in an Rx map, that Fault reaches the subscriber's onError. On success, it can
 * optionally toast the message.
 */
package com.welvilin.food.app.http;

import com.welvilin.food.app.utils.ToastUtil;

import rx.functions.Func1;

/**
 * 逻辑功能需要拿到data数据首先需要返回errcode == 0
 */
public class PayLoad<T> implements Func1<BaseResponse<T>, T> {

    private boolean mShowMsg = false;

    public PayLoad() {
    }

    public PayLoad(boolean showMsg) {
        mShowMsg = showMsg;
    }

    @Override
    public T call(BaseResponse<T> response) {
        if (!response.isSuccess()) {
            throw new Fault(response.errcode,response.errmsg);
        } else if(mShowMsg){
            ToastUtil.shortShow(response.errmsg);
        }

        // With null data, errmsg is returned in its place through an unchecked cast, so a
        // PayLoad<String> yields the message text.
        return response.data != null ? response.data : (T)response.errmsg;
    }
}
