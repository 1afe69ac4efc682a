package com.welvilin.food.app.http.business.shop;

import com.welvilin.food.app.http.BaseResponse;
import com.welvilin.food.mvp.model.entity.User;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ShopService {

    /**
     * 创建商店接口
     *
     * @param store_name 店铺名称
     * @param user_id    用户id
     * @param Parent_id  父类角色id
     * @return
     */
    @FormUrlEncoded
    @POST("shop/create")
    Observable<BaseResponse<Shop>> create(@Field("store_name") String store_name
            , @Field("user_id") int user_id
            , @Field("Parent_id") int Parent_id);

    /**
     * 编辑店铺信息
     *
     * @param user_id   Int 用户id
     * @param shop_id   int 内部商店ID
     * @param shop_name 商店名称
     * @return
     */
    @FormUrlEncoded
    @POST("shop/edit_shop_info")
    Observable<BaseResponse<String>> editShops(@Field("user_id") int user_id
            , @Field("shop_id") int shop_id
            , @Field("shop_name") String shop_name);

    /**
     * 创建部门接口
     *
     * @param store_id   String 商店id
     * @param department String 部门名称
     * @return
     */
    @FormUrlEncoded
    @POST("department/create")
    Observable<BaseResponse<Department>> depCreate(@Field("store_id") int store_id
            , @Field("department") String department);

    /**
     * 获取用户相关的所有商店
     *
     * @param user_id 用户Id
     * @return
     */
    @FormUrlEncoded
    @POST("shop/get_shops")
    Observable<BaseResponse<Shop1>> getShops(@Field("user_id") int user_id);

    /**
     * 获取商店相关的所有部门
     *
     * @param store_id 商店Id
     * @return
     */
    @FormUrlEncoded
    @POST("department/lists")
    Observable<BaseResponse<ArrayList<Department>>> depList(@Field("store_id") int store_id);

    /**
     * 删除部门
     *
     * @param dep_id Integer 部门id
     * @return
     */
    @FormUrlEncoded
    @POST("department/del_partment")
    Observable<BaseResponse<String>> delPartment(@Field("department_id") int dep_id);

    /**
     * 获取员工列表
     *
     * @param store_id 商店Id
     * @return
     */
    @FormUrlEncoded
    @POST("staff/lists")
    Observable<BaseResponse<ArrayList<User>>> staffList(@Field("store_id") int store_id);

    /**
     * 添加（编辑）员工
     *
     * @param user_id      封装参数至 User，注意，不用添加员工不用提供此字段
     * @param shop_id      选填 商店id
     * @param depart_id    选填 部门id
     * @param role_type    选填 创建角色时角色权限
     * @param user_name    选填 创建用户用户名称
     * @param face_pic     选填 创建用户用户图片本地文件名
     * @param mobile       选填 创建用户手机号码
     * @param oper_user_id 操作人id
     * @return
     */
    @FormUrlEncoded
    @POST("staff/create_or_edit")
    Observable<BaseResponse<User>> addStaff(@Field("user_id") int user_id
            , @Field("shop_id") int shop_id
            , @Field("depart_id") int depart_id
            , @Field("role_type") int role_type
            , @Field("user_name") String user_name
            , @Field("face_pic")  String face_pic
            , @Field("mobile") String mobile
            , @Field("oper_user_id") int oper_user_id);

    /**
     * 编辑用户权限
     *
     * @param user_id 雇员id
     * @param power   权限
     * @return
     */
    @FormUrlEncoded
    @POST("staff/edit_user_power")
    Observable<BaseResponse<String>> editUser(@Field("user_id") int user_id
            , @Field("power") String power);

    /**
     * 修改用户角色（推出）
     *
     * @param user_id      当前用户id
     * @param shop_id      商店id
     * @param oper_user_id 操作用户id
     * @return
     */
    @FormUrlEncoded
    @POST("staff/delete_staff")
    Observable<BaseResponse<String>> deleteStaff(@Field("user_id") int user_id
            , @Field("shop_id") int shop_id
            , @Field("oper_user_id") int oper_user_id);

    /**
     * 推出商店接口
     *
     * @param user_id 用户id
     * @return
     */
    @FormUrlEncoded
    @POST("staff/push_off_shop")
    Observable<BaseResponse<String>> exitShop(@Field("user_id") int user_id);

    /**
     * 销毁商店接口2
     *
     * @param oper_user_id 操作者id
     * @param shop_id      商店id
     * @return
     */
    @FormUrlEncoded
    @POST("shop/destory_shop")
    Observable<BaseResponse<String>> destoryShop(@Field("oper_user_id") int oper_user_id, @Field("shop_id") int shop_id);

}
