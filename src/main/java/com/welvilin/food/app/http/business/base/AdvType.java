/*
 * Advert type record from the server's type list; every field arrives as a string.
 */
package com.welvilin.food.app.http.business.base;

public class AdvType {

    public String id;
    public String type_value;
    public String create_at;
    public String is_del;

}
