package com.welvilin.food.app.http.business.user;

import com.welvilin.food.app.http.ObjectLoader;
import com.welvilin.food.app.http.PayLoad;
import com.welvilin.food.app.http.RetrofitServiceManager;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.User;

import java.util.ArrayList;

import rx.Observable;

public class UserLoader extends ObjectLoader {
    private UserService mUserService;

    public UserLoader() {
        this.mUserService = RetrofitServiceManager.getInstance().create(UserService.class);
    }


    /**
     * 登陆接口
     *
     * @param mobile 用户电话
     * @param code   验证码
     * @param role   用户类型
     * @return
     */
    public Observable<User> login(String mobile, String code, int role) {
        return observe(mUserService.login(mobile, code, role))
                .map(new PayLoad<User>());
    }

    /**
     * 申请验证码接口
     *
     * @param mobile 用户电话
     * @return
     */
    public Observable<String> getCode(String mobile) {
        return observe(mUserService.getCode(mobile))
                .map(new PayLoad<String>());
    }

    /**
     * 编辑用户信息
     *
     * @param user
     * @return
     */
    public Observable<String> updateInfo(User user) {
        return observe(mUserService.updateInfo(user.getId(), user.getFace_pic(), user.getName(), user.getRole()))
                .map(new PayLoad<String>(true));
    }

    /**
     * 上传图片
     *
     * @param imageBase64
     * @return
     */
    public Observable<String> fileUpload(String imageBase64) {
        return observe(mUserService.fileUpload(imageBase64)).map(new PayLoad<String>(true));
    }

    /**
     * 获取供应商列表接口
     *
     * @param u_id 用户id
     * @return
     */
    public Observable<ArrayList<Contact>> getSuppliers(int u_id) {
        return observe(mUserService.getSuppliers(24, u_id).map(new PayLoad<ArrayList<Contact>>()));
    }

    /**
     * 首页搜索用户接口
     *
     * @param mobile 电话
     * @param name   用户名
     * @return
     */
    public Observable<ArrayList<Contact>> getSearchSuppliers(String mobile, String name) {
        return observe(mUserService.getSearchSuppliers(24, mobile, name).map(new PayLoad<ArrayList<Contact>>()));
    }

    /**
     * 新添供应商
     *
     * @param mobile  电话号码
     * @param name    供应商名称
     * @param user_id 用户id
     * @return
     */
    public Observable<Contact> addSuppliers(String mobile, String name, int user_id) {
        return observe(mUserService.addSuppliers(63,mobile, name, user_id).map(new PayLoad<Contact>(true)));
    }

    /**
     * 编辑供应商信息
     *
     * @param supplier_id 厂商id
     * @param name        供应商名称
     * @param user_id     加盟商id
     * @param status      操作标识1:修改修改名称，2:修改供应商状态
     * @return
     */
    public Observable<String> editSupplier(int supplier_id, String name, int user_id, int status) {
        return observe(mUserService.editSupplier(64,supplier_id, name, user_id, status).map(new PayLoad<String>(true)));
    }

    /**
     * 获取用户信息
     *
     * @param user_id
     * @return
     */
    public Observable<User> getUserInfo(int user_id) {
        return observe(mUserService.getUserInfo(user_id).map(new PayLoad<User>()));
    }

    /**
     * 注册推送id
     *
     * @param user_id
     * @return
     */
    public Observable<String> pushRegister(int user_id) {
        return observe(mUserService.pushRegister(user_id).map(new PayLoad<String>()));
    }

    /**
     * 华为用户token注册
     *
     * @param user_id
     * @param token
     * @return
     */
    public Observable<String> tokenRegister(int user_id, String token) {
        return observe(mUserService.tokenRegister(user_id, token).map(new PayLoad<String>()));
    }

    /**
     * 更换手机号
     *
     * @param user_id
     * @param mobile
     * @param code
     * @return
     */
    public Observable<User> changeMobile(int user_id, String mobile,String code) {
        return observe(mUserService.changeMobile(user_id,mobile,code).map(new PayLoad<User>(true)));
    }

    /**
     * 查看用户余额
     * @param user_id
     * @return
     */
    public Observable<String> getBalance(int user_id){
        return observe(mUserService.getBalance(user_id).map(new PayLoad<String>()));
    }
}
