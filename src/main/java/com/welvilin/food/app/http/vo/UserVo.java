/*
 * Value object that extends Model with a public User field named data.
 */
package com.welvilin.food.app.http.vo;

import com.welvilin.food.mvp.model.entity.Model;
import com.welvilin.food.mvp.model.entity.User;

public class UserVo extends Model {
    public User data;
}
