/*
 * Staff member record of plain public fields. depart_id and status are Strings, while shop_id,
 * role and role_type are ints.
 */
package com.welvilin.food.app.http.business.shop;

public class Staff {
    public int shop_id;
    public int id;
    public String name;
    public String power;
    public String alias;
    public int role_type;
    public String mobile;
    public String contact_ids;
    public int role;
    public String face_pic;
    public int is_register;
    public String status;
    public String last_login;
    public String depart_id;
}
