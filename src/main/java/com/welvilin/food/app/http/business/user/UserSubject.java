/*
 * Wraps one User entity in a public data field.
 */
package com.welvilin.food.app.http.business.user;

import com.welvilin.food.mvp.model.entity.User;

public class UserSubject {
    public User data;

}
