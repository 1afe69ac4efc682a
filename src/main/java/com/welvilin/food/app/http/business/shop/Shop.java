/*
 * Result of shop creation through ShopLoader.shopCreate, read from the response payload.
 */
package com.welvilin.food.app.http.business.shop;

public class Shop {
    public int store_id;
    public int father_id;
    public String store_name;
}
