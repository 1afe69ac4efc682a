/*
 * Loads the unit list and adds new units through LibraryService, unwrapping the replies with
 * PayLoad.
 */
package com.welvilin.food.app.http.business.library;

import com.welvilin.food.app.http.ObjectLoader;
import com.welvilin.food.app.http.PayLoad;
import com.welvilin.food.app.http.RetrofitServiceManager;

import java.util.ArrayList;

import rx.Observable;

/**
 * 单位库
 */
public class LibraryLoader extends ObjectLoader {

    private LibraryService mLibraryService;

    public LibraryLoader() {
        mLibraryService = RetrofitServiceManager.getInstance().create(LibraryService.class);
    }

    public Observable<ArrayList<Unit>> getAllUnit() {
        return observe(mLibraryService.getAllUnit())
                .map(new PayLoad<ArrayList<Unit>>());
    }

    /**
     * 添加单位
     */
    public Observable<Unit> addOneUnit(String unit_name) {
        // The server always receives interface_no as 22. PayLoad(true) toasts the server's errmsg
        // when the add succeeds, while a failure still arrives as a Fault.
        return observe(mLibraryService.addOneUnit(22, unit_name))
                .map(new PayLoad<Unit>(true));
    }


}
