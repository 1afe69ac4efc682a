/*
 * Plain holder for one public int, demo_id; unlike its siblings it does not extend Model.
 */
package com.welvilin.food.app.http.vo;

public class SimpleVo {
    public int demo_id;
}
