package com.welvilin.food.app.http.business.message;

import com.welvilin.food.app.http.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface MessageService {

    /**
     * 获取用户消息列表接口
     *
     * @param interface_no
     * @param user_id      用户id
     * @return
     */
    @FormUrlEncoded
    @POST("message/get_user_message")
    Observable<BaseResponse<MessageInfo>> getUserMessage(@Field("interface_no") int interface_no
            , @Field("user_id") int user_id);

    /**
     * 修改信息是否已读
     *
     * @param interface_no
     * @param message_id   消息id
     * @param message_type 消息类型1:推送 2:邀约
     * @return
     */
    @FormUrlEncoded
    @POST("message/read_message")
    Observable<BaseResponse<String>> readMessage(@Field("interface_no") int interface_no
            , @Field("message_id") int message_id
            , @Field("message_type") String message_type);


    /**
     * 确认及取消 商店邀约接口
     *
     * @param interface_no
     * @param message_id   消息id
     * @param type         1 确认 0 取消
     * @return
     */
    @FormUrlEncoded
    @POST("message/ask_shop_invite")
    Observable<BaseResponse<String>> shopInvite(@Field("interface_no") int interface_no
            , @Field("message_id") int message_id
            , @Field("type") int type);

    /**
     * 确认及取消 购买Demo 接口
     *
     * @param interface_no
     * @param message_id   消息id
     * @param type         1:确认 2：取消
     * @return
     */
    @FormUrlEncoded
    @POST("message/ask_demo_message")
    Observable<BaseResponse<String>> updatePurchase(@Field("interface_no") int interface_no
            , @Field("message_id") int message_id
            , @Field("type") int type);

}
