/*
 * Department record that depCreate returns singly and depList returns as a list for one store.
 */
package com.welvilin.food.app.http.business.shop;

import java.io.Serializable;

public class Department implements Serializable{

    public String status;
    public int shop_type;
    public String create_at;
    public String update_at;
    public int owner_id;
    public int id;
    public int father_id;
    public String shop_name;
}
