/*
 * Response body of createTemplate, holding the demo_id that the server returns.
 */
package com.welvilin.food.app.http.business.loan;

public class CreateLoan {

    public int demo_id;

}
