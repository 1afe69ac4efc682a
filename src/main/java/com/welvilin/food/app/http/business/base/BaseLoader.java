/*
 * Wraps the BaseService calls for banners, version info, WeChat config, adverts, geocoding and
 * advert types into Observables of plain payloads. Each method passes the Retrofit Observable
 * through the inherited observe(...) and then maps it with a new PayLoad built without the message
 * flag. A nonzero errcode thus surfaces as a Fault in onError, and success shows no toast.
 */
package com.welvilin.food.app.http.business.base;

import com.welvilin.food.app.http.ObjectLoader;
import com.welvilin.food.app.http.PayLoad;
import com.welvilin.food.app.http.RetrofitServiceManager;
import com.welvilin.food.app.http.business.message.AdvInfo;

import java.util.ArrayList;

import rx.Observable;

public class BaseLoader extends ObjectLoader {

    private BaseService mBaseService;

    /**
     * The service proxy is created once per loader from the shared RetrofitServiceManager
     * instance.
     */
    public BaseLoader() {
        mBaseService = RetrofitServiceManager.getInstance().create(BaseService.class);
    }

    public Observable<ArrayList<Banner>> getBanners(int supply) {
        return observe(mBaseService.getBanners(supply))
                .map(new PayLoad<ArrayList<Banner>>());
    }

    public Observable<Version> getVersion() {
        return observe(mBaseService.getVersion())
                .map(new PayLoad<Version>());
    }

    public Observable<ArrayList<Wechat>> getWechat() {
        return observe(mBaseService.getWechat())
                .map(new PayLoad<ArrayList<Wechat>>());
    }

    public Observable<ArrayList<AdvInfo>> getAdvert(String city_code, String type) {
        return observe(mBaseService.getAdvert(city_code, type))
                .map(new PayLoad<ArrayList<AdvInfo>>());
    }

    /**
     * 地址转编码
     */
    public Observable<CityCode> getCoder(String city, String location) {
        return observe(mBaseService.getCoder(city, location))
                .map(new PayLoad<CityCode>());
    }

    public Observable<ArrayList<AdvType>> getAllTypes() {
        return observe(mBaseService.getAllTypes())
                .map(new PayLoad<ArrayList<AdvType>>());
    }

}
