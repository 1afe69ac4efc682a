package com.welvilin.food.app.http.business.shop;

import com.welvilin.food.app.http.ObjectLoader;
import com.welvilin.food.app.http.PayLoad;
import com.welvilin.food.app.http.RetrofitServiceManager;
import com.welvilin.food.mvp.model.entity.User;

import java.util.ArrayList;

import rx.Observable;

public class ShopLoader extends ObjectLoader {
    private ShopService mShopService;

    public ShopLoader() {
        this.mShopService = RetrofitServiceManager.getInstance().create(ShopService.class);
    }

    /**
     * 创建商店接口
     *
     * @param store_name 店铺名称
     * @param user_id    用户id
     * @param Parent_id  父类角色id
     * @return
     */
    public Observable<Shop> shopCreate(String store_name, int user_id, int Parent_id) {
        return observe(mShopService.create(store_name, user_id, Parent_id))
                .map(new PayLoad<Shop>(true));
    }

    /**
     * 编辑店铺信息
     *
     * @param user_id   Int 用户id
     * @param shop_id   int 内部商店ID
     * @param shop_name 商店名称
     * @return
     */
    public Observable<String> editShops(int user_id, int shop_id, String shop_name) {
        return observe(mShopService.editShops(user_id, shop_id, shop_name))
                .map(new PayLoad<String>(true));
    }

    /**
     * 创建部门接口
     *
     * @param store_id   String 商店id
     * @param department String 部门名称
     * @return
     */
    public Observable<Department> depCreate(int store_id, String department) {
        return observe(mShopService.depCreate(store_id, department))
                .map(new PayLoad<Department>(true));
    }

    /**
     * 获取用户相关的所有商店
     *
     * @param user_id 用户Id
     * @return
     */
    public Observable<Shop1> getShops(int user_id) {
        return observe(mShopService.getShops(user_id))
                .map(new PayLoad<Shop1>());
    }

    /**
     * 获取商店相关的所有部门
     *
     * @param store_id 商店Id
     * @return
     */
    public Observable<ArrayList<Department>> depList(int store_id) {
        return observe(mShopService.depList(store_id))
                .map(new PayLoad<ArrayList<Department>>());
    }

    /**
     * 删除部门
     *
     * @param dep_id Integer 部门id
     * @return
     */
    public Observable<String> delPartment(int dep_id) {
        return observe(mShopService.delPartment(dep_id))
                .map(new PayLoad<String>(true));
    }

    /**
     * 获取员工列表
     *
     * @param store_id 商店Id
     * @return
     */
    public Observable<ArrayList<User>> staffList(int store_id) {
        return observe(mShopService.staffList(store_id))
                .map(new PayLoad<ArrayList<User>>());
    }

    /**
     * 添加（编辑）员工
     *
     * @param user_id     封装参数至 User，注意，不用添加员工不用提供此字段
     * @param shop_id     选填 商店id
     * @param depart_id   选填 部门id
     * @param role_type   选填 创建角色时角色权限
     * @param user_name   选填 创建用户用户名称
     * @param face_pic    选填 创建用户用户图片本地文件名
     * @param mobile      选填 创建用户手机号码
     * @param oper_user_id 操作人id
     * @return
     */
    public Observable<User> addStaff(int user_id, int shop_id, int depart_id, int role_type, String user_name, String face_pic, String mobile, int oper_user_id) {
        return observe(mShopService.addStaff(user_id, shop_id, depart_id, role_type, user_name, face_pic, mobile, oper_user_id))
                .map(new PayLoad<User>(true));
    }

    /**
     * 编辑用户权限
     *
     * @param user_id 雇员id
     * @param power   权限
     * @return
     */
    public Observable<String> editUser(int user_id, String power) {
        return observe(mShopService.editUser(user_id, power))
                .map(new PayLoad<String>(true));
    }

    /**
     * 修改用户角色（推出）
     *
     * @param user_id      当前用户id
     * @param shop_id      商店id
     * @param oper_user_id 操作用户id
     * @return
     */
    public Observable<String> deleteStaff(int user_id, int shop_id, int oper_user_id) {
        return observe(mShopService.deleteStaff(user_id, shop_id, oper_user_id))
                .map(new PayLoad<String>(true));
    }

    /**
     * 推出商店接口
     *
     * @param user_id 用户id
     * @return
     */
    public Observable<String> exitShop(int user_id) {
        return observe(mShopService.exitShop(user_id))
                .map(new PayLoad<String>(true));
    }

    /**
     * 销毁商店接口2
     *
     * @param oper_user_id 操作者id
     * @param shop_id      商店id
     * @return
     */
    public Observable<String> destoryShop(int oper_user_id, int shop_id) {
        return observe(mShopService.destoryShop(oper_user_id, shop_id))
                .map(new PayLoad<String>(true));
    }

}
