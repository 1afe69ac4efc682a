/*
 * Serializable pair of the old and the new mobile number.
 */
package com.welvilin.food.app.http.business.user;

import java.io.Serializable;

public class ChangeMobile implements Serializable{
    private static final long serialVersionUID = 1L;
    public String old_mobile;
    public String mobile;
}
