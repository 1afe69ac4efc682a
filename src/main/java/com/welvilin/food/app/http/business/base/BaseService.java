/*
 * Retrofit interface for configuration and advert endpoints. Each is a POST whose reply is decoded
 * into a BaseResponse wrapping the typed payload.
 */
package com.welvilin.food.app.http.business.base;

import com.welvilin.food.app.http.BaseResponse;
import com.welvilin.food.app.http.business.message.AdvInfo;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 *  请求版本信息，广告信息
 */
public interface BaseService {

    @FormUrlEncoded
    @POST("banner/get_all_banners")
    Observable<BaseResponse<ArrayList<Banner>>> getBanners(@Field("supply") int supply);

    @POST("sysconfig/get_version")
    Observable<BaseResponse<Version>> getVersion();

    @POST("sysconfig/get_wechat_config")
    Observable<BaseResponse<ArrayList<Wechat>>> getWechat();

    @FormUrlEncoded
    @POST("advert/get_advert")
    Observable<BaseResponse<ArrayList<AdvInfo>>> getAdvert(@Field("city_code") String city_code,
                                                           @Field("type") String type);

    @FormUrlEncoded
    @POST("advert/geocoder")
    Observable<BaseResponse<CityCode>> getCoder(@Field("city") String city,
                                                @Field("location") String location);

    @POST("advert/get_all_types")
    Observable<BaseResponse<ArrayList<AdvType>>> getAllTypes();


}
