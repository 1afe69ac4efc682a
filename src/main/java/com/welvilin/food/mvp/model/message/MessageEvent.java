package com.welvilin.food.mvp.model.message;

/**
 * event for eventbus
 */

public class MessageEvent {

    /**
     * 信息终止事件
     */
    public static final String ACTION_FINISH = "action_finish";
    /**
     * 消息标志，用于条件判断。
     */
    public String mAction;
}
