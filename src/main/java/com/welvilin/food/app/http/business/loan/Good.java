/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.welvilin.food.app.http.business.loan;

public class Good {
}
