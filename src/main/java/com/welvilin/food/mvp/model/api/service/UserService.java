/*
 * Declares a login method that takes a name and a password and returns nothing.
 */
package com.welvilin.food.mvp.model.api.service;

public class UserService  {
    public void login(String name, String password) {
    }

}
