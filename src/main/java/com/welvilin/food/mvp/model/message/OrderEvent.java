/*
 * Carries an order action code, share texts and loan details in public fields. The seven action
 * constants run from 1 to 7. The no-arg constructor leaves mAction at 0, which matches none of
 * them.
 */
package com.welvilin.food.mvp.model.message;

public class OrderEvent {

    public static final int ACTION_GET_WAIT = 1;
    public static final int ACTION_AGREE = 2;
    public static final int ACTION_AUDIT_SUC = 3;
    public static final int ACTION_AUDIT_FAIL = 4;
    public static final int ACTION_SHARE = 5;
    public static final int ACTION_REFRESH = 6;
    public static final int ACTION_TODAY_REFRESH = 7;
    public int mAction;
    public String qqContent;
    public String wxContent;
    public String loan_id;
    public String pact_number;
    public String title;
    public OrderEvent() {

    }
    public OrderEvent (int action) {
        mAction = action;
    }
}
