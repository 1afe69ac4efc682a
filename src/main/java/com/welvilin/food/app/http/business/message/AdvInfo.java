/*
 * Serializable holder of one company record, kept as plain public int and String fields with no
 * behaviour of its own.
 */
package com.welvilin.food.app.http.business.message;

import java.io.Serializable;

public class AdvInfo implements Serializable {
    /**
     * The stream ID is fixed, so changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public String company_area_code;
    public String company_area;
    public String company_mobile;
    public int company_type;
    public String company_pic;
    public int user_id;
    public String company_name;
    public int is_barod_cast;
    public int is_del;
    public int order_side;
    public String main_business;
}
