/*
 * Carries an error code and an error message as two public fields.
 */
package com.welvilin.food.mvp.model.entity;

public class Model{

    public int errcode;

    public String errmsg;

}
