package com.welvilin.food.app.http.business.message;

import com.welvilin.food.app.http.ObjectLoader;
import com.welvilin.food.app.http.PayLoad;
import com.welvilin.food.app.http.RetrofitServiceManager;

import rx.Observable;

public class MessageLoader extends ObjectLoader {
    private MessageService mMessageService;

    public MessageLoader() {
        this.mMessageService = RetrofitServiceManager.getInstance().create(MessageService.class);
    }

    /**
     * 获取用户消息列表接口
     *
     * @param user_id 用户id
     * @return
     */
    public Observable<MessageInfo> getUserMessage(int user_id) {
        return observe(mMessageService.getUserMessage(71, user_id))
                .map(new PayLoad<MessageInfo>());
    }

    /**
     * 修改信息是否已读
     *
     * @param message_id   消息id
     * @param message_type 消息类型1:推送 2:邀约
     * @return
     */
    public Observable<String> readMessage(int message_id, String message_type) {
        return observe(mMessageService.readMessage(72, message_id, message_type))
                .map(new PayLoad<String>(true));
    }

    /**
     * 确认及取消 商店邀约接口
     *
     * @param message_id 消息id
     * @param type       1 确认 0 取消
     * @return
     */
    public Observable<String> shopInvite(int message_id, int type) {
        return observe(mMessageService.shopInvite(73, message_id, type))
                .map(new PayLoad<String>(true));
    }

    /**
     * 确认及取消 购买Demo 接口
     *
     * @param message_id 消息id
     * @param type       1:确认 2：取消
     * @return
     */
    public Observable<String> updatePurchase(int message_id, int type) {
        return observe(mMessageService.updatePurchase(75, message_id, type))
                .map(new PayLoad<String>(true));
    }
}
