package com.welvilin.food.app.http.business.user;

import com.welvilin.food.app.http.BaseResponse;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.User;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserService {

    /**
     * 登陆接口
     *
     * @param mobile 用户电话
     * @param code   验证码
     * @param role   用户类型
     * @return
     */
    @FormUrlEncoded
    @POST("users/login")
    Observable<BaseResponse<User>> login(@Field("mobile") String mobile
            , @Field("code") String code, @Field("role") int role);

    /**
     * 申请验证码接口
     *
     * @param mobile 用户电话
     * @return
     */
    @FormUrlEncoded
    @POST("users/send_mobile_code")
    Observable<BaseResponse<String>> getCode(@Field("mobile") String mobile);

    /**
     * 编辑用户信息
     *
     * @param user_id  用户id
     * @param face_pic 用户头像
     * @param name     用户名称
     * @param role     用户角色
     * @return
     */
    @FormUrlEncoded
    @POST("users/edit_user_info")
    Observable<BaseResponse<String>> updateInfo(@Field("user_id") int user_id
            , @Field("face_pic") String face_pic
            , @Field("name") String name, @Field("role") int role);

    @FormUrlEncoded
    @POST("users/file_upload")
    Observable<BaseResponse<String>> fileUpload(@Field("fileName") String imageBase64);

    /**
     * 获取供应商列表接口
     *
     * @param interface_no 操作标识
     * @param u_id         用户id
     * @return
     */
    @FormUrlEncoded
    @POST("users/get_suppliers")
    Observable<BaseResponse<ArrayList<Contact>>> getSuppliers(@Field("interface_no") int interface_no, @Field("user_id") int u_id);

    /**
     * 首页搜索用户接口
     *
     * @param interface_no 操作标识
     * @param mobile       电话
     * @param name         用户名
     * @return
     */
    @FormUrlEncoded
    @POST("users/get_search_suppliers")
    Observable<BaseResponse<ArrayList<Contact>>> getSearchSuppliers(@Field("interface_no") int interface_no, @Field("mobile") String mobile, @Field("name") String name);

    /**
     * 新添供应商
     *
     * @param interface_no 操作id
     * @param mobile       电话号码
     * @param name         供应商名称
     * @param user_id      用户id
     * @return
     */
    @FormUrlEncoded
    @POST("users/add_suppliers")
    Observable<BaseResponse<Contact>> addSuppliers(@Field("interface_no") int interface_no, @Field("mobile") String mobile, @Field("name") String name, @Field("user_id") int user_id);

    /**
     * 编辑供应商信息
     *
     * @param interface_no 操作标识
     * @param supplier_id  厂商id
     * @param name         供应商名称
     * @param user_id      加盟商id
     * @param status       操作标识1:修改修改名称，2:修改供应商状态
     * @return
     */
    @FormUrlEncoded
    @POST("users/edit_supplier_info")
    Observable<BaseResponse<String>> editSupplier(@Field("interface_no") int interface_no, @Field("supplier_id") int supplier_id, @Field("name") String name, @Field("user_id") int user_id, @Field("status") int status);

    /**
     * 获取用户信息
     *
     * @param user_id
     * @return
     */
    @FormUrlEncoded
    @POST("users/get_user_info")
    Observable<BaseResponse<User>> getUserInfo(@Field("user_id") int user_id);

    /**
     * 注册推送id
     *
     * @param user_id
     * @return
     */
    @FormUrlEncoded
    @POST("users/push_register")
    Observable<BaseResponse<String>> pushRegister(@Field("user_id") int user_id);

    /**
     * 华为用户token注册
     *
     * @param user_id
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("users/huawei_register")
    Observable<BaseResponse<String>> tokenRegister(@Field("user_id") int user_id, @Field("token") String token);

    /**
     * 更换手机号
     * @param user_id
     * @param mobile
     * @param code
     * @return
     */
    @FormUrlEncoded
    @POST("users/change_mobile")
    Observable<BaseResponse<User>> changeMobile(@Field("user_id") int user_id, @Field("mobile") String mobile,@Field("code") String code);


    /**
     * 查看用户余额
     */
    @FormUrlEncoded
    @POST("redpacket/get_user_balance")
    Observable<BaseResponse<String>> getBalance(@Field("user_id") int user_id);

}
