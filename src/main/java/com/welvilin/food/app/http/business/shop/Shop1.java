/*
 * Payload of getShops. Unlike Department, owner_id and shop_type arrive here as Strings.
 */
package com.welvilin.food.app.http.business.shop;

public class Shop1 {
    public String status;
    public String create_at;
    public String update_at;
    public String owner_id;
    public int id;
    public int father_id;
    public String shop_name;
    public String shop_type;
}
