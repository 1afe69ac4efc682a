/*
 * Holds a single code string as a public field.
 */
package com.welvilin.food.app.http.business.user;

public class CodeSubject {
    public String code;
}
