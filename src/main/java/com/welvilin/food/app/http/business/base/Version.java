/*
 * Version record from sysconfig/get_version; every field, including is_foc, is a string.
 */
package com.welvilin.food.app.http.business.base;

public class Version {

    public String id;
    public String version;
    public String version_desc;
    public String update_url;
    public String is_foc;
}
