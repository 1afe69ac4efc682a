/*
 * Reply of the geocoder endpoint: a city name with its code.
 */
package com.welvilin.food.app.http.business.base;

public class CityCode {

    public String city_name;
    public String city_code;

}
