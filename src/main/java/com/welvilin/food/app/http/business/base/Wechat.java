/*
 * Serializable tab and value pair, returned in a list by the WeChat config endpoint.
 */
package com.welvilin.food.app.http.business.base;

import java.io.Serializable;

public class Wechat implements Serializable{

    private static final long serialVersionUID = 1L;
    public String tab;
    public String value;
}
