package com.welvilin.food.app.http.business.library;

import com.welvilin.food.app.http.BaseResponse;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 获取字典服务
 */
public interface LibraryService {

    /**
     * 单位列表
     */
    @POST("library/get_all_unit")
    Observable<BaseResponse<ArrayList<Unit>>> getAllUnit();

    /**
     * 通用食品库
     */
    @POST("library/get_general_foods")
    Observable<BaseResponse> getGeneralFoods();

    /**
     * 高级 食品库 信息1
     */
    @POST("library/get_detail_foods")
    Observable<BaseResponse> getDetailFoods();

    /**
     * 单个食品信息
     * 高级食品  信息2
     */
    @POST("library/get_one_food")
    Observable<BaseResponse> getOneFood();

    /**
     * 添加单位
     */
    @FormUrlEncoded
    @POST("library/add_one_unit")
    Observable<BaseResponse<Unit>> addOneUnit(@Field("interface_no") int interface_no,
                                              @Field("unit_name") String unit_name);

}
