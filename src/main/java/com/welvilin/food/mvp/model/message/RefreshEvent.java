/*
 * Carries a refresh type, REFRESH_SHOP (1) or REFRESH_PHONE (2), given to its only constructor.
 */
package com.welvilin.food.mvp.model.message;

public class RefreshEvent {

    public static final int REFRESH_SHOP = 1;
    public static final int REFRESH_PHONE = 2;
    /**
     * 消息标志，用于条件判断。
     */
    public int mAction;

    public RefreshEvent(int type){
        mAction = type;
    }
}
